/*
 * Tests each endpoint of HttpService over real local HTTP. Before each test a launch activity is
 * made current in SDKManager, the service starts on a free port, and GameManager's scene listener
 * writes into its pageName; after each test the service stops. Responses are JSON objects with a
 * result flag, read through ask. The one exception is the unknown path, whose empty body is read
 * raw through get.
 */
package com.brilavan.game.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.game.GameManager;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

    private HttpService service;
    private ActivityController<Activity> launch;

    @Before
    public void start() throws Exception {
        launch = Robolectric.buildActivity(Activity.class).setup();
        SDKManager.getInstance().setCurrentActivity(launch.get());
        service = new HttpService(0);
        service.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        GameManager.getInstance().setSceneListener(name -> service.pageName = name);
    }

    @After
    public void stop() {
        service.stop();
    }

    /**
     * Returns the raw body, since ask needs JSON and an empty body is not JSON.
     */
    static String get(int port, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private JSONObject ask(String path) throws Exception {
        return new JSONObject(get(service.getListeningPort(), path));
    }

    @Test
    public void pageListenThenGetPageReportsTheSceneOnceTheGameAnswers() throws Exception {
        GameManager.getInstance().setSceneName("MainMenu");
        assertTrue(ask("/pageListen").getBoolean("result"));
        // pageListen only starts the scene query, and its answer is posted to the main looper, so
        // getPage stays false until the looper runs.
        assertFalse(ask("/getPage").getBoolean("result"));

        shadowOf(Looper.getMainLooper()).idle();

        JSONObject page = ask("/getPage");
        assertTrue(page.getBoolean("result"));
        assertEquals("MainMenu", page.getString("pageName"));
    }

    @Test
    public void adStatusFollowsTheLoadStatusOfThePosition() throws Exception {
        HashMap<String, String> settings = new HashMap<>();
        settings.put("name", "home_banner");
        ADParam adParam = new ADParam(settings);
        // A param with that name exists but has not loaded, so the status is false.
        assertFalse(ask("/Adstatus?posName=home_banner").getBoolean("result"));

        adParam.setStatusLoadSuccess();
        JSONObject status = ask("/Adstatus?posName=home_banner");
        assertTrue(status.getBoolean("result"));
        assertEquals("home_banner", status.getString("posName"));
        // Other position names stay false, because status is kept per name.
        assertFalse(ask("/Adstatus?posName=other").getBoolean("result"));
    }

    @Test
    public void adInfoAndRewardFollowTheLastOpenResult() throws Exception {
        HashMap<String, String> settings = new HashMap<>();
        settings.put("type", "video");
        settings.put("code", "945");
        ADParam video = new ADParam(settings);

        video.openSuccess();
        JSONObject info = ask("/getADInfo");
        assertTrue(info.getBoolean("result"));
        // ADInfo is a JSON string nested in the response, carrying the opened param's code.
        assertEquals("945", new JSONObject(info.getString("ADInfo")).getString("code"));
        assertTrue(ask("/getADReward").getBoolean("result"));

        // A later open failure replaces the last result, so info and reward both turn false.
        video.openFail("", "Didn't finish watching the video");
        assertFalse(ask("/getADInfo").getBoolean("result"));
        assertFalse(ask("/getADReward").getBoolean("result"));
    }

    /**
     * An activity class other than the launch one, so closeActivity has something to finish.
     */
    public static class GameScreen extends Activity {
    }

    @Test
    public void closeActivityKeepsTheLaunchActivityAndFinishesAnyOther() throws Exception {
        // With only the launch activity in front, there is nothing to close.
        assertFalse(ask("/closeActivity").getBoolean("result"));

        // The launch activity is taken down, so GameScreen is the one in front.
        launch.pause().stop().destroy();
        Activity top = Robolectric.buildActivity(GameScreen.class).setup().get();
        assertTrue(ask("/closeActivity").getBoolean("result"));
        assertTrue(top.isFinishing());
    }

    @Test
    public void unknownPathAnswersAnEmptyBody() throws Exception {
        assertEquals("", get(service.getListeningPort(), "/nothing"));
    }
}
