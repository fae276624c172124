/*
 * Host replacement: the host framework's ad manager, reduced to what this plug-in calls. It knows
 * every ADParam made, by position name, and collects the statistics the agents report.
 */
package com.brilavan.ad.common;

import com.brilavan.core.common.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ADManager {

    private static final ADManager INSTANCE = new ADManager();

    private final Map<String, ADParam> paramsByName = new ConcurrentHashMap<>();

    public static ADManager getInstance() {
        return INSTANCE;
    }

    void addADParam(ADParam adParam) {
        if (!adParam.getValue("name").isEmpty()) {
            paramsByName.put(adParam.getValue("name"), adParam);
        }
    }

    /** True when the newest param of the position has loaded and not been opened since. */
    public boolean isADReady(String posName) {
        ADParam adParam = posName == null ? null : paramsByName.get(posName);
        return adParam != null && adParam.getStatus() == ADParam.Status.LOADED;
    }

    /** Statistics: action 0 load, 1 show, 2 click; result 1 success, 0 failure. */
    public void onADTJ(ADParam adParam, int action, int result) {
        LogUtil.i("ADManager", "onADTJ " + adParam + " " + action + " " + result);
        if (adParam != null) {
            adParam.event("tj:" + action + ":" + result);
        }
    }
}
