/*
 * OPPO ad SDK stand-in: the members of OPPO's ad SDK that the plug-in calls. Loads answer later on
 * the main looper; what a user does to a shown ad happens through the public user methods. Not
 * OPPO's code.
 */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

/** The landscape splash. */
public class LandSplashAd extends SplashAd {

    public LandSplashAd(Activity activity, String posId, ISplashAdListener listener, SplashAdParams params) {
        super(activity, posId, listener, params);
    }
}
