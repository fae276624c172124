/*
 * OPPO ad SDK stand-in, not part of OPPO's SDK: what the stand-in ad objects share. Loads answer
 * later on the main looper, never inside the call; an empty position code fails. The last ad made
 * of each kind is kept, so that a test or the example can act on it as the user.
 */
package com.heytap.msp.mobad.api.ad;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class StandInAd {

    /** The failure code of a load with an empty position code. */
    public static final int CODE_EMPTY_POS_ID = 10001;
    /** The failure code of a native load with nothing served for its code. */
    public static final int CODE_NO_FILL = 10002;
    /** The failure code of a show of an ad that has not loaded. */
    public static final int CODE_NOT_LOADED = 10003;

    private static final Map<Class<?>, StandInAd> LAST = new ConcurrentHashMap<>();

    protected final String posId;
    private volatile boolean destroyed;
    private volatile boolean loaded;

    StandInAd(String posId) {
        this.posId = posId;
        LAST.put(getClass(), this);
    }

    /** The last ad made of that kind, or null. */
    public static <T extends StandInAd> T last(Class<T> kind) {
        return kind.cast(LAST.get(kind));
    }

    interface Failure {
        void onFailed(int code, String msg);
    }

    /** Runs the answer later on the main looper, unless the ad is destroyed by then. */
    void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                answer.run();
            }
        });
    }

    /** Answers a load: the failure for an empty position code, else the success. */
    void answerLoad(Runnable answer, Failure failed) {
        post(() -> {
            if (TextUtils.isEmpty(posId)) {
                failed.onFailed(CODE_EMPTY_POS_ID, "empty position id");
            } else {
                loaded = true;
                answer.run();
            }
        });
    }

    /** Answers a show: the shown answer for a loaded ad, else the failure. */
    void answerShow(Runnable shown, Failure failed) {
        post(() -> {
            if (loaded) {
                shown.run();
            } else {
                failed.onFailed(CODE_NOT_LOADED, "ad not loaded");
            }
        });
    }

    public void destroyAd() {
        destroyed = true;
    }
}
