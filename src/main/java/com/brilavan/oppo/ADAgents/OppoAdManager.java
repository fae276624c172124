/*
 * Routes ad requests from the common ad layer to the OPPO agents by the param's type string, and
 * for "msg" also by its open type. One instance owns four agents, all made in the constructor,
 * plus a queue of loads requested before the SDK was ready. loadAdSource starts SDK init through
 * OppoInit, and once init succeeds it replays the queued loads through loadAD. openSplash runs its
 * own init and then either starts OppoSplashActivity or hands the request to the native agent.
 * onDestroy tears the agents down before leaving the SDK.
 */
package com.brilavan.oppo.ADAgents;

import android.content.Intent;
import android.util.SparseArray;

import com.heytap.msp.mobad.api.MobAdManager;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.LogUtil;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class OppoAdManager {

    private OPPOAgent mOPPOAgent;
    private OPPONativeAgent mOPPONativeAgent;
    private OPPONativeLoader mOPPONativeLoader;
    private OPPOPlaqueVideoAgent mOPPOPlaqueVideoAgent;
    /**
     * Holds loads requested before SDK init finished, keyed by ADParam id. A second request with
     * the same id replaces the first, and loadAdSource's init callback drains and clears it.
     */
    private SparseArray<ADParam> adParamSparseArray;

    private static OppoAdManager mInstance = null;

    /**
     * Creates one shared instance on first call. The constructor is public as well, so other
     * instances can still be made, each with its own agents and queue.
     */
    public static OppoAdManager getInstance() {
        if (mInstance == null) {
            mInstance = new OppoAdManager();
        }
        return mInstance;
    }


    public OppoAdManager() {
        mOPPOAgent = new OPPOAgent();
        mOPPONativeAgent = new OPPONativeAgent();
        mOPPONativeLoader = new OPPONativeLoader();
        mOPPOPlaqueVideoAgent = new OPPOPlaqueVideoAgent();
        adParamSparseArray = new SparseArray<>();
    }

    /**
     * Splash, video, natSplash, natVideo and plaqueVideo need no close call here. Any unlisted
     * type, and a "msg" whose open type is not banner, plaque or msg, does nothing.
     */
    public void closeAD(ADParam adParam) {
        String type = adParam.getType();

        LogUtil.i("OPPO_AD", "Close type " + type + ",openType=" + adParam.getOpenType());
        switch (type) {
            case "splash":
            case "video":
            case "natSplash":
            case "natVideo":
            case "plaqueVideo":
                break;
            case "natPlaque":
                mOPPONativeLoader.closeAD(true, adParam);
                break;
            case "plaque":
                mOPPOAgent.closeIntersitial(adParam);
                break;
            case "banner":
                mOPPOAgent.closeBanner(adParam);
                break;
            case "yuans":
                mOPPONativeAgent.closeMsg(true, adParam);
                break;
            case "natBanner":
                mOPPONativeAgent.closeBanner(true, adParam);
                break;
            case "msg":
                switch (adParam.getOpenType()) {
                    case "banner":
                        mOPPONativeLoader.closeAD(true, adParam);
                        break;
                    case "plaque":
                        mOPPONativeLoader.closeAD(true, adParam);
                        break;
                    case "msg":
                        mOPPONativeLoader.closeAD(true, adParam);
                        break;
                }
                break;
        }
    }

    public void loadAD(ADParam adParam) {
        if (adParam==null){
            LogUtil.i("OPPO_AD","loadAD adParam == null");
            return;
        }

        String type = adParam.getType();
        LogUtil.i("OPPO_AD", "loadAD type " + type);

        // Queue the request until the SDK has finished initializing
        if (!OppoInit.getInstance().isInited()) {
            // SparseArray.put keys by id, so if two requests with id 5 are queued, only the later
            // param is replayed after init.
            adParamSparseArray.put(adParam.getId(), adParam);
            return;
        }

        // natPlaque, natSplash and msg share the native loader's loadAD, while natVideo uses its
        // advance load. An unknown type is dropped silently.
        switch (type) {
            case "splash":
                mOPPOAgent.loadSplash(adParam);
                break;
            case "video":
                mOPPOAgent.loadVideo(adParam);
                break;
            case "natBanner":
                mOPPONativeAgent.loadBanner(adParam);
                break;
            case "natPlaque":
            case "natSplash":
            case "msg":
                mOPPONativeLoader.loadAD(adParam);
                break;
            case "plaque":
                mOPPOAgent.loadIntersitial(adParam);
                break;
            case "banner":
                mOPPOAgent.loadBanner(adParam);
                break;
            case "yuans":
                mOPPONativeAgent.loadMsg(adParam);
                break;
            case "plaqueVideo":
                mOPPOPlaqueVideoAgent.loadIntersitial(adParam);
                break;
            case "natVideo":
                mOPPONativeLoader.loadAdvanceAD(adParam);
                break;
        }
    }

    /**
     * SDK init may finish later, so the replay of queued loads happens in the callback rather than
     * in this method.
     */
    public void loadAdSource(@NotNull ADSourceParam sourceParam) {
        LogUtil.i("OPPO_AD", "OppoAdManager -- loadAdSource");


        OppoInit.getInstance().init(sourceParam.getAppId(), SDKManager.getInstance().getApplication(), new OppoInit.InitListener() {
            @Override
            public void onSuccess() {
                LogUtil.i("OPPO_AD", "OppoAdManager -- loadAdSource onSuccess");

                // OppoInit sets its inited flag before calling listeners, so each replayed loadAD
                // passes the readiness check and dispatches instead of being queued again. The
                // array is cleared only after the loop, so indices stay valid while iterating.
                if (adParamSparseArray.size() > 0) {
                    for (int i = 0; i < adParamSparseArray.size(); i++) {
                        if (adParamSparseArray.valueAt(i) != null) {
                            loadAD(adParamSparseArray.valueAt(i));
                        }
                    }
                    adParamSparseArray.clear();
                }
            }
        });
    }


    /**
     * Dispatches by type as loadAD does. For "msg" it picks a native loader method by open type,
     * and plaqueVideo opens without the container.
     */
    public void openAD(ADParam adParam, ADContainer container) {
        String type = adParam.getType();
        LogUtil.i("OPPO_AD", "openAD type " + type + ",openType=" + adParam.getOpenType());
        switch (type) {
            case "splash":
                mOPPOAgent.openSplash(adParam, container);
                break;
            case "video":
                mOPPOAgent.openVideo(adParam, container);
                break;
            case "natBanner":
                mOPPONativeAgent.openBanner(adParam, container);
                break;
            case "yuans":
                mOPPONativeAgent.openMsg(adParam, container);
                break;
            case "msg":
                switch (adParam.getOpenType()) {
                    case "banner":
                        mOPPONativeLoader.openBanner(adParam, container);
                        break;
                    case "splash":
                        mOPPONativeLoader.openSplash(adParam, container);
                        break;
                    case "plaque":
                        mOPPONativeLoader.openIntersitial(adParam, container);
                        break;
                    case "video":
                        mOPPONativeLoader.openVideo(adParam, container);
                        break;
                    case "msg":
                        mOPPONativeLoader.openMsg(adParam, container);
                        break;
                }
                break;
            case "natSplash":
                mOPPONativeLoader.openSplash(adParam, container);
                break;
            case "plaque":
                mOPPOAgent.openIntersitial(adParam, container);
                break;
            case "banner":
                mOPPOAgent.openBanner(adParam, container);
                break;
            case "natPlaque":
                mOPPONativeLoader.openIntersitial(adParam, container);
                break;
            case "natVideo":
                mOPPONativeLoader.openVideo(adParam, container);
                break;
            case "plaqueVideo":
                mOPPOPlaqueVideoAgent.openIntersitial(adParam);
                break;
        }
    }


    /**
     * Builds a fresh ADParam from the given code and keys, then runs its own init. The listener
     * fires at once when init is already done, otherwise after SDK success. The isSplash entry is
     * what OppoSplashActivity checks to report through splashTrack rather than the param's own
     * callbacks.
     */
    public void openSplash(String code, String appId, String appKey, String openType) {
        LogUtil.i("OPPO_AD", "OppoAdManager -- openSplash");

        HashMap<String, String> configMap = new HashMap<>();
        configMap.put("code", code);
        configMap.put("appid", appId);
        configMap.put("appkey", appKey);
        configMap.put("isSplash", "Splash");

        ADParam adParam = new ADParam(configMap);

        OppoInit.getInstance().init(appId, SDKManager.getInstance().getApplication(), new OppoInit.InitListener() {
            @Override
            public void onSuccess() {
                LogUtil.i("OPPO_AD", "OppoAdapter -- openSplash onSuccess");
                // Only the open type "splash" starts the full-screen activity, launched from the
                // current activity with FLAG_ACTIVITY_NEW_TASK. Every other value goes to the
                // native agent's loadNativeAD.
                if (openType.equals("splash")) {
                    Intent intent = new Intent(SDKManager.getInstance().getCurrentActivity(), OppoSplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OppoSplashActivity.AD_PARAM, adParam);
                    SDKManager.getInstance().getCurrentActivity().startActivity(intent);
                } else {
                    if (mOPPONativeAgent == null) {
                        mOPPONativeAgent = new OPPONativeAgent();
                    }
                    mOPPONativeAgent.loadNativeAD(adParam);
                }
            }
        });
    }


    /**
     * Returns true only while the native agent reports its splash as open, and false when there is
     * no native agent.
     */
    public boolean onBackPressed() {
        if (this.mOPPONativeAgent!=null){
            return mOPPONativeAgent.isSplashOpen();
        }
        return false;
    }

    /**
     * Each agent is destroyed before MobAdManager.exit ends the SDK session for the application.
     * Queued loads and OppoInit's inited flag are left as they are.
     */
    public void onDestroy() {
        if (this.mOPPOAgent!=null){
            mOPPOAgent.onDestroy();
        }
        if (this.mOPPONativeAgent!=null){
            mOPPONativeAgent.onDestroy();
        }
        if (this.mOPPONativeLoader!=null){
            mOPPONativeLoader.onDestroy();
        }

        if (this.mOPPOPlaqueVideoAgent!=null){
            mOPPOPlaqueVideoAgent.onDestroy();
        }

        MobAdManager.getInstance().exit(SDKManager.getInstance().getApplication());
    }
}
