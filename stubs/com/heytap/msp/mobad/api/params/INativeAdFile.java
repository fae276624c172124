/*
 * OPPO ad SDK stand-in: the members of OPPO's ad SDK that the plug-in calls. Not OPPO's code.
 */
package com.heytap.msp.mobad.api.params;

public interface INativeAdFile {
    String getUrl();
}
