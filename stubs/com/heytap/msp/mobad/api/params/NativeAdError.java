/*
 * OPPO ad SDK stand-in: the members of OPPO's ad SDK that the plug-in calls. Not OPPO's code.
 */
package com.heytap.msp.mobad.api.params;

public class NativeAdError {

    private final int code;
    private final String msg;

    public NativeAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "NativeAdError{code=" + code + ", msg=" + msg + "}";
    }
}
