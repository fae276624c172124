/*
 * OPPO ad SDK stand-in: the members of OPPO's ad SDK that the plug-in calls. Loads answer later on
 * the main looper; what a user does to a shown ad happens through the public user methods. Not
 * OPPO's code.
 */
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.NativeAdContent;
import com.heytap.msp.mobad.api.params.NativeAdError;

import java.util.Collections;

/** Answers with the content served for its code, or no fill. */
public class NativeAd extends StandInAd {

    private final INativeAdListener listener;

    public NativeAd(Context context, String posId, INativeAdListener listener) {
        super(posId);
        this.listener = listener;
    }

    public void loadAd() {
        answerLoad(() -> {
            INativeAdData ad = NativeAdContent.adFor(posId);
            if (ad == null) {
                listener.onAdFailed(new NativeAdError(CODE_NO_FILL, "no fill"));
            } else {
                listener.onAdSuccess(Collections.singletonList(ad));
            }
        }, (code, msg) -> listener.onAdFailed(new NativeAdError(code, msg)));
    }
}
