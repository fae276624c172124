/*
 * OPPO ad SDK stand-in: the members of OPPO's ad SDK that the plug-in calls. Loads answer later on
 * the main looper; what a user does to a shown ad happens through the public user methods. Not
 * OPPO's code.
 */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

/** Loads at once and, once loaded, shows itself over the activity. */
public class SplashAd extends StandInAd {

    private final ISplashAdListener listener;

    public SplashAd(Activity activity, String posId, ISplashAdListener listener, SplashAdParams params) {
        super(posId);
        this.listener = listener;
        answerLoad(() -> {
            TextView adView = new TextView(activity);
            adView.setText(params.title + "\n" + params.desc);
            adView.setOnClickListener(v -> listener.onAdClick());
            activity.addContentView(adView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdShow("");
        }, listener::onAdFailed);
    }

    /** The user skips the splash, or its time runs out. */
    public void dismiss() {
        listener.onAdDismissed();
    }
}
