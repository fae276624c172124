/*
 * Runs a small HTTP server bound to the loopback address that lets an on-device test driver query
 * and poke the running game. Each request path selects one action in serve. The reply is a JSON
 * object with a boolean "result" and any requested data, taken from the ad manager, the auto-test
 * parameters or the game manager. pageName is the only state kept between requests: /pageListen
 * clears it and /getPage reports whether it has been set since. getActivity finds the foreground
 * activity by reflection so /closeActivity can finish it.
 */
package com.brilavan.game.service;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.brilavan.ad.common.ADManager;
import com.brilavan.core.kinetic.autotest.AutoTestParam;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.game.GameManager;

import fi.iki.elonen.NanoHTTPD;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpService extends NanoHTTPD {

    public String pageName;

    private String status;

    /**
     * Binding to the loopback host address means only clients on the same device can connect; the
     * port is used as given, and NanoHTTPD does not start listening until start() is called.
     */
    public HttpService(int port) {
        super(InetAddress.getLoopbackAddress().getHostAddress(), port);
    }

    // 获取当前栈顶的Activity对象的方法
    public static Activity getActivity() {
        Class activityThreadClass;
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Only the path selects the action; query parameters are read only by /Adstatus.
        String url = session.getUri();
        // Looked up on every request, although only /closeActivity uses it.
        Activity topActivity = getActivity();
        JSONObject jsonOut = new JSONObject();
        // Local to each request, so an unmatched path answers with an empty body and concurrent
        // requests never see each other's response.
        String message = "";

        switch (url) {
            case "/pageListen"://监听页面
                // Cleared before the scene name is requested, so a later /getPage reports false
                // until pageName is assigned again.
                pageName = null;
                GameManager.getInstance().getSceneName();
                try {
                    jsonOut.put("result", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message = jsonOut.toString();
                break;
            case "/getPage":
                // With pageName null, JSONObject.put with a null value drops the key, so the reply
                // is just {"result":false}.
                boolean ret = pageName != null;
                try {
                    jsonOut.put("pageName", pageName);
                    jsonOut.put("result", ret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message = jsonOut.toString();
                break;
            case "/Adstatus":
                // Null when the query has no posName; it is still passed to isADReady and, being
                // null, is left out of the reply.
                String posName = session.getParms().get("posName");
                boolean isReady = ADManager.getInstance().isADReady(posName);
                try {
                    jsonOut.put("posName", posName);
                    jsonOut.put("result", isReady);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message = jsonOut.toString();
                break;
            case "/closeActivity":
                // Below API level 19 no launch activity is looked up, so on those devices this
                // endpoint never finishes anything.
                String launchActivity = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        ? ConfigVigame.getInstance().getGameOpenActivity() : null;
                // Substring match on the local class name; the launch activity is kept and answers
                // false, any other top activity is finished and answers true. With no top activity
                // or no known launch activity, nothing is finished and the answer is false.
                if (topActivity == null || launchActivity == null || topActivity.getLocalClassName().contains(launchActivity)) {
                    try {
                        jsonOut.put("result", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    message = jsonOut.toString();
                } else {
                    topActivity.finish();
                    try {
                        jsonOut.put("result", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    message = jsonOut.toString();
                }
                break;
            case "/getADInfo":
                String adInfo = AutoTestParam.getOpenADParams();
                // TextUtils.isEmpty treats both null and an empty string as failure, so result is
                // true only when some ad parameters were recorded.
                boolean isOpenADSuccess = !TextUtils.isEmpty(adInfo);
                try {
                    jsonOut.put("ADInfo", adInfo);
                    jsonOut.put("result", isOpenADSuccess);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message = jsonOut.toString();
                break;
            case "/getADReward":
                boolean isADReward = AutoTestParam.isIsADReward();
                try {
                    jsonOut.put("result", isADReward);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message = jsonOut.toString();
                break;
        }
        // A path not listed falls through the switch and gets an empty body;
        // newFixedLengthResponse(String) still answers with status OK.
        return newFixedLengthResponse(message);
    }
}
