/*
 * Loads OPPO native advance ads into an inflated text-and-image container and shows a ready one
 * inside a single shared dialog as an interstitial. loadIntersitial takes the current activity,
 * inflates a new container, builds the dialog once, and starts an SDK load. On success it fills
 * the texts, binds the click button, then loads the large image and the optional logo, and only
 * then caches the container by the ad param's id and marks the load successful. openIntersitial
 * looks up that id, puts the container into the dialog's root layout, records it as showing and
 * shows the dialog. Dismissing the dialog marks the param closed and drops its cache entry, so
 * each id must be loaded again before it can be opened again.
 */
package com.brilavan.oppo.ADAgents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.oppo.R;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.norneVio.utils.NormalLoadPictrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * OPPO原生广告代理类，主要用作分辨率2:1场景的插屏广告使用
 */
public class OPPOAdvanceAgent {
    public static final String AGENTNAME = "OPPOAdvance";
    public static final String TAG = "OPPOAdvanceAgent";
    String mAppid = "";
    /** The activity the host has in front, taken at each load. */
    private Activity mActivity;
    /**
     * Holds only the most recent loader, since each loadIntersitial call replaces it.
     */
    private NativeAdvanceAd mNativeAdvanceAd;
    /**
     * Keyed by ADParam id. An entry is added only after the ad's images are ready, and it is
     * removed when the dialog showing it is dismissed.
     */
    HashMap<Integer, NativeAdvanceContainer> mNativeAdvanceContainerMap = new HashMap<>();
    /**
     * Content view of the dialog. It holds at most one container, because openIntersitial clears
     * it before adding one and dismissing the dialog clears it too.
     */
    FrameLayout rootLayout;
    /**
     * Built on the first load and reused for every later ad.
     */
    Dialog plaqueDialog;
    /**
     * Param of the ad now in the dialog, or null. The dismiss listener uses it to report the close
     * and drop the cache entry.
     */
    ADParam mShowingADParam;

    /**
     * Splash ads are not handled here, so the call does nothing.
     */
    public void loadSplash(ADParam adParam) {

    }

