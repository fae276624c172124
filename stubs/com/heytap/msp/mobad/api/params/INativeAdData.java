/*
 * OPPO ad SDK stand-in: the members of OPPO's ad SDK that the plug-in calls. Not OPPO's code.
 */
package com.heytap.msp.mobad.api.params;

import android.view.View;

import java.util.List;

public interface INativeAdData {
    boolean isAdValid();
    String getTitle();
    String getDesc();
    List<INativeAdFile> getIconFiles();
    List<INativeAdFile> getImgFiles();
    void onAdShow(View view);
    void onAdClick(View view);
}
