/*
 * Host replacement: the older host's splash manager, which hands on from a splash screen to the
 * game's first activity.
 */
package com.norneVio;

import android.app.Activity;
import android.content.Intent;

import com.brilavan.core.kinetic.config.ConfigVigame;

public class SplashManager {

    private static final SplashManager INSTANCE = new SplashManager();

    public static SplashManager getInstance() {
        return INSTANCE;
    }

    /** Opens the game's open activity, named by the game's settings. */
    public void onEnterMainActivity(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, ConfigVigame.getInstance().getGameOpenActivity()));
    }
}
