/*
 * Shows an OPPO native ad as a full-screen splash view and later tears it down. showAd inflates
 * the layout and fills it with the host app's name, version and icon, plus the ad's title,
 * description and picture. It then attaches the view to the given container or to the SDK's
 * "splash" layer, mutes the music stream and creates a countdown. The timer, both click listeners
 * and the image callbacks all end in closeAD, which undoes these steps. The ad data in oppoAdData
 * and the view in rootView are state shared across those callbacks, and a null rootView marks the
 * splash as already closed.
 */
package com.brilavan.oppo.ADAgents;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.heytap.msp.mobad.api.params.INativeAdData;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.img.PictureLoader;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.oppo.util.OppoUtil;

public class OPPONativeSplash {

    private TextView skipView;

    /**
     * Set to true by showAd, so the first tap on the ad area already counts as a click.
     */
    private boolean splash_containerClicked;
    /**
     * Reset to false by showAd, so the first tap on the skip label only sets this flag and the
     * second tap closes the splash.
     */
    private boolean skipViewClicked;
    private OppoAdData oppoAdData;
    private RelativeLayout rootView;

    private CountDownTimer countDownTimer;
    /**
     * Static, so every instance shares it: it is true from the end of showAd until closeAD runs.
     */
    public static boolean isApOpened = false;

    public OPPONativeSplash() {
    }

    public boolean isApOpened() {
        return isApOpened;
    }

