/*
 * Shows a native ad as a splash screen layered over the current activity. It works either from ad
 * data and a picture the caller already holds, or by loading an ad itself. The loading path builds
 * the splash layout hidden, requests an ad, and downloads the picture at the first icon file's
 * URL. It then hands both to openByData, which makes the layout visible, fills it and starts a
 * five-second countdown. The three-second load timer, the countdown, the skip label, an ad click
 * and load failures all end in closeAD, and the shared isLoaded flag decides whether closing
 * reports a failed open.
 */
package com.norneVio.OPPONativeAD;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.utils.NormalLoadPictrue;
import com.libVigame.VigameLoader;
import com.opos.mobad.api.R;
import com.opos.mobad.api.ad.NativeAd;
import com.opos.mobad.api.listener.INativeAdListener;
import com.opos.mobad.api.params.INativeAdData;
import com.opos.mobad.api.params.INativeAdFile;
import com.opos.mobad.api.params.NativeAdError;

import java.util.List;

public class OPPONativeSplash {
    private final static String TAG = "OppoNativeSplash";

    private TextView app_title;
    private TextView app_desc;
    private ImageView app_icon;
    /**
     * Non-null while an ad request is live; closeAD sets it back to null, and the picture
     * callbacks read null as "splash already closed" and drop their result.
     */
    private NativeAd mNativeAd = null;
    private AdListener mAdListener;
    private CountDownTimer countDownTimer;
    /**
     * Load deadline for the self-loading path; openByData cancels it as soon as ad data arrives.
     */
    private CountDownTimer countDownTimerForLoad;
    private ViewGroup splash_container;
    private String APP_TITLE = "";
    private String APP_DESC = "";
    ADParam mADParam = null;
    RelativeLayout mRootView = null;
    TextView skipView;
    /**
     * Set true only when openByData draws an ad that has at least one icon file; while false,
     * closeAD reports the open as failed and the load timer closes the splash.
     */
    private boolean isLoaded = false;

    /**
     * Entry point for a caller that already holds ad data and its picture: the layout is built
     * visible and rendered at once, and no load timer is started.
     */
    public void openSplash( ADParam adParam, INativeAdData mINativeAdData , Bitmap bitmap) {
        Log.i(TAG,"openSplash - adparam=" + adParam.toString());
        mADParam = adParam;
        isLoaded = false;
        initView(true);
        openByData(mINativeAdData, bitmap);
    }

    /**
     * Entry point that loads its own ad for position id; appKey is only logged, and mADParam is
     * not assigned here, so the value left by an earlier call, if any, is the one used.
     */
    public void openSplash( String id, String appId , String appKey) {
        Log.i(TAG,"openSplash - id = " + id + " appId = " + appId + "  appKey = " + appKey);
        isLoaded = false;
        // The layout starts invisible so nothing shows until the picture has downloaded.
        initView(false);
        if(appId != null && appId.length() > 0) {
            OppoUtils.getmInstance().init(appId, VigameLoader.mActivity);
        }
        showAd(VigameLoader.mActivity, id);
        // If no ad has been drawn within 3000 ms, the load timer's finish closes the splash.
        createTimerForLoad(3000);
        countDownTimerForLoad.start();
    }

