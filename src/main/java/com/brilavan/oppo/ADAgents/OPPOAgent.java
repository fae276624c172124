/*
 * Bridges the heytap mobile ad SDK to the ADParam status and result callbacks for banner,
 * interstitial, splash and rewarded video ads. SDK ad objects are kept in SparseArrays keyed by
 * ADParam id: a load call creates and loads one, an open call shows it, and close or failure
 * callbacks destroy it and drop the entry. Banners and splashes are marked loaded at once; banners
 * are requested only when opened. Rewarded video holds one ad at a time: a load requested
 * meanwhile waits in nextADParam, openVideo resets the per-open flags, and sendVideoResult reports
 * the outcome once, frees the ad and starts the waiting load.
 */
package com.brilavan.oppo.ADAgents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.oppo.util.OppoUtil;

import java.lang.ref.WeakReference;

public class OPPOAgent {
    /**
     * Banner ads by ADParam id; an entry is added only when openBanner actually attaches and loads
     * a banner.
     */
    private SparseArray<BannerAd> mBannerAdMap = new SparseArray<>();
    private SparseArray<InterstitialAd> mInterstitialAdMap = new SparseArray<>();

    private boolean isIntersitialShow;
    private boolean isBannerShowing;


    //声音控制（屏蔽声音）
    public AudioManager mAudioManager;
    private int currentVol = 0; //当前音量
    /**
     * Holds at most one rewarded ad, because loadVideo only creates one when this is empty; that
     * size check is what parks later loads in nextADParam.
     */
    private SparseArray<RewardVideoAd> videoMap = new SparseArray<>();
    /**
     * The ADParam of the video currently being shown, set by openVideo and cleared by
     * sendVideoResult or a failed open; video callbacks report results to it rather than to the
     * ADParam the ad was loaded for.
     */
    private ADParam openVideoADParam;
    private ADParam nextADParam;//正在播放的视频正常播放完成前调用接口，则缓存到这里
    private boolean videoComplete = false;  //视频播放完成标记
    private boolean isSendResult = false;   //视频广告关闭时，是否已经回调了打开结果
    private boolean isReward = false;   //是否加载激励功能启动

    /**
     * Reports the open result of one rewarded video and tears the ad down. A reward or a completed
     * playback counts as success; a close with neither onReward nor onVideoPlayComplete seen gives
     * openFail with the unfinished-video message.
     */
    private void sendVideoResult(ADParam adParam) {
        LogUtil.i("OPPO_AD", "video sendVideoResult adParam:" + adParam);
        // isSendResult keeps the close, landing-page-close and failure callbacks from reporting
        // the same open twice; openVideo resets it.
        if (isSendResult || adParam == null) {
            return;
        }
        isSendResult = true;
        if (!videoComplete && !isReward) {
            adParam.openFail("", "Didn't finish watching the video");
        } else {
            LogUtil.i("OPPO_AD", "video sendCallback openSuccess");
            adParam.openSuccess();
            videoComplete = false;
            isReward = false;
        }

        // Cleared before the cleanup, so callbacks that arrive afterwards find no open in
        // progress.
        openVideoADParam = null;

        adParam.setStatusClosed();
        RewardVideoAd videoAd = videoMap.get(adParam.getId());
        if (null != videoAd) {
            videoAd.destroyAd();
            videoMap.remove(adParam.getId());
        }
        // The entry was removed above, so videoMap is empty and loadVideo starts the queued load
        // instead of parking it again.
        if (nextADParam != null) {
            loadVideo(nextADParam);
            nextADParam = null;
        }
    }

    /**
     * Removes the view before destroying the ad, and marks the ADParam closed even when no banner
     * is stored for its id.
     */
    public void closeBanner(final ADParam adParam) {
        LogUtil.i("OPPO_AD", "banner  onAdClose");
        BannerAd bannerAd = mBannerAdMap.get(adParam.getId());
        isBannerShowing = false;
        if (bannerAd != null) {
            View adView = bannerAd.getAdView();
            UIConmentUtil.removeView(adView);
        }
        adParam.setStatusClosed();
        mBannerAdMap.remove(adParam.getId());
        if (bannerAd != null) {
            bannerAd.destroyAd();
        }
    }

