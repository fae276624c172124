/*
 * Full-screen activity that shows an OPPO splash ad from the ADParam in its intent and finishes
 * once the ad ends, fails or times out. It picks a portrait SplashAd or a LandSplashAd from the
 * current orientation and acts as their listener. Each event goes either to the param's own
 * callbacks or, for params flagged isSplash, through ADParam.splashTrack. isSplashNotShow records
 * whether the ad has shown, which gates both the fallback timer and openSuccess. jumpActivity
 * defers closing until the user comes back after a click.
 */
package com.brilavan.oppo.ADAgents;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.heytap.msp.mobad.api.ad.LandSplashAd;
import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.oppo.util.OppoUtil;

public class OppoSplashActivity extends Activity implements ISplashAdListener {

    public static final String AD_PARAM = "AD_PARAM";
    private SplashAd mSplashAd = null;
    private LandSplashAd mLandSplashAd = null;
    private String appTitle = "";
    private String appDesc = "";
    private String code;
    private ADParam mADParam = null;

    /**
     * Set by a click or a dismiss. onResume then closes the activity, so after a click, the user
     * returning from the ad's target ends the splash.
     */
    private boolean jumpActivity = false;
    /**
     * Cleared by onAdShow or onAdDismissed. While it is still true, the fallback timer reports a
     * timeout.
     */
    private boolean isSplashNotShow = true;

