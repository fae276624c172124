/*
 * OPPO ad SDK stand-in: the members of OPPO's ad SDK that the plug-in calls, answering on the main
 * looper. Not OPPO's code.
 */
package com.heytap.msp.mobad.api.listener;

public interface IInitListener {
    void onSuccess();
    void onFailed(String msg);
}
