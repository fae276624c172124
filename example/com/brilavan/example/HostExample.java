package com.brilavan.example;

import android.app.Activity;
import android.os.Looper;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.game.GameManager;
import com.brilavan.game.service.HttpService;
import com.heytap.ipswitcher.sorting.IpAddressSorter;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part and no more: hands the host pieces an activity, starts each entry once and
 * prints what comes back. Run by the README's second command.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKManager.getInstance().setCurrentActivity(activity);

        System.out.println("sorted: " + new IpAddressSorter().sortAddresses(Arrays.asList(
                InetAddress.getByName("192.0.2.7"), InetAddress.getByName("2001:db8::7"),
                InetAddress.getByName("192.0.2.1"))));

        HttpService service = new HttpService(0);
        service.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        GameManager.getInstance().setSceneListener(name -> service.pageName = name);
        GameManager.getInstance().setSceneName("MainMenu");
        HashMap<String, String> settings = new HashMap<>();
        settings.put("name", "home_banner");
        new ADParam(settings).setStatusLoadSuccess();
        for (String path : new String[]{"/pageListen", "/getPage", "/Adstatus?posName=home_banner",
                "/closeActivity", "/getADInfo", "/getADReward", "/other"}) {
            shadowOf(Looper.getMainLooper()).idle();
            try (InputStream in = new URL("http://127.0.0.1:" + service.getListeningPort() + path).openStream()) {
                System.out.println(path + " -> " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        service.stop();
    }
}
