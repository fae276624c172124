/*
 * OPPO ad SDK stand-in: the members of OPPO's ad SDK that the plug-in calls. Loads answer later on
 * the main looper; what a user does to a shown ad happens through the public user methods. Not
 * OPPO's code.
 */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

public class InterstitialAd extends StandInAd {

    private IInterstitialAdListener listener;

    public InterstitialAd(Activity activity, String posId) {
        super(posId);
    }

    public void setAdListener(IInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        answerLoad(() -> listener.onAdReady(), listener::onAdFailed);
    }

    public void showAd() {
        answerShow(() -> listener.onAdShow(), listener::onAdFailed);
    }

    /** The user clicks the shown ad. */
    public void click() {
        listener.onAdClick();
    }

    /** The user closes the shown ad. */
    public void close() {
        listener.onAdClose();
    }
}
