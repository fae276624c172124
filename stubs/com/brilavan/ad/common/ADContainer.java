/*
 * Host replacement: the host's ad container, an activity whose content the ad views are laid over.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ADContainer {

    private final Activity activity;

    public ADContainer(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /** Lays the view over the activity: a "banner" along the bottom, any other type over all of it. */
    public void addADView(View view, String type) {
        boolean banner = "banner".equals(type);
        activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                banner ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                banner ? Gravity.BOTTOM : Gravity.NO_GRAVITY));
    }
}
