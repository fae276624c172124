/*
 * Drives the host side of the SDK end to end in Robolectric, printing results instead of asserting
 * them. An activity is first made current in SDKManager. The HTTP service is then queried path by
 * path, and OppoAdManager is taken through SDK start, banner, reward video, native message and
 * native splash. GameManager, SDKManager and OppoAdManager are singletons shared by every step,
 * and work posted to the main looper runs only when the looper is idled, so each step idles or
 * polls before it reads results.
 */
package com.brilavan.example;

import android.app.Activity;
import android.os.Looper;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.game.GameManager;
import com.brilavan.game.service.HttpService;
import com.brilavan.oppo.ADAgents.OppoAdManager;
import com.heytap.ipswitcher.sorting.IpAddressSorter;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.ad.StandInAd;
import com.heytap.msp.mobad.api.params.NativeAdContent;

import fi.iki.elonen.NanoHTTPD;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part and no more: hands the host pieces an activity, starts each entry once and
 * prints what comes back. Run by the README's second command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HostExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKManager.getInstance().setCurrentActivity(activity);

        System.out.println("sorted: " + new IpAddressSorter().sortAddresses(Arrays.asList(
                InetAddress.getByName("192.0.2.7"), InetAddress.getByName("2001:db8::7"),
                InetAddress.getByName("192.0.2.1"))));

        // Port 0 lets the system pick a free port; getListeningPort reads it back for the URLs
        // below.
        HttpService service = new HttpService(0);
        // The true flag runs the server on a daemon thread, so it cannot keep the JVM alive.
        service.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        // Each reported scene is stored in pageName, which is what /getPage answers with.
        GameManager.getInstance().setSceneListener(name -> service.pageName = name);
        GameManager.getInstance().setSceneName("MainMenu");
        HashMap<String, String> settings = new HashMap<>();
        settings.put("name", "home_banner");
        // Marks the home_banner position loaded, so /Adstatus?posName=home_banner answers with
        // result true.
        new ADParam(settings).setStatusLoadSuccess();
        for (String path : new String[]{"/pageListen", "/getPage", "/Adstatus?posName=home_banner",
                "/closeActivity", "/getADInfo", "/getADReward", "/other"}) {
            // Running the main looper before each request lets the scene query started by
            // /pageListen be answered before /getPage asks for it.
            shadowOf(Looper.getMainLooper()).idle();
            try (InputStream in = new URL("http://127.0.0.1:" + service.getListeningPort() + path).openStream()) {
                System.out.println(path + " -> " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        service.stop();

        // The host's ad calls: the SDK starts, then a banner, a reward video, a native message
        // opened as a banner and a native splash.
        OppoAdManager manager = OppoAdManager.getInstance();
        ADContainer container = new ADContainer(activity);
        manager.loadAdSource(new ADSourceParam("30000"));
        ADParam banner = adParam("banner", "banner-1", "");
        ADParam video = adParam("video", "video-1", "");
        manager.loadAD(banner);
        manager.loadAD(video);
        // Runs the load callbacks posted to the main looper, so both params are loaded before they
        // are opened.
        idle();
        manager.openAD(banner, container);
        manager.openAD(video, container);
        idle();
        StandInAd.last(RewardVideoAd.class).watchToEnd();
        StandInAd.last(RewardVideoAd.class).close(30_000);
        System.out.println("banner: " + banner.getStatus() + " " + banner.getEvents());
        System.out.println("video: " + video.getStatus() + " " + video.getEvents());

        // A real 64 by 32 PNG is written so the native message's picture loads; its file: URL is
        // used as both icon and big image.
        File picture = File.createTempFile("picture", ".png");
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", picture);
        String url = picture.toURI().toString();
        NativeAdContent.serve("msg-1", new NativeAdContent("A game", "Play it now", url, url, null, "Go"));
        // A msg param takes its form from openType, so this one is loaded and opened as a banner.
        ADParam msg = adParam("msg", "msg-1", "banner");
        manager.loadAD(msg);
        manager.openAD(msg, container);
        // Pictures load on other threads, so this polls up to 200 times, about 2 s of sleeps,
        // until openSuccess is recorded.
        for (int i = 0; i < 200 && !msg.getEvents().contains("openSuccess"); i++) {
            idle();
            Thread.sleep(10);
        }
        System.out.println("msg as banner: " + msg.getStatus() + " " + msg.getEvents());
        manager.openSplash("msg-1", "30000", "key", "native");
        // onBackPressed returns true while the native splash is showing, so it also serves as the
        // check that the splash is up.
        for (int i = 0; i < 200 && !manager.onBackPressed(); i++) {
            idle();
            Thread.sleep(10);
        }
        System.out.println("native splash showing: " + manager.onBackPressed());
        // Advances the main looper's clock 9 s, past the splash's own countdown, so the splash
        // closes by itself.
        idleFor(9_000);
        System.out.println("native splash showing after its time: " + manager.onBackPressed()
                + " " + ADParam.getSplashTracks());
        manager.onDestroy();
    }

    private static ADParam adParam(String type, String code, String openType) {
        HashMap<String, String> settings = new HashMap<>();
        settings.put("type", type);
        settings.put("code", code);
        settings.put("openType", openType);
        return new ADParam(settings);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