    public void closeIntersitial(final ADParam adParam) {
        LogUtil.i("OPPO_AD", "plaque onAdClose");
        adParam.setStatusClosed();
        InterstitialAd interstitialAd = mInterstitialAdMap.get(adParam.getId());
        if (interstitialAd != null) {
            interstitialAd.destroyAd();
        }
        mInterstitialAdMap.remove(adParam.getId());
    }

    /**
     * No SDK request is made here; the banner is created and loaded in openBanner.
     */
    public void loadBanner(final ADParam adParam) {
        adParam.setStatusLoadSuccess();
    }

    /**
     * Loads an interstitial for the current activity and stores it under the ADParam id for
     * openIntersitial; the entry lives until the ad closes, fails or onDestroy runs.
     */
    public void loadIntersitial(final ADParam adParam) {
        String posId = adParam.getCode();
        final WeakReference<Activity> activityWeakReference = new WeakReference<Activity>(SDKManager.getInstance().getCurrentActivity());
        InterstitialAd interstitialAd = new InterstitialAd(activityWeakReference.get(), posId);
        interstitialAd.setAdListener(new IInterstitialAdListener() {
            @Override
            public void onAdReady() {
                adParam.setStatusLoadSuccess();
                LogUtil.i("OPPO_AD", "plaque onAdReady");
            }

            @Override
            public void onAdShow() {
                LogUtil.i("OPPO_AD", "plaque onAdShow");
                adParam.onADShow();
            }

            @Override
            public void onAdFailed(String msg) {
            }

            @Override
            public void onAdClose() {
                isIntersitialShow = false;
                // The activity is reached only through the weak reference, so the virtual buttons
                // are hidden only while it is still alive.
                if (activityWeakReference != null && activityWeakReference.get() != null) {
                    OppoUtil.hideVirtualButton(activityWeakReference.get());
                }
                // For an interstitial, closing is what counts as a successful open; the ad is then
                // destroyed and forgotten.
                adParam.openSuccess();
                closeIntersitial(adParam);
            }

            @Override
            public void onAdFailed(int i, String message) {
                LogUtil.e("OPPO_AD", "plaque onAdFailed:" + i + " error:" + message);
                adParam.setStatusLoadFail(String.valueOf(i), message);
                // Destroyed and dropped from the map so a later openIntersitial for this id fails
                // instead of showing a dead ad.
                interstitialAd.destroyAd();
                mInterstitialAdMap.remove(adParam.getId());
            }

            @Override
            public void onAdClick() {
                LogUtil.i("OPPO_AD", "plaque onAdClick");
                adParam.onClicked();
            }
        });
        interstitialAd.loadAd();
        mInterstitialAdMap.put(adParam.getId(), interstitialAd);
    }

    /**
     * Nothing is fetched here; loading only marks the status, and a null ADParam is ignored.
     */
    public void loadSplash(final ADParam adParam) {
        if (adParam != null) {
            adParam.setStatusLoadSuccess();
        }
    }