    /**
     * Reports its result only through adParam's status and onADTJ, from SDK and image callbacks
     * that run after this method returns.
     */
    public void loadIntersitial(final ADParam adParam) {
        mActivity = SDKManager.getInstance().getCurrentActivity();
        Log.i(TAG, "loadIntersitial,adParam.getId()= " + adParam.getId());
        // A new container is inflated for every load, so ads loaded under different ids each keep
        // their own views.
        final NativeAdvanceContainer container = (NativeAdvanceContainer) mActivity.getLayoutInflater().inflate(R.layout.native_advance_text_img_640_320, null);
        // The dialog is bound to the activity that is current on the first load and is never
        // rebuilt.
        if(plaqueDialog == null){
            rootLayout = new FrameLayout(mActivity);
            plaqueDialog = new Dialog(mActivity, R.style.NativeExpressDialog);
            // Touches outside are ignored, so the close icon wired up at load time is the
            // on-screen way to close the ad.
            plaqueDialog.setCanceledOnTouchOutside(false);
            plaqueDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Detaching the container here frees rootLayout for the next ad. Removing the
                    // map entry means the same id cannot be reopened without a new load.
                    rootLayout.removeAllViews();
                    if(mShowingADParam != null){
                        Log.i(TAG, "onDismiss,mShowingADParam.getId()= " + mShowingADParam.getId());
                        mShowingADParam.setStatusClosed();
                        mNativeAdvanceContainerMap.remove(mShowingADParam.getId());
                    }
                    mShowingADParam = null;
                }
            });

            Window window = plaqueDialog.getWindow();

            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.native_border_white);
                window.setContentView(rootLayout);
                WindowManager.LayoutParams windowParams = window.getAttributes();
                if(windowParams != null) {
                    // In portrait the dialog takes 95% of the screen width. For example, 1080 px
                    // gives (int)(1026.0) = 1026 px. In landscape both sides wrap the content.
                    if(ConfigVigame.getInstance().getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                        windowParams.width = (int)(getScreenWidth(mActivity) * 0.95);
                        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    }else{
                        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    }
                    windowParams.gravity = Gravity.CENTER;
                }
                window.setAttributes(windowParams);
            }
        }

        // adParam.getCode() is passed to the SDK as the placement to load.
        mNativeAdvanceAd = new NativeAdvanceAd(mActivity, adParam.getCode(), new INativeAdvanceLoadListener() {
            @Override
            public void onAdSuccess(List<INativeAdvanceData> list) {
                // Only the first ad in the returned list is used.
                if (list != null && list.size() > 0) {
                    final INativeAdvanceData iNativeAdData = list.get(0);
                    Log.i(TAG, "加载原生advance广告成功，进行大图和logo加载");

                    // Null or invalid data is reported with the (0,0) pair that every load failure
                    // here uses.
                    if (iNativeAdData == null || !iNativeAdData.isAdValid()) {
                        Log.e(TAG, "iNativeAdData=null or iNativeAdData.isAdValid()=false, setStatusLoadFail");
                        ADManager.getInstance().onADTJ(adParam, 0, 0);
                        adParam.setStatusLoadFail();
                        return;
                    }

                    ((TextView) container.findViewById(R.id.title_tv))
                            .setText(iNativeAdData.getTitle() != null ? iNativeAdData.getTitle() : "");
                    ((TextView) container.findViewById(R.id.desc_tv))
                            .setText(iNativeAdData.getDesc() != null ? iNativeAdData.getDesc() : "");
                    ((TextView) container.findViewById(R.id.click_bn))
                            .setText(iNativeAdData.getClickBnText() != null ? iNativeAdData.getClickBnText() : "");
                    // Dismissing from here triggers the dismiss listener, which does all the
                    // cleanup.
                    container.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.i(TAG, "onClick close");
                            plaqueDialog.dismiss();
                        }
                    });

                    // Only the click button is passed as a click view, together with the
                    // container, through bindToView.
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(container.findViewById(R.id.click_bn));
                    iNativeAdData.bindToView(mActivity, container, clickViews);
                    // A click forwards to adParam and reports the (2,1) pair. An SDK error after
                    // binding is reported as an open failure.
                    iNativeAdData.setInteractListener(new INativeAdvanceInteractListener() {
                        @Override
                        public void onClick() {
                            Log.i(TAG, "原生advance广告点击");
                            adParam.onClicked();
                            ADManager.getInstance().onADTJ(adParam, 2, 1);
                        }

                        @Override
                        public void onShow() {
                            Log.i(TAG, "原生advance广告展示");
                        }

                        @Override
                        public void onError(int code, String msg) {
                            Log.i(TAG, "原生advance广告出错，ret:" + code + ",msg:" + msg);
                            adParam.openFail();
                            ADManager.getInstance().onADTJ(adParam, 0, 0);
                        }
                    });

                    // Success is reported only after the large image and, if there is one, the
                    // logo have both loaded. A missing large image or a failure of either image
                    // reports a load failure.
                    if (iNativeAdData.getImgFiles() != null && iNativeAdData.getImgFiles().size() > 0) {
                        // Only the first image file is shown.
                        INativeAdFile imgFile = iNativeAdData.getImgFiles().get(0);
                        NormalLoadPictrue loadPictrue = new NormalLoadPictrue();
                        loadPictrue.getPicture(imgFile.getUrl(), new NormalLoadPictrue.PicLoadListener() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                Log.i(TAG, "加载原生advance大图成功");
                                ((ImageView) container.findViewById(R.id.img_iv))
                                        .setImageBitmap(bitmap);

                                // The logo is optional. Without one, success follows the large
                                // image directly.
                                if (iNativeAdData.getLogoFile() != null) {
                                    NormalLoadPictrue logoLoadPictrue = new NormalLoadPictrue();
                                    logoLoadPictrue.getPicture(iNativeAdData.getLogoFile().getUrl(), new NormalLoadPictrue.PicLoadListener() {
                                        @Override
                                        public void onLoaded(Bitmap bitmap) {
                                            Log.i(TAG, "加载原生advance Logo标签成功,setStatusLoadSuccess");
                                            ((ImageView) container.findViewById(R.id.logo_iv))
                                                    .setImageBitmap(bitmap);
                                            // Caching happens only here and at the no-logo branch,
                                            // so openIntersitial finds a container only for ids
                                            // whose status became load success.
                                            mNativeAdvanceContainerMap.put(adParam.getId(),container);
                                            ADManager.getInstance().onADTJ(adParam, 0, 1);
                                            adParam.setStatusLoadSuccess();
                                        }

                                        @Override
                                        public void onFail() {
                                            Log.i(TAG, "加载原生advance Logo标签失败,setStatusLoadFail");
                                            ADManager.getInstance().onADTJ(adParam, 0, 0);
                                            adParam.setStatusLoadFail();
                                        }
                                    });
                                } else {
                                    Log.i(TAG, "无logo图，不需加载,setStatusLoadSuccess");
                                    // Same success steps as after a logo load, taken when there is
                                    // no logo.
                                    mNativeAdvanceContainerMap.put(adParam.getId(),container);
                                    ADManager.getInstance().onADTJ(adParam, 0, 1);
                                    adParam.setStatusLoadSuccess();
                                }
                            }

                            @Override
                            public void onFail() {
                                // A failed large image fails the whole ad, and the container is
                                // never cached.
                                Log.i(TAG, "加载原生advance大图失败,setStatusLoadFail");

                                ADManager.getInstance().onADTJ(adParam, 0, 0);
                                adParam.setStatusLoadFail();
                            }
                        });
                    } else {
                        // An ad with no image files is treated as a load failure.
                        Log.i(TAG, "无原生advance大图,setStatusLoadFail");
                        ADManager.getInstance().onADTJ(adParam, 0, 0);
                        adParam.setStatusLoadFail();
                    }
                }

            }

            @Override
            public void onAdFailed(int errorCode, String msg) {
                // The SDK could not deliver an ad, so the load is reported failed.
                Log.i(TAG, "加载原生advance广告失败,错误码：" + errorCode + ",msg:" + msg);
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                adParam.setStatusLoadFail();
            }
        });

        // Only starts the request. Success or failure arrives later through the listener above.
        mNativeAdvanceAd.loadAd();
    }

    /**
     * Only logs. The ad is actually closed by dismissing the dialog.
     */
    public void closeIntersitial(ADParam adParam) {
        Log.i(TAG, "closeIntersitial");
    }

    /**
     * Tells the SDK manager to exit, passing the application context.
     */
    public void onDestroy() {
        MobAdManager.getInstance().exit(SDKManager.getInstance().getApplication());
    }

    /**
     * Banner calls are accepted but have no effect in this agent.
     */
    public void loadBanner(ADParam adParam) {
    }

    public void openBanner(ADParam adParam) {
    }

    public void closeBanner(ADParam adParam) {

    }



    /**
     * Splash opening has no effect in this agent.
     */
    public void openSplash(ADParam adParam) {

    }

    /**
     * Opens only an ad whose container was cached by a successful load for the same id. Otherwise
     * it reports an open failure at once.
     */
    public void openIntersitial(ADParam adParam) {
        Log.i(TAG, "openIntersitial adParam.getId:" + adParam.getId());
        final NativeAdvanceContainer container = mNativeAdvanceContainerMap.get(adParam.getId());
        if(container != null) {
            // Removes any container left from an earlier ad, so only this one is shown.
            if(rootLayout.getChildCount() > 0){
                rootLayout.removeAllViews();
            }
            rootLayout.addView(container);
            // Set before show so the dismiss listener can report the close for this param.
            mShowingADParam = adParam;
            plaqueDialog.show();
            // The (1,1) pair marks a successful show and is sent before openSuccess.
            ADManager.getInstance().onADTJ(adParam,1,1);
            adParam.openSuccess();
        }else{
            adParam.openFail();
            ADManager.getInstance().onADTJ(adParam,0,0);
        }
    }

    //获取宽度
    public static int getScreenWidth(Context context) {
        // Returns the default display's width in pixels. It sizes the portrait dialog.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    //获取高度
    public static int getScreenHeight(Context context) {
        // Same lookup as getScreenWidth, but returns heightPixels.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static int dpToPx(float dp) {
        // Uses the system display density. For example, 10 dp at density 2.75 gives 27.5, which
        // rounds to 28 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
