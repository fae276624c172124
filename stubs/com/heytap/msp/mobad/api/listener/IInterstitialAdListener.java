/*
 * OPPO ad SDK stand-in: the members of OPPO's ad SDK that the plug-in calls, answering on the main
 * looper. Not OPPO's code.
 */
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialAdListener {
    void onAdReady();
    void onAdShow();
    void onAdFailed(String msg);
    void onAdFailed(int code, String msg);
    void onAdClick();
    void onAdClose();
}
