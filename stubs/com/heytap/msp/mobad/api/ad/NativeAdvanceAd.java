/*
 * OPPO ad SDK stand-in: the members of OPPO's ad SDK that the plug-in calls. Loads answer later on
 * the main looper; what a user does to a shown ad happens through the public user methods. Not
 * OPPO's code.
 */
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.NativeAdContent;

import java.util.Collections;

/** Answers with the content served for its code, or no fill. */
public class NativeAdvanceAd extends StandInAd {

    private final INativeAdvanceLoadListener listener;

    public NativeAdvanceAd(Context context, String posId, INativeAdvanceLoadListener listener) {
        super(posId);
        this.listener = listener;
    }

    public void loadAd() {
        answerLoad(() -> {
            INativeAdvanceData ad = NativeAdContent.adFor(posId);
            if (ad == null) {
                listener.onAdFailed(CODE_NO_FILL, "no fill");
            } else {
                listener.onAdSuccess(Collections.singletonList(ad));
            }
        }, listener::onAdFailed);
    }
}
