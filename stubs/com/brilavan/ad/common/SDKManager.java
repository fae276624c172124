/*
 * Host replacement: the host framework's SDK manager. The host hands it the game's activity; it
 * answers the current activity, the application and named view layers over the activity.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class SDKManager {

    private static final SDKManager INSTANCE = new SDKManager();

    private Activity currentActivity;
    private Application application;
    private final Map<String, FrameLayout> layouts = new HashMap<>();

    public static SDKManager getInstance() {
        return INSTANCE;
    }

    /** The host's wiring: the activity now in front. */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        application = activity.getApplication();
        layouts.clear();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public Application getApplication() {
        return application;
    }

    /** A full-screen layer of that name over the current activity, made on first use. */
    public ViewGroup getLayout(String name) {
        FrameLayout layout = layouts.get(name);
        if (layout == null) {
            layout = new FrameLayout(currentActivity);
            currentActivity.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layouts.put(name, layout);
        }
        return layout;
    }
}