    private Handler mHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ConfigVigame.getInstance().getScreenOrientation());
        OppoUtil.setFullScreen(this);

        ADParam adParam = (ADParam) getIntent().getSerializableExtra(AD_PARAM);


        // With no param, the activity finishes straight away and records the close through
        // splashTrack.
        if (adParam != null) {
            LogUtil.i("OPPO_AD", "OppoSplashActivity -- onCreate");
            code = adParam.getCode();

            startLoadAD(adParam);
        } else {
            LogUtil.i("OPPO_AD", "OppoSplashActivity -- toNextActivity");
            toNextActivity();
        }
    }


    /**
     * Fills appTitle from the application label and appDesc from versionName, but only where they
     * are still empty. A lookup failure leaves both as they were.
     */
    private void initSdk() {
        LogUtil.d("OPPO_AD", "initSdk");
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            if (TextUtils.isEmpty(appTitle)) {
                appTitle = pi.applicationInfo.loadLabel(pm).toString();
            }
            if (TextUtils.isEmpty(appDesc)) {
                appDesc = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    private void startLoadAD(ADParam adParam) {
        // An empty isSplash value marks a regular placement: the param is kept so events go to its
        // callbacks, and the bg_splash_vigame drawable is painted behind the ad. Otherwise
        // mADParam stays null and events go to splashTrack.
        if (TextUtils.isEmpty(adParam.getValue("isSplash"))) {
            this.mADParam = adParam;
            // Splash背景图
            getWindow().getDecorView().setBackgroundResource(getResources().getIdentifier("bg_splash_vigame", "drawable", getPackageName()));
        }

        // appTitle and appDesc must be filled before the builder below reads them.
        initSdk();

        // The SDK fetch gets 3000 ms, while the fallback timer below waits timeout * 3 = 9000 ms
        // before giving up if nothing has shown.
        long timeout = 3000;
        SplashAdParams params = new SplashAdParams.Builder().setFetchTimeout(timeout).setTitle(appTitle).setDesc(appDesc).build();
        // Orientation comes from the current configuration, not from the orientation requested in
        // onCreate.
        int orientation = getResources().getConfiguration().orientation;

        // Created on the thread running onCreate, so the timeout runnable runs on that same
        // thread.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isSplashNotShow) {
                    LogUtil.i("OPPO_AD", "time out");
                    if (mADParam != null) {
                        mADParam.openFail("-15", "time out");
                    } else {
                        ADParam.splashTrack("oppo", ADParam.EVENTStatus.LOADFAIL, code);
                    }
                    toNextActivity();
                }
            }
        }, timeout * 3);

        // 竖屏
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtil.i("OPPO_AD", "OppoSplashActivity -- 竖屏 code:" + adParam.getCode());
            mSplashAd = new SplashAd(this, adParam.getCode(), this, params);
        } else {// 横屏
            LogUtil.i("OPPO_AD", "OppoSplashActivity -- 横屏 code:" + adParam.getCode());
            mLandSplashAd = new LandSplashAd(this, adParam.getCode(), this, params);
        }
    }

    /**
     * openSuccess is reported only after onAdShow or onAdDismissed has cleared isSplashNotShow. A
     * splash placement's show is tracked by onAdShow alone.
     */
    private void toNextActivity() {
        if (mADParam != null) {
            if (!isSplashNotShow) {
                mADParam.openSuccess();
            }
            mADParam.setStatusClosed();
        } else {
            ADParam.splashTrack("oppo", ADParam.EVENTStatus.CLOSE, code);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 将该2个键的公共功能禁用覆盖, 使它们不启作用
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        // Removing all callbacks keeps the 9000 ms timer from firing after the activity is gone.
        // Both ad objects are destroyed, whichever one was made.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mLandSplashAd != null) {
            mLandSplashAd.destroyAd();
        }
        if (mSplashAd != null) {
            mSplashAd.destroyAd();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        LogUtil.i("OPPO_AD", "onResume ");
        super.onResume();
        // After a click or a dismiss, returning to this activity closes it.
        if (jumpActivity) {
            toNextActivity();
        }
    }


    @Override
    public void onAdShow(String s) {

        LogUtil.i("OPPO_AD", "SplashAd:onAdShow s:" + s);
        // Clearing the flag disarms the timeout and lets toNextActivity report openSuccess.
        isSplashNotShow = false;
        if (mADParam != null) {
            mADParam.onDataLoaded();
            // 被广告覆盖界面，埋点【广告展示】
            mADParam.onADShow();
        } else {
            ADParam.splashTrack("oppo", ADParam.EVENTStatus.SHOW, code);
        }
    }

    @Override
    public void onAdFailed(int i, String s) {
        LogUtil.i("OPPO_AD", "SplashAd:onAdFailed  " + i + " " + s);

        // 广告请求失败
        if (mADParam != null) {
            // A kept param gets both load failure and open failure. The activity then closes
            // without openSuccess unless the ad had already shown.
            mADParam.setStatusLoadFail(String.valueOf(i), s);
            mADParam.openFail(String.valueOf(i), s);
        } else {
            ADParam.splashTrack("oppo", ADParam.EVENTStatus.LOADFAIL, code);
        }
        toNextActivity();
    }

    @Override
    public void onAdDismissed() {
        // 关闭展示界面
        LogUtil.i("OPPO_AD", "SplashAd:onAdDismissed");
        // If a click already sent the user away, closing is left to onResume. Otherwise the flag
        // is cleared so openSuccess is reported even if onAdShow never fired. Either way,
        // jumpActivity ends up true.
        if (!jumpActivity) {
            isSplashNotShow=false;
            toNextActivity();
        }
        jumpActivity = true;
    }

    @Override
    public void onAdClick() {
        LogUtil.i("OPPO_AD", "SplashAd:onAdClick");
        if (mADParam != null) {
            mADParam.onClicked();
        } else {
            ADParam.splashTrack("oppo", ADParam.EVENTStatus.CLICKED, code);
        }
        // The activity stays open while the click target is shown, and onResume finishes it when
        // the user returns.
        jumpActivity = true;
    }

    /**
     * Overload required by the listener interface. Failure handling lives in onAdFailed(int,
     * String).
     */
    @Override
    public void onAdFailed(String s) {

    }

    /**
     * Also empty; show handling lives in onAdShow(String).
     */
    @Override
    public void onAdShow() {

    }
}
