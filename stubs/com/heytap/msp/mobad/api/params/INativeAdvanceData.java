/*
 * OPPO ad SDK stand-in: the members of OPPO's ad SDK that the plug-in calls. Not OPPO's code.
 */
package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;

import java.util.List;

public interface INativeAdvanceData {
    boolean isAdValid();
    String getTitle();
    String getDesc();
    String getClickBnText();
    List<INativeAdFile> getImgFiles();
    INativeAdFile getLogoFile();
    void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews);
    void setInteractListener(INativeAdvanceInteractListener listener);
}
