/*
 * Host replacement: the game's settings, read from the application's meta-data
 * ("vigame.open_activity", "vigame.screen_orientation").
 */
package com.brilavan.core.kinetic.config;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.brilavan.ad.common.SDKManager;

public class ConfigVigame {

    private static final ConfigVigame INSTANCE = new ConfigVigame();

    public static ConfigVigame getInstance() {
        return INSTANCE;
    }

    /** Class name of the game's first activity, the one that splash screens hand on to. */
    public String getGameOpenActivity() {
        return setting("vigame.open_activity");
    }

    /** An ActivityInfo.SCREEN_ORIENTATION_* value. */
    public int getScreenOrientation() {
        switch (setting("vigame.screen_orientation")) {
            case "portrait":
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case "landscape":
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    private String setting(String key) {
        Context context = SDKManager.getInstance().getApplication();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String value = metaData == null ? null : metaData.getString(key);
            return value == null ? "" : value;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
