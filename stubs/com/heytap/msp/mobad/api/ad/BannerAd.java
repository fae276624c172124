/*
 * OPPO ad SDK stand-in: the members of OPPO's ad SDK that the plug-in calls. Loads answer later on
 * the main looper; what a user does to a shown ad happens through the public user methods. Not
 * OPPO's code.
 */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.heytap.msp.mobad.api.listener.IBannerAdListener;

public class BannerAd extends StandInAd {

    private final TextView adView;
    private IBannerAdListener listener;

    public BannerAd(Activity activity, String posId) {
        super(posId);
        adView = new TextView(activity);
        adView.setText("Ad");
        adView.setOnClickListener(v -> listener.onAdClick());
    }

    public void setAdListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return adView;
    }

    /** A loaded banner shows itself in its view. */
    public void loadAd() {
        answerLoad(() -> {
            listener.onAdReady();
            listener.onAdShow();
        }, listener::onAdFailed);
    }

    /** The user closes the banner. */
    public void close() {
        listener.onAdClose();
    }
}
