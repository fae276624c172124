/*
 * Host replacement: the host's settings of an ad source, here its app id.
 */
package com.brilavan.ad.common;

public class ADSourceParam {

    private final String appId;

    public ADSourceParam(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
