/*
 * Tests SplashActivity, a native-ad splash screen started with the extras "code", "adparam" and
 * "appid". Content given to NativeAdContent.serve for a code is what the screen shows. A code with
 * no served content gives the no-fill case. Each test waits for events on the ADParam, then checks
 * the hand-on: the screen finishes and starts a plain android.app.Activity. The last test serves
 * its picture from a local socket to show that a result arriving after the load timer is ignored.
 */
package com.norneVio.OPPONativeAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brilavan.ad.common.ADParam;
import com.brilavan.oppo.ADAgents.AdTestBase;
import com.brilavan.oppo.ADAgents.OppoInit;
import com.brilavan.oppo.R;
import com.heytap.msp.mobad.api.params.NativeAdContent;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AdTestBase {

    private SplashActivity start(String code, ADParam adParam) {
        Intent intent = new Intent(activity, SplashActivity.class)
                .putExtra("code", code).putExtra("adparam", adParam).putExtra("appid", "30000");
        // setup() runs create, start and resume, so the screen begins loading as soon as it is
        // built.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private void assertHandedOn(SplashActivity screen) {
        assertTrue(screen.isFinishing());
        // This consumes the started intent, so a later getNextStartedActivity returning null
        // proves that no second hand-on happened.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.app.Activity", next.getComponent().getClassName());
    }

    @Test
    public void showsTheAdCountsDownAndHandsOnWhenClicked() throws Exception {
        plainAppLabel();
        NativeAdContent.serve("sa1", new NativeAdContent("Title sa1", "Desc sa1", picture(), null, null, "Go"));
        ADParam adParam = param("natSplash", "sa1");
        SplashActivity screen = start("sa1", adParam);
        await(() -> adParam.getEvents().contains("openSuccess"));
        // Only the "appid" extra was given, yet the SDK is inited by the time the ad opens.
        assertTrue(OppoInit.getInstance().isInited());
        assertEquals("Title sa1", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Plain label", ((TextView) screen.findViewById(R.id.app_title)).getText().toString());
        idleFor(1_000);
        // One second into the countdown, the skip label shows 4s.
        assertEquals("跳过(4s)", ((TextView) screen.findViewById(R.id.skip_view)).getText().toString());

        screen.findViewById(R.id.splash_container).performClick();
        // Per ADManager's statistics, tj:2:1 is a successful click.
        assertTrue(adParam.getEvents().containsAll(Arrays.asList("clicked", "tj:2:1")));
        assertHandedOn(screen);
    }

    @Test
    public void handsOnWhenSkippedOrWhenTheTimeRunsOut() throws Exception {
        NativeAdContent.serve("sa2", new NativeAdContent("Title sa2", "Desc sa2", picture(), null, null, "Go"));
        ADParam skipped = param("natSplash", "sa2");
        SplashActivity first = start("sa2", skipped);
        await(() -> skipped.getEvents().contains("openSuccess"));
        first.findViewById(R.id.skip_view).performClick();
        assertHandedOn(first);

        ADParam waited = param("natSplash", "sa2");
        SplashActivity second = start("sa2", waited);
        await(() -> waited.getEvents().contains("openSuccess"));
        idleFor(4_000);
        // At four seconds the screen is still up; 1.1 s more, just past five, ends it.
        assertFalse(second.isFinishing());
        idleFor(1_100);
        assertHandedOn(second);
        // A screen that runs out of time has shown its ad, so it must not report a failed open.
        assertFalse(waited.getEvents().contains("openFail::"));
        // The first screen's intent was consumed at its hand-on, so null means skipping it started
        // nothing else later.
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void aNoFillReportsTheFailureAndHandsOn() {
        ADParam adParam = param("natSplash", "sa-none");
        SplashActivity screen = start("sa-none", adParam);
        idle();
        // No fill gives a failed load statistic, tj:0:0, and an openFail with empty code and
        // message.
        assertTrue(adParam.getEvents().containsAll(Arrays.asList("tj:0:0", "openFail::")));
        assertHandedOn(screen);
        idleFor(5_000);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // After five more seconds, neither a second hand-on nor a second failure may follow.
        assertEquals(1, Collections.frequency(adParam.getEvents(), "openFail::"));
    }

    @Test
    public void aPictureLaterThanTheLoadTimerReportsNothingMore() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get(new URI(picture())));
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 picks a free port, and binding to loopback keeps the socket local. The sender
        // thread holds the reply until the latch is released.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread sender = new Thread(() -> {
            try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                release.await();
                // An HTTP/1.0 reply with Content-Length, followed by the bytes; closing the socket
                // ends it.
                out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes());
                out.write(png);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        sender.start();
        String icon = "http://127.0.0.1:" + server.getLocalPort() + "/icon.png";
        NativeAdContent.serve("sa3", new NativeAdContent("Title sa3", "Desc sa3", icon, null, null, "Go"));
        ADParam late = param("natSplash", "sa3");
        SplashActivity screen = start("sa3", late);
        // 2.1 s passes while the picture is held back, which must be enough for the load timer to
        // report failure and hand on.
        idleFor(2_100);
        assertTrue(late.getEvents().contains("openFail::"));
        assertHandedOn(screen);

        release.countDown();
        sender.join();
        server.close();
        long deadline = System.currentTimeMillis() + 10_000;
        // PictureLoader decodes on its own thread and posts to the main looper. This loop waits,
        // up to ten seconds of real time, for that post to arrive.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // This proves the late picture result was really queued, so the final check is not passing
        // vacuously.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        idle();
        // The late picture, once delivered, must not turn the failed open into a success.
        assertFalse(late.getEvents().contains("openSuccess"));
    }
}
