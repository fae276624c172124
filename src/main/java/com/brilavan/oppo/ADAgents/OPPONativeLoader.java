package com.brilavan.oppo.ADAgents;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;

/**
 * Serves the native types natPlaque, natSplash, natVideo and msg. It renders nothing itself: each
 * form goes to the one agent that shows it, the native agent for the interstitial, splash, banner
 * and message forms, and the advance agent for the video form.
 */
public class OPPONativeLoader {

    private final OPPONativeAgent mOPPONativeAgent = new OPPONativeAgent();
    private final OPPOAdvanceAgent mOPPOAdvanceAgent = new OPPOAdvanceAgent();

    /**
     * The form the ad is shown in: a msg names it in its openType, the other types in their name.
     */
    private static String form(ADParam adParam) {
        switch (adParam.getType()) {
            case "natPlaque":
                return "plaque";
            case "natSplash":
                return "splash";
            case "natVideo":
                return "video";
            default:
                return adParam.getOpenType();
        }
    }

    public void loadAD(ADParam adParam) {
        switch (form(adParam)) {
            case "plaque":
                mOPPONativeAgent.loadIntersitial(adParam);
                break;
            case "splash":
                mOPPONativeAgent.loadSplash(adParam);
                break;
            case "banner":
                mOPPONativeAgent.loadBanner(adParam);
                break;
            case "msg":
                mOPPONativeAgent.loadMsg(adParam);
                break;
            case "video":
                loadAdvanceAD(adParam);
                break;
        }
    }

    public void loadAdvanceAD(ADParam adParam) {
        mOPPOAdvanceAgent.loadIntersitial(adParam);
    }

    public void openBanner(ADParam adParam, ADContainer container) {
        mOPPONativeAgent.openBanner(adParam, container);
    }

    public void openSplash(ADParam adParam, ADContainer container) {
        mOPPONativeAgent.openSplash(adParam, container);
    }

    public void openIntersitial(ADParam adParam, ADContainer container) {
        mOPPONativeAgent.openIntersitial(adParam);
    }

    public void openVideo(ADParam adParam, ADContainer container) {
        mOPPOAdvanceAgent.openIntersitial(adParam);
    }

    public void openMsg(ADParam adParam, ADContainer container) {
        mOPPONativeAgent.openMsg(adParam, container);
    }

    /**
     * Closes the form the param was opened in; isClose is the host's close flag.
     */
    public void closeAD(boolean isClose, ADParam adParam) {
        switch (form(adParam)) {
            case "plaque":
                mOPPONativeAgent.closeIntersitial(adParam);
                break;
            case "banner":
                mOPPONativeAgent.closeBanner(isClose, adParam);
                break;
            case "msg":
                mOPPONativeAgent.closeMsg(isClose, adParam);
                break;
        }
    }

    public void onDestroy() {
        mOPPONativeAgent.onDestroy();
        mOPPOAdvanceAgent.onDestroy();
    }
}
