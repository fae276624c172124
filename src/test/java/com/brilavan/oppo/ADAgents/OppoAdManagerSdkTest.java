/*
 * Drives the Oppo ad manager from AdTestBase and checks each ADParam's status and its events list.
 * The first three tests cover SDK setup through loadAdSource. The rest cover loading, opening and
 * closing the banner, plaque, video, splash and plaqueVideo positions. The ads are moved along by
 * calling methods on the objects that StandInAd.last returns. Posted main-thread work runs only
 * when idle() or idleFor() advances the looper, so the order of those calls decides what each
 * assertion sees.
 */
package com.brilavan.oppo.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.ViewGroup;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.core.kinetic.autotest.AutoTestParam;
import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.ad.StandInAd;

import org.junit.Test;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OppoAdManagerSdkTest extends AdTestBase {

    /**
     * This has the form that ADParam.setStatusLoadFail records: "loadFail", then the code and the
     * message, joined by colons.
     */
    private static final String EMPTY_CODE_FAIL = "loadFail:10001:empty position id";

    @Test
    public void loadAdSourceInitsTheSdkAndRunsTheLoadsAskedBeforeIt() {
        ADParam banner = param("banner", "b1");
        manager.loadAD(banner);
        manager.loadAdSource(new ADSourceParam("30000"));
        // The banner is still IDLE right after loadAdSource, so the load asked before it only
        // completes once idle() lets SDK setup and the queued load run.
        assertEquals(ADParam.Status.IDLE, banner.getStatus());

        idle();
        assertTrue(OppoInit.getInstance().isInited());
        assertEquals(ADParam.Status.LOADED, banner.getStatus());
    }

    @Test
    public void aFailedInitIsRetriedAndTheSavedAppIdIsReused() throws Exception {
        ADParam plaque = param("plaque", "p1");
        manager.loadAD(plaque);
        // A blank app id must leave the SDK uninited, and the plaque load asked earlier must stay
        // waiting for a later, working setup.
        manager.loadAdSource(new ADSourceParam(" "));
        idle();
        assertFalse(OppoInit.getInstance().isInited());

        manager.loadAdSource(new ADSourceParam("30000"));
        idle();
        // The retry with a real app id also runs the load that was queued during the failed
        // attempt.
        assertEquals(ADParam.Status.LOADED, plaque.getStatus());

        setUpHost();
        // After setUpHost(), an empty app id still ends with an inited SDK. This only holds if the
        // app id "30000" given earlier is reused.
        manager.loadAdSource(new ADSourceParam(""));
        idle();
        assertTrue(OppoInit.getInstance().isInited());
    }

    @Test
    public void anEmptyAppIdWithNoneSavedLeavesTheSdkUninitedUntilAnAppIdComes() {
        manager.loadAdSource(new ADSourceParam(""));
        idle();
        // An empty id with no earlier one must not init, yet it must not block the next call that
        // brings an id.
        assertFalse(OppoInit.getInstance().isInited());

        manager.loadAdSource(new ADSourceParam("30000"));
        idle();
        assertTrue(OppoInit.getInstance().isInited());
    }

    @Test
    public void bannerOpensClicksAndCloses() {
        initSdk();
        ADParam banner = param("banner", "b1");
        manager.loadAD(banner);
        // No idle() before this check, so a banner load must report LOADED synchronously.
        assertEquals(ADParam.Status.LOADED, banner.getStatus());

        manager.openAD(banner, container);
        idle();
        assertTrue(banner.getEvents().contains("openSuccess"));
        // Exactly one "show" after one open guards against the show being reported twice.
        assertEquals(1, Collections.frequency(banner.getEvents(), "show"));
        BannerAd ad = StandInAd.last(BannerAd.class);
        assertNotNull(ad.getAdView().getParent());
        ad.getAdView().performClick();
        assertTrue(banner.getEvents().contains("clicked"));
        // The second open is followed only by closeAD, whose checks must still hold afterwards.
        manager.openAD(banner, container);
        idle();

        manager.closeAD(banner);
        assertEquals(ADParam.Status.CLOSED, banner.getStatus());
        // Closing must detach the ad view that opening added to the container.
        assertNull(ad.getAdView().getParent());

        ADParam empty = param("banner", "");
        manager.openAD(empty, container);
        idle();
        // An empty banner code surfaces on open, as openFail with 10001, rather than on load.
        assertTrue(empty.getEvents().contains("openFail:10001:empty position id"));
    }

    @Test
    public void plaqueLoadsShowsAndCountsAsOpenedWhenClosed() {
        initSdk();
        ADParam plaque = param("plaque", "p1");
        manager.loadAD(plaque);
        idle();
        assertEquals(ADParam.Status.LOADED, plaque.getStatus());

        manager.openAD(plaque, container);
        idle();
        assertTrue(plaque.getEvents().contains("show"));
        InterstitialAd ad = StandInAd.last(InterstitialAd.class);
        // The click and then the user's close both arrive through the ad object. Only the close
        // turns into openSuccess and CLOSED.
        ad.click();
        ad.close();
        assertTrue(plaque.getEvents().containsAll(Arrays.asList("clicked", "openSuccess")));
        assertEquals(ADParam.Status.CLOSED, plaque.getStatus());

        ADParam empty = param("plaque", "");
        manager.loadAD(empty);
        idle();
        assertTrue(empty.getEvents().contains(EMPTY_CODE_FAIL));
        manager.openAD(empty, container);
        // No idle() before this check: opening a plaque whose load failed reports openFail at
        // once.
        assertTrue(empty.getEvents().contains("openFail::unknow error"));
    }

    @Test
    public void closingAPlaqueByTheHostDropsIt() {
        initSdk();
        ADParam plaque = param("plaque", "p1");
        manager.loadAD(plaque);
        idle();
        // A host close on a loaded, never-shown plaque marks it CLOSED and drops the ad. A later
        // open therefore fails at once, as if nothing had loaded.
        manager.closeAD(plaque);
        assertEquals(ADParam.Status.CLOSED, plaque.getStatus());
        manager.openAD(plaque, container);
        assertTrue(plaque.getEvents().contains("openFail::unknow error"));
    }

    @Test
    public void videoWatchedToTheEndPaysTheRewardAndRestoresTheVolume() {
        initSdk();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The volume is set to 7 before opening and then to 0 during playback. The check at the
        // end shows the volume read before the open is restored, not the one at the end.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        ADParam video = param("video", "v1");
        manager.loadAD(video);
        idle();
        assertEquals(ADParam.Status.LOADED, video.getStatus());

        manager.openAD(video, container);
        idle();
        assertTrue(video.getEvents().contains("show"));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        RewardVideoAd ad = StandInAd.last(RewardVideoAd.class);
        ad.watchToEnd();
        // Restoring the volume happens when the video reaches its end, before the close.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ad.close(30_000);
        assertTrue(video.getEvents().contains("openSuccess"));
        assertEquals(ADParam.Status.CLOSED, video.getStatus());
        // AutoTestParam.onOpenResult sets the reward flag only for a successful open of type
        // "video".
        assertTrue(AutoTestParam.isIsADReward());
    }

    @Test
    public void videoRewardCountsWithoutTheEndButAnEarlyCloseFails() {
        initSdk();
        ADParam rewarded = param("video", "v1");
        manager.loadAD(rewarded);
        idle();
        manager.openAD(rewarded, container);
        idle();
        // earnReward without watchToEnd is enough for success, even with the shorter close.
        StandInAd.last(RewardVideoAd.class).earnReward();
        StandInAd.last(RewardVideoAd.class).close(5_000);
        assertTrue(rewarded.getEvents().contains("openSuccess"));

        ADParam left = param("video", "v2");
        manager.loadAD(left);
        idle();
        manager.openAD(left, container);
        idle();
        StandInAd.last(RewardVideoAd.class).close(3_000);
        // With neither reward nor end, close(3_000) yields this message and a failed open, which
        // clears AutoTestParam's reward flag.
        assertTrue(left.getEvents().contains("openFail::Didn't finish watching the video"));
        assertFalse(AutoTestParam.isIsADReward());

        ADParam unloaded = param("video", "v3");
        manager.openAD(unloaded, container);
        // Opening a param that was never loaded fails synchronously.
        assertTrue(unloaded.getEvents().contains("openFail::unknow error"));
        ADParam empty = param("video", "");
        ADParam waiting = param("video", "v4");
        manager.loadAD(empty);
        manager.loadAD(waiting);
        idle();
        assertTrue(empty.getEvents().contains(EMPTY_CODE_FAIL));
        // The unloaded param must not gain a second failure from the loads that ran after its
        // open.
        assertEquals(1, unloaded.getEvents().stream().filter(event -> event.startsWith("openFail")).count());
        idle();
        // The waiting load is checked only after a second idle(), which gives the load queued
        // behind the failing one its turn.
        assertEquals(ADParam.Status.LOADED, waiting.getStatus());
    }

    /**
     * Robolectric records started activities but does not launch them. So this reads the next
     * intent, checks that it targets OppoSplashActivity, and builds the activity through create,
     * start and resume itself.
     */
    private ActivityController<OppoSplashActivity> startedSplash() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OppoSplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OppoSplashActivity.class, intent).setup();
    }

    @Test
    public void splashByOpenAdShowsInItsActivityAndFinishesWhenDismissed() {
        plainAppLabel();
        initSdk();
        ADParam splash = param("splash", "s1");
        manager.loadAD(splash);
        // Splash load is synchronous here; the real work starts with openAD, which starts
        // OppoSplashActivity.
        assertEquals(ADParam.Status.LOADED, splash.getStatus());
        manager.openAD(splash, container);
        OppoSplashActivity screen = startedSplash().get();
        idle();
        assertTrue(splash.getEvents().contains("show"));

        StandInAd.last(SplashAd.class).dismiss();
        assertTrue(splash.getEvents().contains("openSuccess"));
        assertEquals(ADParam.Status.CLOSED, splash.getStatus());
        // Dismissing the splash ad reports success, closes the param and finishes its screen.
        assertTrue(screen.isFinishing());

        ADParam empty = param("splash", "");
        manager.openAD(empty, container);
        ActivityController<OppoSplashActivity> failed = startedSplash();
        idle();
        assertTrue(empty.getEvents().contains("openFail:10001:empty position id"));
        // With an empty code, the splash screen still starts, then reports the failure and
        // finishes itself.
        assertTrue(failed.get().isFinishing());
        failed.destroy();
        idleFor(10_000);
        // The screen is destroyed and ten seconds are run. No later "time out" failure may arrive
        // for a splash that already failed.
        assertFalse(empty.getEvents().contains("openFail:-15:time out"));
    }

    @Test
    public void splashByOpenSplashReportsThroughSplashTrackAndEndsAfterAClick() {
        initSdk();
        // openSplash has no ADParam of its own, so its reports go through ADParam.splashTrack as
        // "oppo:STATUS:code" strings.
        manager.openSplash("s2", "30000", "key", "splash");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<OppoSplashActivity> screen = Robolectric.buildActivity(OppoSplashActivity.class, intent).setup();
        idle();
        assertTrue(ADParam.getSplashTracks().contains("oppo:SHOW:s2"));

        ViewGroup content = screen.get().findViewById(android.R.id.content);
        // The ad view is the last child added to the content view; clicking it records CLICKED.
        content.getChildAt(content.getChildCount() - 1).performClick();
        assertTrue(ADParam.getSplashTracks().contains("oppo:CLICKED:s2"));
        // Pause then resume, as when the user comes back after a click, must close the splash and
        // finish the screen.
        screen.pause().resume();
        assertTrue(ADParam.getSplashTracks().contains("oppo:CLOSE:s2"));
        assertTrue(screen.get().isFinishing());
        // SHOW is counted once across the click and the pause-resume cycle.
        assertEquals(1, Collections.frequency(ADParam.getSplashTracks(), "oppo:SHOW:s2"));

        manager.openSplash("", "30000", "key", "splash");
        startedSplash();
        idle();
        List<String> tracks = ADParam.getSplashTracks();
        // With an empty code, the last two tracks must be a load failure and then a close, both
        // carrying the empty code.
        assertEquals(Arrays.asList("oppo:LOADFAIL:", "oppo:CLOSE:"), tracks.subList(tracks.size() - 2, tracks.size()));
    }

    @Test
    public void plaqueVideoAskedDuringALoadLoadsAfterTheShownOneClosesOrTheLoadFails() {
        initSdk();
        ADParam empty = param("plaqueVideo", "");
        ADParam first = param("plaqueVideo", "pv1");
        ADParam second = param("plaqueVideo", "pv2");
        // The empty and valid loads are asked back to back. The failing one must not stop the one
        // behind it.
        manager.loadAD(empty);
        manager.loadAD(first);
        idle();
        assertTrue(empty.getEvents().contains(EMPTY_CODE_FAIL));
        manager.loadAD(second);
        idle();
        assertEquals(ADParam.Status.LOADED, first.getStatus());
        // A plaqueVideo asked while another is loaded stays IDLE rather than replacing it.
        assertEquals(ADParam.Status.IDLE, second.getStatus());

        manager.openAD(first, container);
        idle();
        assertEquals(ADParam.Status.OPENED, first.getStatus());
        InterstitialVideoAd shown = StandInAd.last(InterstitialVideoAd.class);
        shown.click();
        shown.close();
        assertTrue(first.getEvents().containsAll(Arrays.asList("clicked", "openSuccess")));
        assertEquals(ADParam.Status.CLOSED, first.getStatus());
        idle();
        // Only after the shown ad closes and the looper runs does the waiting second load
        // complete.
        assertEquals(ADParam.Status.LOADED, second.getStatus());

        manager.openAD(empty, container);
        idle();
        // Opening the param whose load failed reports a load failure with 10003 rather than an
        // open failure.
        assertTrue(empty.getEvents().contains("loadFail:10003:ad not loaded"));
    }

    @Test
    public void onDestroyStopsTheLoadsInFlight() {
        initSdk();
        ADParam video = param("video", "v1");
        ADParam plaqueVideo = param("plaqueVideo", "pv1");
        manager.loadAD(video);
        manager.loadAD(plaqueVideo);
        // onDestroy comes before idle(), so neither load has finished; both must stay IDLE
        // afterwards.
        manager.onDestroy();
        idle();
        assertEquals(ADParam.Status.IDLE, video.getStatus());
        assertEquals(ADParam.Status.IDLE, plaqueVideo.getStatus());
    }
}
