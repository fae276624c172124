/*
 * OPPO ad SDK stand-in: the members of OPPO's ad SDK that the plug-in calls, answering on the main
 * looper. Not OPPO's code.
 */
package com.heytap.msp.mobad.api.listener;

import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.NativeAdError;

import java.util.List;

public interface INativeAdListener {
    void onAdSuccess(List<INativeAdData> list);
    void onAdFailed(NativeAdError error);
    void onAdError(NativeAdError error, INativeAdData data);
}