    private void initView(boolean visible) {
        Log.i(TAG,"initView ----  " );
        // Reuses a splash layout already attached to the activity; removeSplash detaches it, so
        // after a close the next call inflates a fresh one.
        mRootView = (RelativeLayout)VigameLoader.mActivity.findViewById(R.id.oppo_splash_layout);
        if(mRootView == null) {
            mRootView = (RelativeLayout) View.inflate(VigameLoader.mActivity,R.layout.activity_splash,null);
            // Visibility is only set on a freshly inflated layout; a reused one keeps whatever
            // state it already had.
            if(visible == false) {
                mRootView.setVisibility( View.INVISIBLE);
            }
            VigameLoader.mActivity.addContentView( mRootView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }
        splash_container = (ViewGroup)VigameLoader.mActivity.findViewById(R.id.splash_container);
        app_title = (TextView)VigameLoader.mActivity.findViewById(R.id.app_title);
        app_desc = (TextView)VigameLoader.mActivity.findViewById(R.id.app_desc);
        app_icon = (ImageView)VigameLoader.mActivity.findViewById(R.id.app_icon);
        skipView = (TextView)VigameLoader.mActivity.findViewById(R.id.skip_view);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAD();
            }
        });
        initSdk();
    }

    /**
     * Posting with zero delay runs the teardown later on the view's message queue rather than
     * inside the current callback.
     */
    private void removeSplash(){
        Log.i(TAG,"removeSplash");

        if( mRootView != null)
        {
            mRootView.postDelayed(new Runnable() {
                public void run() {
                    mRootView.removeAllViews();
                    mRootView.setVisibility(View.INVISIBLE);
                    // Detaching from the parent makes the next initView miss the id lookup and
                    // inflate a new layout.
                    if (mRootView.getParent() != null) {
                        ((ViewGroup) mRootView.getParent()).removeView(mRootView);
                    }
                }
            }, 0);
        }

        if( mADParam != null) {
            mADParam.setStatusClosed();
        }
    }

    /**
     * Cancels any earlier countdown so only one runs, then ticks every 100 ms to refresh the skip
     * label; finishing closes the splash.
     */
    private void createTimer( long  timer )
    {
        if(countDownTimer != null)
        {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer( timer , 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if(skipView != null) {
                    // Remaining time is rounded to whole seconds: 4350 ms left gives 4.35 and
                    // shows 4s, while 4600 ms shows 5s.
                    skipView.setText("跳过(" + Math.round(millisUntilFinished * 0.001f) + "s" + ")");
                }

            }

            @Override
            public void onFinish() {
                closeAD();
            }
        };
    }


    private void createTimerForLoad(long timer )
    {
        if(countDownTimerForLoad != null)
        {
            countDownTimerForLoad.cancel();
        }
        countDownTimerForLoad = new CountDownTimer( timer , 100) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Closes only if nothing was drawn; a splash that did display is left to its own
                // five-second countdown.
                if( isLoaded == false ) {
                    closeAD();
                }
            }
        };
    }

    /**
     * Every exit route funnels here, and the order matters. Destroying the ad and nulling
     * mNativeAd first makes late picture callbacks drop their result. Both timers are then stopped
     * so neither fires again after the close.
     */
    final void closeAD()
    {
        if( mNativeAd != null)
        {
            mNativeAd.destroyAd();
            mNativeAd = null;
        }

        if(countDownTimer != null) {
            countDownTimer.cancel();
        }

        if(countDownTimerForLoad != null) {
            countDownTimerForLoad.cancel();
        }

        // A splash that never drew an ad reports the open as failed; one that did reports nothing
        // further here.
        if( mADParam != null && isLoaded == false ) {
            mADParam.openFail();
        }

        removeSplash();

    }

    /**
     * Fills the brand strip with the app's label, version name and icon; the title and description
     * are only loaded while empty, so later calls reuse the cached values.
     */
    private void initSdk() {
        try {
            PackageManager pm = VigameLoader.mActivity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(VigameLoader.mActivity.getPackageName(), 0);
            if (TextUtils.isEmpty(APP_TITLE)) {
                APP_TITLE = pi.applicationInfo.loadLabel(pm).toString();
            }
            if (TextUtils.isEmpty(APP_DESC)) {
                APP_DESC = pi.versionName;
            }
            app_title.setText(APP_TITLE);
            app_desc.setText(APP_DESC);
            Drawable drawable = pi.applicationInfo.loadIcon(pm);
            app_icon.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders ad data with its picture. The countdown starts before the data is checked, so null
     * or invalid data still ends in a close after 5000 ms. That close is reported as failed
     * because isLoaded stays false.
     */
    final void openByData(INativeAdData mINativeAdData , Bitmap bitmap)
    {
        Log.i(TAG,"openByData ----  ");

        // Data has arrived, so the load deadline no longer applies.
        if(countDownTimerForLoad != null) {
            countDownTimerForLoad.cancel();
        }
        createTimer( 5000);
        countDownTimer.start();

        final INativeAdData data=mINativeAdData;
        if(data != null && data.isAdValid()) {
            final ImageView pic=(ImageView) splash_container.findViewById(R.id.img_pic);
            final TextView desc=(TextView) splash_container.findViewById(R.id.tv_desc);
            final TextView title=(TextView) splash_container.findViewById(R.id.tv_title);
            LinearLayout ll_contanier=(LinearLayout) splash_container.findViewById(R.id.ll_contanier);
            LinearLayout rl_pic=(LinearLayout) splash_container.findViewById(R.id.rl_pic);
            // Only data with at least one icon file is drawn; the bitmap shown is the one passed
            // in, which the loading path downloaded from the first icon file's URL.
            if (data.getIconFiles()!=null&&data.getIconFiles().size()>0) {
                Log.d(TAG, "mINativeAdData.getIconFiles().get(0).size() > 0");
                INativeAdFile iconFile = data.getIconFiles().get(0);
                Log.i(TAG, "onLoaded Bitmap----  ");
                isLoaded = true;
                pic.setImageBitmap(bitmap);
                desc.setText(data.getDesc() == null ? "" : data.getDesc());
                title.setText(data.getTitle() == null ? "" : data.getTitle());
                // Tells the SDK the ad is on screen in the container view.
                data.onAdShow(splash_container);
                if( mADParam != null) {
                    mADParam.openSuccess();
                }
                ADManager.getInstance().onADTJ( mADParam, 1, 1);
            } else {
                Log.d(TAG, "mINativeAdData.getIconFiles().get(0).size() == 0");
            }

            // The click handler is installed for any valid data, even when nothing was drawn.
            splash_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.onAdClick(v);
                    if( mADParam != null) {
                        mADParam.onClicked();
                    }
                    ADManager.getInstance().onADTJ( mADParam, 2, 1);

                    // When the ad was drawn, isLoaded is true, so this close reports no failed
                    // open.
                    closeAD();
                }
            });
        }
    }

    /**
     * Starts an asynchronous load; results arrive on AdListener, which works on this instance's
     * fields.
     */
    public void showAd(Activity activity, String id) {
        mAdListener = new AdListener();
        mNativeAd = new NativeAd(activity,id, mAdListener);
        mNativeAd.loadAd();
        Log.d(TAG, "SplashActivity showAd");
    }

    /**
     * SDK callbacks: each failure records statistics and closes, while a usable success downloads
     * the first icon picture before rendering.
     */
    public class AdListener implements INativeAdListener {

        @Override
        public void onAdSuccess(final List list) {
            Log.i(TAG,"OPPONativeAgent-loadSplash-onAdSuccess");
            // A null or empty list counts as a failed load.
            if (list == null || list.size() <= 0) {
                ADManager.getInstance().onADTJ(mADParam, 0, 0);
                closeAD();
                return;
            }

            INativeAdData mINativeAdData = (INativeAdData)list.get( 0);

            if (mINativeAdData!=null&&mINativeAdData.isAdValid()) {
                if (mINativeAdData.getIconFiles()!=null&&mINativeAdData.getIconFiles().size()>0) {
                    INativeAdFile iconFile = mINativeAdData.getIconFiles().get(0);

                    NormalLoadPictrue normalLoadPictrue = new NormalLoadPictrue(VigameLoader.mActivity);
                    // The download is asynchronous and its callbacks decide the outcome, so the
                    // method returns below without closing.
                    normalLoadPictrue.getPicture( iconFile.getUrl(), new NormalLoadPictrue.PicLoadListener() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            // A picture that arrives after the splash has closed is dropped.
                            if (mNativeAd == null) {
                                return;
                            }
                            // The loading path built the layout invisible; it is shown only now
                            // that the picture is ready.
                            mRootView.setVisibility(View.VISIBLE);
                            openByData( (INativeAdData)list.get(0) , bitmap);
                        }
                        @Override
                        public void onFail() {
                            // A failed download closes the splash unless closeAD has already run.
                            if (mNativeAd != null) {
                                closeAD();
                            }
                        }
                    } );
                    return;
                }
            }

            // Reached when the first item is null or invalid, or has no icon files.
            ADManager.getInstance().onADTJ(mADParam, 0, 0);
            closeAD();
        }

        @Override
        public void onAdFailed(NativeAdError nativeAdError) {
            Log.i(TAG,"OPPONativeAgent-loadSplash-onAdFailed" + nativeAdError.toString());
            ADManager.getInstance().onADTJ(mADParam, 0, 0);
            closeAD();
        }

        @Override
        public void onAdError(NativeAdError nativeAdError, INativeAdData iNativeAdData) {
            Log.i(TAG,"OPPONativeAgent-loadSplash-onAdError" + nativeAdError.toString()+"---"+iNativeAdData.toString());
            ADManager.getInstance().onADTJ(mADParam, 0, 0);
            closeAD();
        }
    }
}