    /**
     * 预加载激励视频广告。
     */
    public void loadVideo(final ADParam adParam) {
        LogUtil.i("OPPO_AD", "loadVideo");
        // Only one rewarded ad is held at a time. A request that arrives meanwhile is parked, and
        // a newer request replaces a parked one, so only the latest waits.
        if (videoMap.size() > 0) {
            nextADParam = adParam;
            return;
        }
        // Built on the application context, so loading does not depend on a foreground activity.
        RewardVideoAd videoAd = new RewardVideoAd(SDKManager.getInstance().getApplication(), adParam.getCode(), new IRewardVideoAdListener() {
            @Override
            public void onAdSuccess() {
                LogUtil.i("OPPO_AD", "video onAdSuccess");
                adParam.onDataLoaded();
                adParam.setStatusLoadSuccess();
            }

            @Override
            public void onAdFailed(String s) {
            }

            @Override
            public void onAdFailed(int i, String msg) {
                LogUtil.e("OPPO_AD", "video onAdFailed,adParamId=" + adParam.getId() + " -- errorMsg=" + msg + " " + i);
                // A failure during an open ends that open: sendVideoResult reports it (a failure
                // unless a reward or completion was already seen) and frees the ad.
                if (openVideoADParam != null) {
                    sendVideoResult(openVideoADParam);
                } else {
                    // A plain load failure drops the entry without calling destroyAd, then starts
                    // any parked load, which now sees an empty map.
                    adParam.setStatusLoadFail(String.valueOf(i), msg);
                    videoMap.remove(adParam.getId());
                    if (nextADParam != null) {
                        ADParam next = nextADParam;
                        nextADParam = null;
                        loadVideo(next);
                    }
                }
            }

            @Override
            public void onVideoPlayStart() {
                adParam.onADShow();
            }

            @Override
            public void onVideoPlayComplete() {
                LogUtil.i("OPPO_AD", "video onVideoPlayComplete,videoComplete=" + videoComplete + ",isReward=" + isReward);
                // Together with isReward this decides success in sendVideoResult; the music stream
                // goes back to the volume saved by openVideo.
                videoComplete = true;
                if (mAudioManager != null) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }

            @Override
            public void onVideoPlayError(String errorMsg) {
                LogUtil.i("OPPO_AD", "video onVideoPlayError:" + errorMsg);
                // Reported to the ADParam the ad was loaded for, not to openVideoADParam.
                adParam.openFail("", errorMsg);
            }

            @Override
            public void onVideoPlayClose(long l) {
                LogUtil.i("OPPO_AD", "video onVideoPlayClose,id=" + adParam.getId() + ",videoComplete=" + videoComplete + ",isReward=" + isReward);
                if (mAudioManager != null) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);
                }
                // Only an open in progress gets a result; a close with no openVideo pending just
                // restores the volume.
                if (openVideoADParam != null) {
                    sendVideoResult(openVideoADParam);
                }
            }

            @Override
            public void onAdClick(long l) {
                LogUtil.i("OPPO_AD", "video onAdClick");
                if (openVideoADParam != null) {
                    openVideoADParam.onClicked();
                }
            }

            @Override
            public void onLandingPageOpen() {
                LogUtil.i("OPPO_AD", "video onLandingPageOpen()");
                if (mAudioManager != null) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);
                }
            }

            @Override
            public void onLandingPageClose() {
                LogUtil.i("OPPO_AD", "video onLandingPageClose(),videoComplete=" + videoComplete + ",isReward=" + isReward);
                // openVideoADParam may be null here; sendVideoResult then returns without doing
                // anything.
                sendVideoResult(openVideoADParam);
            }

            @Override
            public void onReward(Object... objects) {
                LogUtil.i("OPPO_AD", "video onReward()");
                // A reward alone is enough for sendVideoResult to report success, even without
                // onVideoPlayComplete.
                isReward = true;
            }
        });
        videoAd.loadAd();
        // Stored after loadAd, so from here videoMap is non-empty and further loadVideo calls are
        // parked.
        videoMap.put(adParam.getId(), videoAd);
    }


    /**
     * Destroys every held ad of all three kinds and empties the maps; nextADParam and
     * openVideoADParam are left as they are.
     */
    public void onDestroy() {
        if (videoMap.size() > 0) {
            for (int i = 0; i < videoMap.size(); i++) {
                RewardVideoAd rewardVideoAd = videoMap.valueAt(i);
                if (rewardVideoAd != null) {
                    rewardVideoAd.destroyAd();
                }
            }
        }
        for (int i = 0; i < mBannerAdMap.size(); i++) {
            mBannerAdMap.valueAt(i).destroyAd();
        }
        for (int i = 0; i < mInterstitialAdMap.size(); i++) {
            mInterstitialAdMap.valueAt(i).destroyAd();
        }
        videoMap.clear();
        mBannerAdMap.clear();
        mInterstitialAdMap.clear();
    }

    /**
     * Each open builds a new BannerAd for the container's activity; it is requested only after its
     * view has been placed in the container.
     */
    public void openBanner(final ADParam adParam, final ADContainer adContainer) {
        String posId = adParam.getCode();
        BannerAd bannerAd = new BannerAd(adContainer.getActivity(), posId);
        bannerAd.setAdListener(new IBannerAdListener() {
            @Override
            public void onAdFailed(String msg) {
            }

            @Override
            public void onAdReady() {
                LogUtil.i("OPPO_AD", "banner  onAdReady");
            }

            // The show callback reports both the impression and the open success.
            @Override
            public void onAdShow() {
                isBannerShowing = true;
                LogUtil.i("OPPO_AD", "banner onAdShow");
                adParam.onADShow();
                adParam.openSuccess();
            }

            @Override
            public void onAdFailed(int i, String s) {
                isBannerShowing = false;
                LogUtil.e("OPPO_AD", "banner onAdFailed  eCode=" + i + " error:" + s);
                adParam.openFail(String.valueOf(i), s);
            }

            @Override
            public void onAdClick() {
                LogUtil.i("OPPO_AD", "banner  onAdClick");
                adParam.onClicked();
            }

            @Override
            public void onAdClose() {
                isBannerShowing = false;
                closeBanner(adParam);
            }
        });
        View adView = bannerAd.getAdView();
        // isBannerShowing stops a second banner view from being added while one is shown; the new
        // BannerAd is then neither loaded nor kept, so the map still holds the shown one.
        if (adView != null && !isBannerShowing) {
            isBannerShowing = true;
            mBannerAdMap.put(adParam.getId(), bannerAd);
            FrameLayout frameLayout = new FrameLayout(adContainer.getActivity());
            // Substyle 0 gives a fixed 55 dp strip converted to pixels for this activity; any
            // other substyle lets the banner size itself.
            int height = (adParam.getSubstyle() == 0)
                    ? DipUtils.dip2px(adContainer.getActivity(), 55.0f) :
                    ViewGroup.LayoutParams.WRAP_CONTENT;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            frameLayout.addView(adView, layoutParams);
            adContainer.addADView(frameLayout, "banner");
            LogUtil.i("OPPO_AD", "BannerAd.loadAd");
            bannerAd.loadAd();
        }
    }

    /**
     * Shows the interstitial stored by loadIntersitial for this ADParam id; the open fails at once
     * if none was loaded, or if there is no container or activity.
     */
    public void openIntersitial(final ADParam adParam, final ADContainer adContainer) {
        LogUtil.i("OPPO_AD", "plaque openIntersitial");
        InterstitialAd insertAd = mInterstitialAdMap.get(adParam.getId());
        if (insertAd != null && adContainer != null && adContainer.getActivity() != null) {
            isIntersitialShow = true;
            // Posted to the activity's UI thread, so openIntersitial returns before the ad is
            // shown.
            adContainer.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    insertAd.showAd();
                }
            });
        } else {
            adParam.openFail("", "unknow error");
        }
    }

    /**
     * The splash is shown by a separate activity started from the container's activity, which
     * receives the ADParam as the "AD_PARAM" extra.
     */
    public void openSplash(final ADParam adParam, ADContainer adContainer) {
        Intent intent = new Intent(adContainer.getActivity(), OppoSplashActivity.class);
        intent.putExtra("AD_PARAM", adParam);
        adContainer.getActivity().startActivity(intent);
    }

    /**
     * 激励视频打开
     */
    public void openVideo(final ADParam openVideoADParam, ADContainer adContainer) {
        // Flags are reset and the music volume saved before showing, so sendVideoResult judges
        // only this open and later callbacks can restore the volume.
        this.openVideoADParam = openVideoADParam;
        LogUtil.i("OPPO_AD", "video openVideo,id=" + openVideoADParam.getId());
        isSendResult = false;
        isReward = false;
        videoComplete = false;
        mAudioManager = (AudioManager) adContainer.getActivity().getSystemService(Context.AUDIO_SERVICE);
        currentVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The ad is found by the open ADParam's id, so it must match the id of the ADParam given
        // to loadVideo.
        final RewardVideoAd videoAd = videoMap.get(openVideoADParam.getId());
        if (videoAd != null) {
            videoAd.showAd();
        } else {
            // With no loaded ad for this id the open fails at once and openVideoADParam is
            // cleared, so stray callbacks report nothing for it.
            openVideoADParam.openFail("", "unknow error");
            videoMap.remove(openVideoADParam.getId());
            this.openVideoADParam = null;
        }
    }

}
