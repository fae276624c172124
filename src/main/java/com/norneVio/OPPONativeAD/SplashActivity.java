/*
 * Runs a native ad splash as its own activity, configured from intent extras for the ad position,
 * the ad parameters and an optional app id. On create it fills the brand strip and requests an ad.
 * It also starts two timers at once: a five-second countdown shown on the skip label and a
 * two-second load deadline. A successful load downloads the picture at the first icon file's URL
 * and fills the layout, setting isLoaded. The timers, an ad click, load failures and the skip
 * label all end by finishing this activity and handing control to the main activity through
 * SplashManager.
 */
package com.norneVio.OPPONativeAD;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.ADParam;
import com.brilavan.oppo.ADAgents.OppoInit;
import com.brilavan.oppo.R;
import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.norneVio.SplashManager;
import com.norneVio.utils.NormalLoadPictrue;

import java.util.List;

public class SplashActivity extends Activity {
    private static final String TAG = "OppoNativeSplash";
    private String splashId = "";

    private TextView app_title;
    private TextView app_desc;
    private ImageView app_icon;
    /**
     * Set while an ad request is live; closeAD destroys it and sets it to null.
     */
    private NativeAd mNativeAd;
    private AdListener mAdListener;
    private CountDownTimer countDownTimer;
    private CountDownTimer countDownTimerForLoad;
    ViewGroup splash_container;

    private String appTitle = "";
    private String appDesc = "";
    /**
     * When true, coming back to this activity in onResume closes the splash.
     */
    boolean jumpActivity = false;
    ADParam mADParam = null;
    /**
     * Set true once the picture is drawn; while false, the load timer closes the splash and
     * closeAD reports a failed open.
     */
    boolean isLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d( TAG, "onCreate-------------");
        setContentView( R.layout.activity_splash);

