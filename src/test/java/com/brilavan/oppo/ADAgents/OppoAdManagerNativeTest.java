/*
 * Tests every native form OppoAdManager serves: banner, message, splash, plaque dialog and video
 * dialog. Each test starts the SDK through AdTestBase and registers ad content for a code with
 * NativeAdContent.serve. It then loads, opens, clicks and closes params of that code, checking
 * status, recorded events and the views in the activity or the latest dialog. Pictures load on
 * other threads, so tests await loadSuccess or openSuccess. A code that was never served, or a
 * picture URL with nothing behind it, leads to loadFail or openFail instead.
 */
package com.brilavan.oppo.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.oppo.R;
import com.heytap.msp.mobad.api.params.NativeAdContent;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OppoAdManagerNativeTest extends AdTestBase {

    /**
     * Title and description carry the code, so asserts can tell which ad is shown.
     */
    private void serve(String code, String icon, String img) {
        NativeAdContent.serve(code, new NativeAdContent("Title " + code, "Desc " + code, icon, img, null, "Go"));
    }

    private TextView shownTitle() {
        // Null once the ad view is removed, which the close checks rely on.
        return activity.findViewById(R.id.title_tv);
    }

    @Test
    public void natBannerShowsTheServedAdClicksAndCloses() throws Exception {
        initSdk();
        serve("nb1", picture(), null);
        ADParam banner = param("natBanner", "nb1");
        manager.loadAD(banner);
        // A natBanner is LOADED right after loadAD, with no idling.
        assertEquals(ADParam.Status.LOADED, banner.getStatus());

        manager.openAD(banner, container);
        awaitEvent(banner, "openSuccess");
        assertEquals("Title nb1", shownTitle().getText().toString());
        ((View) shownTitle().getParent()).performClick();
        assertTrue(banner.getEvents().containsAll(Arrays.asList("clicked", "tj:2:1")));

        manager.closeAD(banner);
        assertNull(shownTitle());

        // A code that was never served fails at open and records openFail instead of throwing.
        ADParam unserved = param("natBanner", "nb-none");
        manager.loadAD(unserved);
        manager.openAD(unserved, container);
        idle();
        assertTrue(unserved.getEvents().containsAll(Arrays.asList("tj:0:0", "openFail::")));
    }

    @Test
    public void msgBannerWithASizeUsesTheBigPictureAndFailsWhenItDoesNotLoad() throws Exception {
        initSdk();
        serve("mb1", null, picture());
        // Width, height, x and y size the banner: the 600 here becomes the ad layout's width, and
        // the banner shows the big image.
        ADParam banner = param("msg", "mb1", "openType", "banner", "width", "600", "height", "120", "x", "0", "y", "0");
        manager.loadAD(banner);
        manager.openAD(banner, container);
        awaitEvent(banner, "openSuccess");
        assertNotNull(activity.findViewById(R.id.img_big));
        assertEquals(600, ((View) shownTitle().getParent()).getLayoutParams().width);

        manager.closeAD(banner);
        assertNull(activity.findViewById(R.id.img_big));

        // This picture URL has nothing behind it, so the failure shows at open and also sets the
        // param's status to LOADFAIL.
        serve("mb2", null, missingPicture());
        ADParam broken = param("msg", "mb2", "openType", "banner", "width", "600", "height", "120");
        manager.loadAD(broken);
        manager.openAD(broken, container);
        awaitEvent(broken, "openFail::");
        assertEquals(ADParam.Status.LOADFAIL, broken.getStatus());
    }

    /**
     * Loads a second ad of the same form before opening the first, so the shown title must still
     * be the first code's. The code is type plus openType, for example msgmsg.
     */
    private void showMessage(String type, String openType) throws Exception {
        String code = type + openType;
        serve(code, null, picture());
        serve(code + "2", null, picture());
        ADParam msg = param(type, code, "openType", openType);
        ADParam next = param(type, code + "2", "openType", openType);
        manager.loadAD(msg);
        manager.loadAD(next);
        awaitEvent(msg, "loadSuccess");
        awaitEvent(next, "loadSuccess");
        manager.openAD(msg, container);
        // Both loads are awaited, so open records its events at once, without more idling.
        assertTrue(msg.getEvents().containsAll(Arrays.asList("tj:1:1", "openSuccess")));
        assertNotNull(((ImageView) activity.findViewById(R.id.img_big)).getDrawable());
        assertEquals("Title " + code, shownTitle().getText().toString());
        ((View) shownTitle().getParent()).performClick();
        assertTrue(msg.getEvents().contains("clicked"));

        manager.closeAD(msg);
        assertEquals(ADParam.Status.CLOSED, msg.getStatus());
        assertNull(shownTitle());

        // An unserved code fails at load once the looper runs.
        ADParam unserved = param(type, code + "-none", "openType", openType);
        manager.loadAD(unserved);
        idle();
        assertEquals(ADParam.Status.LOADFAIL, unserved.getStatus());
    }

    @Test
    public void yuansLoadsOpensClicksAndCloses() throws Exception {
        initSdk();
        showMessage("yuans", "");
    }

    @Test
    public void msgAsMessageLoadsOpensClicksAndCloses() throws Exception {
        initSdk();
        showMessage("msg", "msg");
    }

    /**
     * Closes by a click on the splash when byClick is set, otherwise by the skip view, where the
     * first click leaves the splash open and only the second closes it.
     */
    private void showSplash(ADParam splash, boolean byClick) {
        manager.loadAD(splash);
        awaitEvent(splash, "loadSuccess");
        manager.openAD(splash, container);
        assertTrue(splash.getEvents().contains("show"));
        // Shows the app's label, which plainAppLabel makes a plain manifest string.
        assertEquals("Plain label", ((TextView) activity.findViewById(R.id.app_title)).getText().toString());
        // While the splash shows, back presses are held.
        assertTrue(manager.onBackPressed());
        View skip = activity.findViewById(R.id.skip_view);
        if (byClick) {
            activity.findViewById(R.id.splash_container).performClick();
            assertTrue(splash.getEvents().contains("clicked"));
        } else {
            skip.performClick();
            assertFalse(splash.getEvents().contains("openSuccess"));
            skip.performClick();
        }
        assertTrue(splash.getEvents().contains("openSuccess"));
        assertEquals(ADParam.Status.CLOSED, splash.getStatus());
        assertNull(activity.findViewById(R.id.skip_view));
    }

    @Test
    public void natSplashAndMsgSplashShowTheLoadedAdUntilSkippedOrClicked() throws Exception {
        plainAppLabel();
        initSdk();
        serve("ns1", picture(), null);
        showSplash(param("natSplash", "ns1"), false);
        // The same served content also backs a msg opened as a splash.
        showSplash(param("msg", "ns1", "openType", "splash"), true);

        // A missing icon fails the load, and opening that param fails too.
        serve("ns2", missingPicture(), null);
        ADParam broken = param("natSplash", "ns2");
        manager.loadAD(broken);
        awaitEvent(broken, "loadFail::");
        manager.openAD(broken, container);
        assertTrue(broken.getEvents().contains("openFail::"));
    }

    @Test
    public void nativeSplashEndsByItselfWhenItsTimeRunsOut() throws Exception {
        initSdk();
        serve("ns3", picture(), null);
        ADParam splash = param("natSplash", "ns3");
        manager.loadAD(splash);
        awaitEvent(splash, "loadSuccess");
        manager.openAD(splash, container);
        // After 2 s the skip label reads 3 s left; 2.5 s more and the splash has closed itself,
        // recording openSuccess.
        idleFor(2_000);
        assertEquals("跳过3s", ((TextView) activity.findViewById(R.id.skip_view)).getText().toString());
        idleFor(2_500);
        assertTrue(splash.getEvents().contains("openSuccess"));
        assertEquals(ADParam.Status.CLOSED, splash.getStatus());
    }

    private void showPlaque(ADParam plaque) {
        manager.loadAD(plaque);
        awaitEvent(plaque, "loadSuccess");
        manager.openAD(plaque, container);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(plaque.getEvents().containsAll(Arrays.asList("tj:1:1", "opened", "openSuccess")));
        // Open must record openSuccess exactly once.
        assertEquals(1, Collections.frequency(plaque.getEvents(), "openSuccess"));
        ViewGroup root = (ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        ((ViewGroup) root.getChildAt(0)).performClick();
        assertTrue(plaque.getEvents().contains("clicked"));

        manager.closeAD(plaque);
        assertEquals(ADParam.Status.CLOSED, plaque.getStatus());
        assertFalse(dialog.isShowing());
        // A closed param can't be opened again; trying records openFail.
        manager.openAD(plaque, container);
        assertTrue(plaque.getEvents().contains("openFail::"));
    }

    @Test
    public void natPlaqueAndMsgPlaqueShowADialogThatTheHostCloses() throws Exception {
        initSdk();
        serve("np1", picture(), picture());
        showPlaque(param("natPlaque", "np1"));
        showPlaque(param("msg", "np1", "openType", "plaque"));

        ADParam unserved = param("natPlaque", "np-none");
        manager.loadAD(unserved);
        idle();
        assertTrue(unserved.getEvents().containsAll(Arrays.asList("tj:0:0", "loadFail::")));
    }

    private void showVideo(ADParam video) {
        manager.loadAD(video);
        awaitEvent(video, "loadSuccess");
        manager.openAD(video, container);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(video.getEvents().containsAll(Arrays.asList("tj:1:1", "openSuccess")));
        assertEquals("Go", ((TextView) dialog.findViewById(R.id.click_bn)).getText().toString());
        // The button shows the content's action text, Go, and a click records clicked.
        dialog.findViewById(R.id.click_bn).performClick();
        assertTrue(video.getEvents().contains("clicked"));

        dialog.findViewById(R.id.close_iv).performClick();
        idle();
        assertEquals(ADParam.Status.CLOSED, video.getStatus());
        manager.openAD(video, container);
        assertTrue(video.getEvents().contains("openFail::"));
    }

    @Test
    public void natVideoAndMsgVideoShowTheAdvanceAdUntilClosed() throws Exception {
        initSdk();
        // Video content needs both the big image and the fifth argument's picture. nv2 fails to
        // load with the latter missing, and nv3 with neither.
        NativeAdContent.serve("nv1", new NativeAdContent("Title nv1", "Desc nv1", null, picture(), picture(), "Go"));
        showVideo(param("natVideo", "nv1"));
        showVideo(param("msg", "nv1", "openType", "video"));

        NativeAdContent.serve("nv2", new NativeAdContent("Title nv2", "Desc nv2", null, picture(), missingPicture(), "Go"));
        ADParam brokenLogo = param("natVideo", "nv2");
        manager.loadAD(brokenLogo);
        awaitEvent(brokenLogo, "loadFail::");
        manager.openAD(brokenLogo, container);
        assertTrue(brokenLogo.getEvents().contains("openFail::"));

        NativeAdContent.serve("nv3", new NativeAdContent("Title nv3", "Desc nv3", null, null, null, "Go"));
        ADParam noPicture = param("natVideo", "nv3");
        manager.loadAD(noPicture);
        awaitEvent(noPicture, "loadFail::");
    }

    @Test
    public void openSplashWithANativeTypeShowsTheSplashAndHoldsBackPresses() throws Exception {
        initSdk();
        serve("os1", picture(), null);
        // With no splash showing, back presses are not held.
        assertFalse(manager.onBackPressed());
        manager.openSplash("os1", "30000", "key", "native");
        // The native splash comes up asynchronously, so this waits until back presses are held.
        await(manager::onBackPressed);
        // The splash layout is registered with SDKManager under the name splash.
        assertNotNull(SDKManager.getInstance().getLayout("splash").findViewById(R.id.skip_view));

        View skip = activity.findViewById(R.id.skip_view);
        skip.performClick();
        skip.performClick();
        // Splash tracks record both show and close, each with the code.
        assertTrue(ADParam.getSplashTracks().containsAll(Arrays.asList("oppo:SHOW:os1", "oppo:CLOSE:os1")));
        assertFalse(manager.onBackPressed());
    }
}
