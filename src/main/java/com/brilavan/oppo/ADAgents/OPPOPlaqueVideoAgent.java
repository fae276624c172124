/*
 * Loads and shows OPPO interstitial video ads, one load at a time. loadIntersitial creates an ad
 * for the current activity, starts loading it and stores it in a map keyed by the ADParam id,
 * where openIntersitial finds it. canLoad blocks further loads until that ad closes or fails. A
 * request that arrives while loads are blocked is parked in mADParam and replayed from the close
 * or failure callback. onDestroy releases every stored ad.
 */
package com.brilavan.oppo.ADAgents;

import android.app.Activity;
import android.util.SparseArray;

import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.oppo.util.OppoUtil;

import java.lang.ref.WeakReference;

public class OPPOPlaqueVideoAgent {

    private static final String AGENTNAME = "OPPOPlaqueVideo";

    /**
     * Ads keyed by ADParam id; an entry is removed when its ad closes, and onDestroy clears them
     * all.
     */
    private SparseArray<InterstitialVideoAd> mInterstitialVideoAdMap = new SparseArray<>();

    /**
     * False from the start of a load until onAdClose or either onAdFailed. onAdReady leaves it
     * false, so a loaded but unshown ad keeps later loads parked.
     */
    private boolean canLoad = true;

    /**
     * The parked request: only the latest one is kept, since each blocked call overwrites it.
     */
    public ADParam mADParam;

    /**
     * Held weakly so the agent does not keep the activity alive; onAdShow checks it before calling
     * hideVirtualButton.
     */
    private WeakReference<Activity> mActivity;

    public void onDestroy() {
        for (int i = 0; i < mInterstitialVideoAdMap.size(); i++) {
            InterstitialVideoAd interstitialVideoAd = mInterstitialVideoAdMap.valueAt(i);
            if (interstitialVideoAd != null) {
                interstitialVideoAd.destroyAd();
            }
        }
        mInterstitialVideoAdMap.clear();
    }


    public void loadIntersitial(final ADParam adParam) {
        LogUtil.i("OPPO_AD", "loadIntersitial adParam.getId:" + adParam.getId());
        if(!canLoad){
            mADParam = adParam;
            return;
        }
        mActivity = new WeakReference<Activity>(SDKManager.getInstance().getCurrentActivity());
        InterstitialVideoAd interstitialVideoAd = new InterstitialVideoAd(mActivity.get(), adParam.getCode(), new IInterstitialVideoAdListener() {
            @Override
            public void onAdReady() {
                LogUtil.i("OPPO_AD", "onAdReady");
                adParam.setStatusLoadSuccess();
            }

            @Override
            public void onAdShow() {
                LogUtil.i("OPPO_AD", "onAdShow");
                if (mActivity.get() != null) {
                    OppoUtil.hideVirtualButton(mActivity.get());
                }
                adParam.setStatusOpened();
            }

            @Override
            public void onVideoPlayComplete() {
                LogUtil.i("OPPO_AD", "onVideoPlayComplete");
            }

            @Override
            public void onAdClose() {
                canLoad = true;
                LogUtil.i("OPPO_AD", "onAdClose");
                // The closed ad is released and dropped from the map, so a later openIntersitial
                // with this id fails until the ad is loaded again. The close is reported as a
                // successful showing, then as closed.
                InterstitialVideoAd closedAd = mInterstitialVideoAdMap.get(adParam.getId());
                if (closedAd != null) {
                    closedAd.destroyAd();
                }
                mInterstitialVideoAdMap.remove(adParam.getId());
                adParam.openSuccess();
                adParam.setStatusClosed();
                // The parked request is cleared before its replay, so a request blocked by that
                // new load can be parked in its place.
                if(mADParam != null){
                    ADParam parked = mADParam;
                    mADParam = null;
                    loadIntersitial(parked);
                }
            }

            @Override
            public void onAdFailed(int code, String msg) {
                canLoad = true;
                LogUtil.e("OPPO_AD", "type:" + adParam.getType() + "  onAdFailed code:" + code + ", msg:" + msg);
                adParam.setStatusLoadFail(String.valueOf(code), msg);
                if(mADParam != null){
                    ADParam parked = mADParam;
                    mADParam = null;
                    loadIntersitial(parked);
                }
            }

            @Override
            public void onAdClick() {
                LogUtil.i("OPPO_AD", "onClicked");
                adParam.onClicked();
            }

            @Override
            public void onAdFailed(String s) {
                canLoad = true;
                LogUtil.e("OPPO_AD", "type : "+adParam.getType()+" onAdFailed:"+"errMsg="+(s != null ? s : ""));
                adParam.setStatusLoadFail("", s);
                if(mADParam != null){
                    ADParam parked = mADParam;
                    mADParam = null;
                    loadIntersitial(parked);
                }
            }
        });
        // Loads are blocked before loading starts; the ad is put into the map only after loadAd
        // returns.
        canLoad = false;
        interstitialVideoAd.loadAd();
        mInterstitialVideoAdMap.put(adParam.getId(), interstitialVideoAd);
    }

    public void openIntersitial(final ADParam adParam) {
        LogUtil.i("OPPO_AD", "openIntersitial adParam.getId:" + adParam.getId());
        // If no ad is stored for this id, the open is reported as failed at once.
        InterstitialVideoAd interstitialVideoAd = mInterstitialVideoAdMap.get(adParam.getId());
        if (interstitialVideoAd != null) {
            interstitialVideoAd.showAd();
        } else {
            adParam.openFail("", "unknow error");
        }
    }
}