        splash_container = (ViewGroup) findViewById(R.id.splash_container);
        app_title = (TextView) findViewById(R.id.app_title);
        app_desc = (TextView) findViewById(R.id.app_desc);
        app_icon = (ImageView) findViewById(R.id.app_icon);
        skipView = (TextView)findViewById(R.id.skip_view);
        // Skipping finishes directly: unlike closeAD, it neither destroys the ad nor reports a
        // failed open. It needs both timers to exist, which onCreate ensures before any click can
        // be handled.
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer.cancel();
                countDownTimerForLoad.cancel();
                finish();
                SplashManager.getInstance().onEnterMainActivity( SplashActivity.this);
            }
        });

        // showAd below uses this ad position id, so it has to be read first.
        splashId = getIntent().getStringExtra("code");
        mADParam = (ADParam)getIntent().getSerializableExtra( "adparam");

        String appid = getIntent().getStringExtra("appid");
        if(appid != null && appid.length() > 0) {
            // SDK initialization is requested only when an app id is passed; its success callback
            // does nothing, and loading does not wait for it.
            OppoInit.getInstance().init(appid, this, new OppoInit.InitListener() {
                @Override
                public void onSuccess() {
                }
            });
        }

        initSdk();
        showAd(this);

        // The countdown runs from creation, so the five seconds include loading time rather than
        // starting when the ad appears.
        createTimer( 5000);
        countDownTimer.start();

        // Worked case: if the picture is not drawn within 2000 ms, the splash closes then; if it
        // is, the countdown still ends it 5000 ms after creation.
        createTimerForLoad(2000);
        countDownTimerForLoad.start();
    }

    private void createTimer( long  timer )
    {
        if(countDownTimer != null)
        {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer( timer , 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds, rounded: 2400 ms left shows 2s, and 2500 ms shows 3s.
                SplashActivity.this.skipView.setText("跳过(" + Math.round( millisUntilFinished*0.001f) + "s" + ")");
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
                if( !isLoaded ) {
                    closeAD();
                }
            }
        };
    }

    /**
     * Shared exit: destroys the ad and stops both timers so neither fires again. It then reports a
     * failed open if nothing was drawn, finishes, and moves on to the main activity.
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

       if( mADParam != null && !isLoaded ) {
           mADParam.openFail();
       }

        finish();
        SplashManager.getInstance().onEnterMainActivity( SplashActivity.this);
    }

    /**
     * Fills the brand strip with the app's label, version name and icon; the cached title and
     * description are only loaded while empty.
     */
    private void initSdk() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            if (TextUtils.isEmpty(appTitle)) {
                appTitle = pi.applicationInfo.loadLabel(pm).toString();
            }
            if (TextUtils.isEmpty(appDesc)) {
                appDesc = pi.versionName;
            }
            app_title.setText(appTitle);
            app_desc.setText(appDesc);
            Drawable drawable = pi.applicationInfo.loadIcon(pm);
            app_icon.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    TextView skipView;

    @Override
    protected void onResume() {
        super.onResume();
        // With jumpActivity set, any return to the foreground closes the splash.
        if(jumpActivity){
            closeAD();
        }
    }

    /**
     * Loads the ad for splashId asynchronously; results arrive on AdListener.
     */
    public void showAd(Activity activity) {
        mAdListener = new AdListener();
        mNativeAd = new NativeAd(activity,splashId, mAdListener);
        mNativeAd.loadAd();
        Log.d(TAG, "SplashActivity showAd");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home key events are consumed so the back key cannot dismiss the splash; other
        // keys keep their default handling.
        if(keyCode== KeyEvent.KEYCODE_BACK||keyCode== KeyEvent.KEYCODE_HOME) {

            return true;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * SDK callbacks: a non-empty list with valid data starts a picture download, and failures
     * close at once. A success with nothing showable closes nothing itself and leaves that to the
     * load timer.
     */
    class AdListener implements INativeAdListener {

        @Override
        public void onAdSuccess(List<INativeAdData> list) {
            Log.i(TAG,"OPPONativeAgent-loadSplash-onAdSuccess");
            if (list != null && list.size() > 0) {
                final ImageView pic=(ImageView) splash_container.findViewById(R.id.img_pic);
                final TextView desc=(TextView) splash_container.findViewById(R.id.tv_desc);
                final TextView title=(TextView) splash_container.findViewById(R.id.tv_title);
                LinearLayout ll_contanier=(LinearLayout) splash_container.findViewById(R.id.ll_contanier);
                LinearLayout rl_pic=(LinearLayout) splash_container.findViewById(R.id.rl_pic);

                final INativeAdData data=list.get( 0);
                if (data!=null&&data.isAdValid()) {
                    if (data.getIconFiles()!=null&&data.getIconFiles().size()>0) {
                        Log.d(TAG, "mINativeAdData.getIconFiles().get(0).size() > 0");
                        INativeAdFile iconFile = data.getIconFiles().get(0);

                        // The download is asynchronous; the activity shows only the brand strip
                        // until onLoaded runs.
                        NormalLoadPictrue normalLoadPictrue = new NormalLoadPictrue(SplashActivity.this);
                        normalLoadPictrue.getPicture(iconFile.getUrl(), new NormalLoadPictrue.PicLoadListener(){
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                Log.i(TAG, "onLoaded Bitmap----  ");
                                // A picture that arrives after the splash has closed is dropped.
                                if (isFinishing()) {
                                    return;
                                }

                                // Setting isLoaded keeps the load timer from closing and keeps
                                // closeAD from reporting failure.
                                isLoaded = true;
                                pic.setImageBitmap(bitmap);
                                desc.setText(data.getDesc() == null ? "" : data.getDesc());
                                title.setText(data.getTitle() == null ? "" : data.getTitle());
                                data.onAdShow(splash_container);
                                if( mADParam != null) {
                                    mADParam.openSuccess();
                                }
                                ADManager.getInstance().onADTJ( mADParam, 1, 1);
                            }
                            // A failed download does nothing here; since isLoaded stays false, the
                            // load timer then closes the splash.
                            @Override
                            public void onFail() {

                            }
                        } );

                    } else {
                        Log.d(TAG, "mINativeAdData.getIconFiles().get(0).size() == 0");
                    }
                    // The click handler is set for any valid data, drawn or not; a click notifies
                    // the SDK, records the click and statistics, then closes.
                    splash_container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            data.onAdClick(v);
                            if( mADParam != null) {
                                mADParam.onClicked();
                            }
                            ADManager.getInstance().onADTJ( mADParam, 2, 1);

                            closeAD();
                        }
                    });
                }
            }
        }

        @Override
        public void onAdFailed(NativeAdError nativeAdError) {
            Log.i(TAG,"OPPONativeAgent-loadSplash-onAdFailed" + nativeAdError.toString());
            // Load failures record statistics and close at once rather than waiting for the load
            // timer.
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
