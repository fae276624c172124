package com.brilavan.oppo.ADAgents;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.common.SDKManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The host's part for the ad tests: an activity in front, a container, a fresh manager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class AdTestBase {

    protected Activity activity;
    protected ADContainer container;
    protected OppoAdManager manager;

    @Before
    public void setUpHost() throws Exception {
        for (String name : new String[]{"oppoInit", "canStartInit"}) {
            Field field = OppoInit.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("canStartInit") ? Boolean.TRUE : null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKManager.getInstance().setCurrentActivity(activity);
        container = new ADContainer(activity);
        manager = new OppoAdManager();
    }

    /** The app's label as a plain string in the manifest, so it has no resource id. */
    protected void plainAppLabel() {
        ApplicationInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        app.labelRes = 0;
        app.nonLocalizedLabel = "Plain label";
    }

    protected void initSdk() {
        manager.loadAdSource(new ADSourceParam("30000"));
        idle();
    }

    /** A param of that type and code, with more settings as key, value pairs. */
    protected static ADParam param(String type, String code, String... more) {
        HashMap<String, String> settings = new HashMap<>();
        settings.put("type", type);
        settings.put("code", code);
        for (int i = 0; i < more.length; i += 2) {
            settings.put(more[i], more[i + 1]);
        }
        return new ADParam(settings);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; pictures load on other threads. */
    protected static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    protected static void awaitEvent(ADParam adParam, String event) {
        await(() -> adParam.getEvents().contains(event));
    }

    /** A file: URL of a real PNG picture. */
    protected static String picture() throws Exception {
        File file = File.createTempFile("picture", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.toURI().toString();
    }

    /** A file: URL where nothing is. */
    protected static String missingPicture() {
        return new File("no-such-picture.png").toURI().toString();
    }
}
