/*
 * Runs OPPO ad SDK initialization once and passes its success on to waiting callers. The first
 * init call, or the next one after a failure or a missing appid, works out the appid, falling back
 * to the one saved in SharedPreferences. It then queues the listener and starts MobAdManager.init.
 * Later calls run their listener at once if init has succeeded, or else join the queue. The SDK
 * success callback sets isInited before draining the queue, so listeners that check isInited see
 * true.
 */
package com.brilavan.oppo.ADAgents;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IInitListener;
import com.brilavan.core.common.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class OppoInit {

    private final int INIT_AGAIN = 0x0;

    private static final String SP_NAME = "Config";
    private boolean isInited;
    /**
     * Static; true means the next init call starts SDK init. It is cleared on the first call and
     * set back when no appid is found or by onFailed, so the next call tries again.
     */
    private static boolean canStartInit = true;
    private static OppoInit oppoInit = null;
    private String appid;
    private int tryTime;
    /**
     * Listeners waiting for SDK success. onFailed leaves them in place, so they run after a later
     * successful init started by another call.
     */
    private List<InitListener> listenerList = new ArrayList<>();
    private Context context;

    public static OppoInit getInstance() {
        if (oppoInit == null) {
            oppoInit = new OppoInit();
        }
        return oppoInit;
    }

    private OppoInit() {
        LogUtil.d("OPPO_AD", "OppoInit");
    }

    private boolean IsInited() {
        return isInited;
    }

    /**
     * An empty appid falls back to the last saved one, and a non-empty one is saved for later. If
     * neither source gives an appid, this returns without calling the listener and canStartInit is
     * set back, so the next call starts init.
     */
    public void init(String appid, Context context, InitListener listener) {

        LogUtil.d("OPPO_AD", "init oppo ad sdk");
        if (canStartInit) {
            canStartInit = false;
            if (appid == null || appid.equals("")) {
                appid = getOPPOADAppId(context);
                LogUtil.d("OPPO_AD", "appid is null,get from SharedPreferences, get appid:" + appid);
            } else {
                saveOPPOADAppId(appid, context);
                LogUtil.d("OPPO_AD", "appid is not null, save appid:" + appid);
            }

            if (TextUtils.isEmpty(appid)) {
                canStartInit = true;
                return;
            }

            listenerList.add(listener);

            this.appid = appid;
            this.context = context;
            initSDK(appid, context);
        } else {
            // Init is already running or done here. A finished init runs the listener
            // synchronously on the caller's thread, otherwise the listener waits in listenerList.
            if (isInited) {
                listener.onSuccess();
            } else {
                listenerList.add(listener);
            }
        }
    }

    // Suppresses the Android P hidden API warning dialog
    private void closeAndroidPDialog() {
        // Reflectively gets the current ActivityThread and sets its private mHiddenApiWarningShown
        // flag to true. Any reflection failure is printed and ignored.
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSDK(String appid, Context context) {
        LogUtil.d("OPPO_AD", "initSDK");
        InitParams params = new InitParams.Builder().setDebug(false).build();

        // On failure the callbacks only reset flags. On success they mark the instance ready, then
        // run and clear every queued listener.
        MobAdManager.getInstance().init(context, appid, params, new IInitListener() {
            @Override
            public void onFailed(String msg) {
                LogUtil.d("OPPO_AD", "sdk init failed:" + msg);
                isInited = false;
                canStartInit = true;
            }

            @Override
            public void onSuccess() {
                LogUtil.d("OPPO_AD", "sdk init success");
                isInited = true;
                if (listenerList.size() > 0) {
                    for (InitListener listener : listenerList) {
                        listener.onSuccess();
                    }
                    listenerList.clear();
                }
            }
        });
        // Runs right after the init request is handed to the SDK, not after init completes.
        closeAndroidPDialog();
    }

    @SuppressWarnings("deprecation")
    private String getOPPOADAppId(Context context) {
        // Returns the empty string when no appId has been saved, which init treats as having no
        // appid.
        return context.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS).getString("appId", "");
    }

    @SuppressWarnings("deprecation")
    private void saveOPPOADAppId(String appId, Context context) {
        // commit writes synchronously, so the appid is stored before init continues.
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS).edit();
        editor.putString("appId", appId);
        editor.commit();
    }

    /**
     * Installs a TLS context built with default key and trust managers as the default
     * HttpsURLConnection socket factory. Exceptions are swallowed.
     */
    private void handleSSLHandshake() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
        }
    }


    public interface InitListener {
        void onSuccess();
    }

    public boolean isInited() {
        return isInited;
    }
}
