/*
 * OPPO ad SDK stand-in: the members of OPPO's ad SDK that the plug-in calls, answering on the main
 * looper. Not OPPO's code.
 */
package com.heytap.msp.mobad.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.listener.IInitListener;

public class MobAdManager {

    private static final MobAdManager INSTANCE = new MobAdManager();

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    /** Succeeds for a non-blank app id and fails for a blank one, later on the main looper. */
    public void init(Context context, String appId, InitParams params, IInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appId == null ? null : appId.trim())) {
                listener.onFailed("app id is blank");
            } else {
                listener.onSuccess();
            }
        });
    }

    public void exit(Context context) {
    }
}
