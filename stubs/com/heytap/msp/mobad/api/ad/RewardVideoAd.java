/*
 * OPPO ad SDK stand-in: the members of OPPO's ad SDK that the plug-in calls. Loads answer later on
 * the main looper; what a user does to a shown ad happens through the public user methods. Not
 * OPPO's code.
 */
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;

public class RewardVideoAd extends StandInAd {

    private final IRewardVideoAdListener listener;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        super(posId);
        this.listener = listener;
    }

    public void loadAd() {
        answerLoad(() -> listener.onAdSuccess(), listener::onAdFailed);
    }

    public void showAd() {
        answerShow(() -> listener.onVideoPlayStart(), listener::onAdFailed);
    }

    /** The video plays to its end. */
    public void watchToEnd() {
        listener.onVideoPlayComplete();
    }

    /** The user earns the reward. */
    public void earnReward() {
        listener.onReward();
    }

    /** The user leaves the video after that many milliseconds. */
    public void close(long playedMillis) {
        listener.onVideoPlayClose(playedMillis);
    }

    /** The user clicks the video after that many milliseconds. */
    public void click(long playedMillis) {
        listener.onAdClick(playedMillis);
    }
}