    /**
     * Releases the native ad and stops the countdown, then reports the close: a splash track CLOSE
     * event for splash slots, or the closed status on the ADParam otherwise. Then it restores the
     * music volume saved by showAd and detaches the view. It reads oppoAdData, so it needs an
     * earlier showAd call.
     */
    public void closeAD() {

        if (oppoAdData.getNativeAd() != null) {
            oppoAdData.getNativeAd().destroyAd();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (oppoAdData.getADParam() != null) {
            if (oppoAdData.isSplash()) {
                ADParam.splashTrack("oppo", ADParam.EVENTStatus.CLOSE, oppoAdData.getADParam().getCode());
            } else {
                oppoAdData.getADParam().setStatusClosed();
            }

        }
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);
        }
        UIConmentUtil.removeView(rootView);
        // Clearing rootView makes any image callback that arrives later return without touching
        // the removed views.
        rootView = null;
        isApOpened = false;
    }

    /**
     * Kept so closeAD can restore the music stream; currentVol holds the level read in showAd
     * before muting.
     */
    public AudioManager mAudioManager;
    private int currentVol = 0;

    // 广告自定义处理
    public boolean showAd(OppoAdData adData, ADContainer aDContainer) {
        // Native ad data comes from getiNativeAdData when it is set, else from casting getData();
        // if that yields nothing, showAd returns false before any view is built.
        INativeAdData ad;
        if (adData.getiNativeAdData() != null) {
            ad = adData.getiNativeAdData();
        } else {
            ad = (INativeAdData) adData.getData();
        }
        if (adData == null || ad == null) {
            return false;
        }
        // Tap state is reset for each showing: the skip label needs two taps, while the ad area
        // acts on its first tap.
        skipViewClicked = false;
        splash_containerClicked = true;
        oppoAdData = adData;
        // Without a container, the view is built on the SDK's current activity and later added to
        // the SDK's "splash" layer.
        Activity mainActivity = aDContainer != null ? aDContainer.getActivity() : SDKManager.getInstance().getCurrentActivity();
        rootView = (RelativeLayout) LayoutInflater.from(mainActivity).inflate(OppoUtil.getLayoutId(mainActivity, "oppo_activity_splash"), null);
        TextView textView = (TextView) rootView.findViewById(OppoUtil.getViewId(mainActivity, "app_title"));
        TextView app_desc = (TextView) rootView.findViewById(OppoUtil.getViewId(mainActivity, "app_desc"));
        ImageView app_icon = (ImageView) rootView.findViewById(OppoUtil.getViewId(mainActivity, "app_icon"));
        skipView = (TextView) rootView.findViewById(OppoUtil.getViewId(mainActivity, "skip_view"));
        ImageView img_pic = (ImageView) rootView.findViewById(OppoUtil.getViewId(mainActivity, "img_pic"));
        TextView tv_desc = (TextView) rootView.findViewById(OppoUtil.getViewId(mainActivity, "tv_desc"));
        TextView tv_title = (TextView) rootView.findViewById(OppoUtil.getViewId(mainActivity, "tv_title"));
        LinearLayout splash_container = (LinearLayout) rootView.findViewById(OppoUtil.getViewId(mainActivity, "splash_container"));
        // The header shows the host app's own label, version name and icon; if the package lookup
        // fails, the stack trace is printed and those views keep their layout defaults.
        try {
            // 获取应用的版本
            PackageManager packageManager = mainActivity.getPackageManager();

            PackageInfo packageInfo = packageManager.getPackageInfo(mainActivity.getPackageName(), 0);
            // 应用名称
            textView.setText(packageInfo.applicationInfo.loadLabel(packageManager));
            // 应用版本
            app_desc.setText(packageInfo.versionName);
            // 应用图标
            app_icon.setImageDrawable(packageInfo.applicationInfo.loadIcon(packageManager));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap only sets the flag; the second reports the showing as complete and
                // closes.
                if (!skipViewClicked) {
                    skipViewClicked = true;
                } else {
                    if (adData.getADParam() != null) {
                        if (adData.isSplash()) {
                            ADParam.splashTrack("oppo", ADParam.EVENTStatus.SHOW, adData.getADParam().getCode());
                        } else {
                            adData.getADParam().openSuccess();
                        }
                    }
                    closeAD();
                }
            }
        });

        tv_title.setText(TextUtils.isEmpty(adData.getTitle()) ? "" : adData.getTitle());
        tv_desc.setText(TextUtils.isEmpty(adData.getDesc()) ? "" : adData.getDesc());
        splash_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!splash_containerClicked) {
                    splash_containerClicked = true;
                } else {
                    // Forwards the click to the SDK, then reports both a click and a completed
                    // showing before closing.
                    ad.onAdClick(view);
                    if (adData.getADParam() != null) {
                        if (adData.isSplash()) {
                            ADParam.splashTrack("oppo", ADParam.EVENTStatus.CLICKED, adData.getADParam().getCode());
                            ADParam.splashTrack("oppo", ADParam.EVENTStatus.SHOW, adData.getADParam().getCode());
                        } else {
                            adData.getADParam().onClicked();
                            adData.getADParam().openSuccess();
                        }
                    }
                    closeAD();
                }
            }
        });
        // A container takes the view under the "natSplash" tag; otherwise the view fills the whole
        // "splash" layer.
        if (aDContainer != null) {
            aDContainer.addADView(rootView, "natSplash");
        } else {
            ViewGroup parentLayer = SDKManager.getInstance().getLayout("splash");
            parentLayer.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // The music volume is saved and set to 0 for the whole showing, and closeAD puts the saved
        // level back.
        mAudioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
        //获取当前音量
        currentVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        //将声音调到0
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        // Slots whose ADParam value "isSplash" equals "Splash" count down 8000 ms, and others 4000
        // ms. The timer is only created here and is started once a picture is shown.
        createTimer(isSplash(adData.getADParam()) ? 8000 : 4000);
        isApOpened = true;

        // A preloaded bitmap is shown at once; otherwise only the first URL in the image list is
        // loaded. With neither, no countdown starts and the splash stays until it is tapped.
        if (adData.getImage() != null) {
            img_pic.setImageBitmap(adData.getImage());
            adData.getADParam().onADShow();
            ad.onAdShow(rootView);
            countDownTimer.start();
        } else if (adData.getImageList() != null && adData.getImageList().size() > 0) {
            PictureLoader loader = new PictureLoader();
            String imgUrl = adData.getImageList().get(0);
            loader.getPictureBitmap(SDKManager.getInstance().getApplication(), imgUrl, new PictureLoader.PictureBitmapListener() {
                @Override
                public void onLoadSuccess(String s, Bitmap bitmap) {
                    // A picture that arrives after this splash was closed is dropped.
                    if (rootView == null || oppoAdData != adData) {
                        return;
                    }
                    // A bitmap is accepted only if it is non-null and wider than 0 pixels. The
                    // data-loaded and show reports for a loaded picture happen only here, before
                    // the countdown starts.
                    if (bitmap != null && bitmap.getWidth() > 0) {
                        img_pic.setImageBitmap(bitmap);
                        adData.getADParam().onDataLoaded();
                        adData.getADParam().onADShow();
                        ad.onAdShow(rootView);
                        countDownTimer.start();
                    } else {
                        if (adData.isSplash()) {
                            ADParam.splashTrack("oppo", ADParam.EVENTStatus.LOADFAIL, adData.getADParam().getCode());
                        } else {
                            adData.getADParam().openFail("", "splash load image failed");
                        }
                        closeAD();
                    }
                }

                @Override
                public void onLoadFail(String s, String s1) {
                    // Same guard as on the success path, so a failure for a splash that was
                    // already closed or replaced is ignored.
                    if (rootView == null || oppoAdData != adData) {
                        return;
                    }
                    if (adData.isSplash()) {
                        ADParam.splashTrack("oppo", ADParam.EVENTStatus.LOADFAIL, adData.getADParam().getCode());
                    } else {
                        adData.getADParam().openFail("", "splash load image failed");
                    }
                    closeAD();
                }
            });
        }
        LogUtil.d("OPPO_AD", "SplashActivity showAd");
        return true;
    }

    /**
     * Same test as OppoAdData.isSplash, but on the given ADParam, which must be non-null.
     */
    private boolean isSplash(ADParam adParam) {
        return TextUtils.equals(adParam.getValue("isSplash"), "Splash");
    }

    /**
     * 广告文字倒计时
     *
     * @param splash_ad_time
     */
    private void createTimer(long splash_ad_time) {
        // Cancelling the previous timer keeps an earlier showing from firing onFinish and closing
        // this one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(splash_ad_time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The label shows whole seconds left, rounded down, plus one: with 3400 ms left,
                // milS is 3 and the label reads 4s. From 5000 ms up the label is left unchanged,
                // so an 8000 ms timer shows no number for about its first three seconds.
                long milS = millisUntilFinished / 1000;
                if (skipView != null) {
                    if (milS < 5) {
                        skipView.setText("跳过" + (milS + 1) + "s");
                    }

                }
            }

            @Override
            public void onFinish() {
                // When the countdown runs out without a tap, the showing counts as complete before
                // closing.
                if (oppoAdData.isSplash()) {
                    ADParam.splashTrack("oppo", ADParam.EVENTStatus.SHOW, oppoAdData.getADParam().getCode());
                } else {
                    oppoAdData.getADParam().openSuccess();
                }
                closeAD();
            }
        };
    }
}
