/*
 * Host replacement: what the host keeps of the last ad opened, for the autotest endpoint.
 */
package com.brilavan.core.kinetic.autotest;

import com.brilavan.ad.common.ADParam;

import org.json.JSONObject;

public final class AutoTestParam {

    private static volatile String openADParams = "";
    private static volatile boolean isADReward;

    private AutoTestParam() {
    }

    /** Settings of the last ad that opened, as JSON; "" after a failed open. */
    public static String getOpenADParams() {
        return openADParams;
    }

    /** True when the last open was a video that paid its reward. */
    public static boolean isIsADReward() {
        return isADReward;
    }

    public static void onOpenResult(ADParam adParam, boolean success) {
        openADParams = success ? new JSONObject(adParam.getValues()).toString() : "";
        isADReward = success && "video".equals(adParam.getType());
    }
}
