package com.norneVio.OPPONativeAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brilavan.ad.common.ADParam;
import com.brilavan.oppo.ADAgents.AdTestBase;
import com.brilavan.oppo.ADAgents.OppoInit;
import com.brilavan.oppo.R;
import com.heytap.msp.mobad.api.params.NativeAdContent;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AdTestBase {

    private SplashActivity start(String code, ADParam adParam) {
        Intent intent = new Intent(activity, SplashActivity.class)
                .putExtra("code", code).putExtra("adparam", adParam).putExtra("appid", "30000");
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private void assertHandedOn(SplashActivity screen) {
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.app.Activity", next.getComponent().getClassName());
    }

    @Test
    public void showsTheAdCountsDownAndHandsOnWhenClicked() throws Exception {
        NativeAdContent.serve("sa1", new NativeAdContent("Title sa1", "Desc sa1", picture(), null, null, "Go"));
        ADParam adParam = param("natSplash", "sa1");
        SplashActivity screen = start("sa1", adParam);
        await(() -> adParam.getEvents().contains("openSuccess"));
        assertTrue(OppoInit.getInstance().isInited());
        assertEquals("Title sa1", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        idleFor(1_000);
        assertEquals("跳过(4s)", ((TextView) screen.findViewById(R.id.skip_view)).getText().toString());

        screen.findViewById(R.id.splash_container).performClick();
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
        assertFalse(second.isFinishing());
        idleFor(1_100);
        assertHandedOn(second);
        assertFalse(waited.getEvents().contains("openFail::"));
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void aNoFillReportsTheFailureAndHandsOn() {
        ADParam adParam = param("natSplash", "sa-none");
        SplashActivity screen = start("sa-none", adParam);
        idle();
        assertTrue(adParam.getEvents().containsAll(Arrays.asList("tj:0:0", "openFail::")));
        assertHandedOn(screen);
        idleFor(5_000);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(1, Collections.frequency(adParam.getEvents(), "openFail::"));
    }
}
