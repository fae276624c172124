/*
 * Runs four native ad slots (splash, interstitial, banner and message) on top of the SDK's
 * NativeAd loader and a NativeDialogView, and reports each outcome both to the ADParam and through
 * ADManager.onADTJ. Splash and message ads are fetched in a load call. Their data, picture or view
 * is parked in HashMaps keyed by ADParam id, then taken out and removed in the matching open call.
 * An interstitial keeps its loaded dialog in a map until the dialog's close callback removes it.
 * The banner instead fetches at open time, draws into a full-screen FrameLayout added once to the
 * activity, and is taken down 30 seconds later by a Runnable posted to a Handler. Fields such as
 * mActivity, bannerADParam and canOpenbanner are overwritten on each call, so later calls replace
 * what earlier ones set.
 */
package com.brilavan.oppo.ADAgents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.oppo.R;
import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.norneVio.OPPONativeAD.NativeDialogView;
import com.norneVio.utils.NormalLoadPictrue;

import java.util.HashMap;
import java.util.List;

/**
 * Ad agent for OPPO native ads, covering splash, interstitial, banner and message slots. Ads are
 * kept in maps keyed by ADParam id between load and open. onADTJ is called with (0, 1) on load
 * success, (0, 0) on failure, (1, 1) on show and (2, 1) on click. Each call takes the activity the
 * host has in front at that time.
 */
public class OPPONativeAgent {
    public static final String AGENTNAME = "OPPONative";
    public static final String TAG = "OPPONativeAgent";
    /**
     * Passed as the app id argument to each NativeDialogView that loadIntersitial builds; nothing
     * in this class reassigns it.
     */
    private String mAppid="finish";
    /**
     * Set by loadMsg and read only there, to build the NativeAd and to key msgADMap.
     */
    private ADParam msgParam;
    /**
     * Refreshed from SDKManager at the start of each load call and of openBanner. Listeners read
     * this field when they fire, not when they were created, so a later call can change which
     * activity they inflate into.
     */
    private Activity mActivity;
    /** Shows the loaded splashes; one splash at a time. */
    private final OPPONativeSplash nativeSplash = new OPPONativeSplash();
    /** The param whose splash loadNativeAD is to show as soon as it has loaded. */
    private ADParam nativeADParam;

    /**
     * Loads a native ad and shows it as the splash, over the current activity, once it has loaded.
     */
    public void loadNativeAD(ADParam adParam) {
        // Recorded before the request so that onLoaded can compare by reference. A plain
        // loadSplash with another param object therefore loads without opening.
        nativeADParam = adParam;
        loadSplash(adParam);
    }

    /** True while a native splash is on screen. */
    public boolean isSplashOpen() {
        return nativeSplash.isApOpened();
    }

    /**
     * Fetches a native ad and keeps only the first entry, and only if it is valid and has at least
     * one icon file. It then downloads that icon as a bitmap. Load success is counted, and the
     * data and bitmap are stored, only once the picture has arrived, because openSplash needs
     * both.
     */
    public void loadSplash(final ADParam adParam) {
        mActivity = SDKManager.getInstance().getCurrentActivity();
        Log.i(TAG, "loadSplash");
        INativeAdListener listener=new INativeAdListener() {
            @Override
            public void onAdSuccess(List<INativeAdData> list) {
                // A null or empty list counts as a load failure, the same as an SDK error.
                if (list == null || list.size() <= 0) {
                    Log.i(TAG, "loadSplash:onAdFailed");
                    adParam.setStatusLoadFail();
                    ADManager.getInstance().onADTJ(adParam, 0, 0);
                } else {
                    final INativeAdData adData = list.get(0);
                    // The ad is rejected if it is null, marked invalid, or has no icon file, since
                    // the splash needs the first icon's picture.
                    if (adData == null || !adData.isAdValid() || adData.getIconFiles() == null || adData.getIconFiles().size() <= 0) {
                        Log.i(TAG, "loadSplash:onAdFailed");
                        adParam.setStatusLoadFail();
                        ADManager.getInstance().onADTJ(adParam, 0, 0);
                    } else {
                        INativeAdFile iNativeAdFile = adData.getIconFiles().get(0);
                        NormalLoadPictrue normalLoadPictrue=new NormalLoadPictrue(mActivity);
                        normalLoadPictrue.getPicture(iNativeAdFile.getUrl(), new NormalLoadPictrue.PicLoadListener() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                Log.i(TAG, "loadSplash:onAdSuccess");
                                // Success is reported only after the download, so an ad whose data
                                // arrived but whose picture failed counts as a failed load in
                                // onFail below.
                                ADManager.getInstance().onADTJ(adParam, 0, 1);
                                adParam.setStatusLoadSuccess();
                                // Put in both maps under the same id. A second load for an id not
                                // yet opened replaces the earlier data and bitmap.
                                mSplashAdMap.put(adParam.getId(), adData);
                                mSplashAdPicMap.put(adParam.getId(), bitmap);
                                // nativeADParam is cleared before opening, so each loadNativeAD
                                // call opens its splash only once.
                                if (adParam == nativeADParam) {
                                    nativeADParam = null;
                                    // A null container is passed; nativeSplash.showAd decides how
                                    // to place the ad without one.
                                    openSplash(adParam, null);
                                }
                            }

                            @Override
                            public void onFail() {
                                Log.i(TAG, "loadSplash:loadFail");
                                adParam.setStatusLoadFail();
                                ADManager.getInstance().onADTJ(adParam, 0, 0);
                            }
                        });
                    }
                }
            }
            @Override
            public void onAdFailed(NativeAdError nativeAdError) {
                Log.i(TAG, "loadSplash:onAdFailed");
                adParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);
            }

            @Override
            public void onAdError(NativeAdError nativeAdError, INativeAdData iNativeAdData) {
                Log.i(TAG, "loadSplash:onAdError");
                adParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);
            }
        };
        // A new NativeAd is built on every call and not kept. loadAd starts the request, and
        // results arrive only through the listener above.
        NativeAd nativeAd=new NativeAd(mActivity, adParam.getCode(), listener);
        nativeAd.loadAd();
    }

    /**
     * Looks up the stored ad data by id and wraps it in an OppoAdData built on the activity in
     * front now. The data, picture, title and description are handed to nativeSplash. Both map
     * entries are then removed, so each load can be opened once; a second open without a reload
     * fails.
     */
    public void openSplash(ADParam adParam, ADContainer container) {
        Log.i(TAG, "openSplash");
        if ((mSplashAdMap == null) || (mSplashAdMap.get(adParam.getId()) == null))
        {
            adParam.openFail();
            return;
        } else
        {
            INativeAdData data = mSplashAdMap.get(adParam.getId());
            OppoAdData oppoAdData = new OppoAdData(SDKManager.getInstance().getCurrentActivity(), adParam);
            oppoAdData.setiNativeAdData(data);
            // The bitmap comes from the picture map, which loadSplash fills in the same step as
            // the data map, so it is present whenever the data is.
            oppoAdData.setImage(mSplashAdPicMap.get(adParam.getId()));
            oppoAdData.setTitle(data.getTitle());
            oppoAdData.setDesc(data.getDesc());
            nativeSplash.showAd(oppoAdData, container);
            // Removed only after showAd, so the show reads the entries before they go.
            mSplashAdMap.remove(adParam.getId());
            mSplashAdPicMap.remove(adParam.getId());
        }
    }

    /**
     * Builds a NativeDialogView from mAppid and the param's code, then loads it in process. The
     * DialogADListener stores the view on load, reports show and click counts, and removes the
     * view again when the dialog closes.
     */
    public void loadIntersitial(ADParam adParam) {
        mActivity = SDKManager.getInstance().getCurrentActivity();
        Log.i(TAG, "loadIntersitial adParam.getId:"+adParam.getId());
        final String posId = adParam.getCode();
        NativeDialogView nativeDialogView = new NativeDialogView(mActivity, mAppid, posId);
        nativeDialogView.loadInProcess(new NativeDialogView.DialogADListener() {
            @Override
            public void onADLoaded(NativeDialogView nativeDialogAdView) {
                Log.i(TAG, "NativeIntersitial:onADLoaded");
                ADManager.getInstance().onADTJ(adParam, 0, 1);
                adParam.setStatusLoadSuccess();
                // Stores the view built above; openIntersitial and closeIntersitial look it up by
                // the same id.
                mIntersitialAdMap.put(adParam.getId(), nativeDialogView);
            }

            @Override
            public void onADError(NativeDialogView nativeDialogAdView, int errorCode, String errorMsg) {
                Log.i(TAG, String.format("NativeIntersitial onADError, error code: %d, error msg: %s", errorCode, errorMsg));
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                adParam.setStatusLoadFail();
            }

            @Override
            public void onADPresent(NativeDialogView nativeDialogAdView) {
                Log.i(TAG, "NativeIntersitial:onADPresent");
                // Only the show count is reported here; the param's opened status and openSuccess
                // are set in openIntersitial.
                ADManager.getInstance().onADTJ(adParam, 1, 1);
            }

            @Override
            public void onADClosed(NativeDialogView nativeDialogAdView) {
                Log.i(TAG, "NativeIntersitial:onADClosed");
                adParam.setStatusClosed();
                // Dropping the entry on close makes a later open fail until the interstitial is
                // loaded again.
                mIntersitialAdMap.remove(adParam.getId());
            }

            @Override
            public void onADClicked(NativeDialogView nativeDialogAdView) {
                Log.i(TAG, "NativeIntersitial:onADClicked");
                ADManager.getInstance().onADTJ(adParam, 2, 1);
                adParam.onClicked();
            }
        });
    }

    /**
     * Open success is reported as soon as showAD returns, without waiting for onADPresent. A
     * missing entry, whether never loaded, failed or already closed, gives openFail.
     */
    public void openIntersitial(ADParam adParam) {
        Log.i(TAG, "openIntersitial adParam.getId:"+adParam.getId());
        NativeDialogView nativeDialogView = mIntersitialAdMap.get(adParam.getId());
        if (nativeDialogView != null) {
            nativeDialogView.showAD();
            adParam.setStatusOpened();
            adParam.openSuccess();
        } else {
            adParam.openFail();
        }
    }

    /**
     * Asks the dialog to cancel. The map entry is not touched here; only the onADClosed callback
     * removes it.
     */
    public void closeIntersitial(ADParam adParam) {
        NativeDialogView nativeDialogView = mIntersitialAdMap.get(adParam.getId());
        if (nativeDialogView != null) {
            nativeDialogView.cancleAD();
        }
    }
    /**
     * Gate for the banner's picture callbacks. openBanner sets it true and closeBanner sets it
     * false, so a picture that arrives after a close is not attached.
     */
    boolean canOpenbanner;
    /**
     * Sends no ad request. It only makes sure the banner container exists and marks the load as a
     * success at once; the real fetch happens in openBanner. The container is added to whichever
     * activity is in front at the first call and is reused after that.
     */
    public void loadBanner(final ADParam adParam) {
        mActivity = SDKManager.getInstance().getCurrentActivity();

        if (bannerContainer == null) {
            bannerContainer = new FrameLayout(mActivity);
            mActivity.addContentView(bannerContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        Log.i(TAG, "Native Banner---adParamId=" + adParam.getId());

        adParam.setStatusLoadSuccess();
    }

    /**
     * Latest banner param from openBanner. The auto-close runnable reads it when it fires.
     */
    ADParam bannerADParam;

    /**
     * Sets the gate, schedules the auto-close, and requests one native ad. Its layout depends on
     * the param's x, y, width and height values: with none of them set it builds a bottom strip,
     * otherwise a positioned custom view.
     */
    public void openBanner(final ADParam bannerADParam, ADContainer container) {
        mActivity = SDKManager.getInstance().getCurrentActivity();
        canOpenbanner = true;
        this.bannerADParam = bannerADParam;
        // Posted before the request, so the 30 000 ms count starts now. A second openBanner posts
        // again without removing the first post.
        handler.postDelayed(runnable, 30000);
        Log.i(TAG, "openBanner");
        INativeAdListener listener = new INativeAdListener() {
            @Override
            public void onAdSuccess(List<INativeAdData> list) {
                Log.i(TAG, "native banner onAdSuccess");
                if (list == null || list.size() <= 0) {
                    Log.e(TAG, "native banner Not ad");
                    ADManager.getInstance().onADTJ(bannerADParam, 0, 0);
                    bannerADParam.openFail();
                    return;
                }
                final INativeAdData data = list.get(0);
                if (data == null || !data.isAdValid()) {
                    Log.e(TAG, "native banner Ad is not valid.");
                    ADManager.getInstance().onADTJ(bannerADParam, 0, 0);
                    bannerADParam.openFail();
                    return;
                }
                // The load is counted as a success before any picture is fetched. A failed
                // download later adds a (0, 0) report for the same ad.
                ADManager.getInstance().onADTJ(bannerADParam, 0, 1);
                final RelativeLayout bannerView;
                final FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                String width=bannerADParam.getValue("width");
                int widthInt=-1;
                // An empty value means unset and keeps -1, which equals LayoutParams.MATCH_PARENT.
                // For example "" gives MATCH_PARENT and "600" gives 600 px. A non-numeric value
                // throws NumberFormatException inside this callback.
                if (width.length()>0)
                {
                    widthInt=Integer.parseInt(width);

                }
                params.width=widthInt;
                String height=bannerADParam.getValue("height");
                int heightInt=-1;
                if (height.length()>0)
                {
                    heightInt=Integer.parseInt(height);

                }
                params.height=heightInt;

                String x=bannerADParam.getValue("x");

                int Int_x=-1;
                if (x.length()>0){

                    Int_x=Integer.parseInt(x);
                }
                String y=bannerADParam.getValue("y");

                int Int_y=-1;
                if (y.length()>0){

                    Int_y=Integer.parseInt(y);
                }
                // x and y become the left and top margins, and the right and bottom margins are
                // -1. An unset x or y therefore gives a margin of -1 px.
                params.setMargins(Int_x,Int_y,-1,-1);
                Log.i(TAG,"x="+Int_x+"  y="+Int_y+" with="+params.width+" height="+params.height);
                // The strip is used only when all four values are unset. It takes the display
                // width in pixels and a 50 dp height, and sits bottom-centred. For example, at
                // density 2.0, dip2px(50) gives 100 px.
                if (Int_x==-1&&Int_y==-1&&widthInt==-1&&heightInt==-1){
                    params.width =mActivity.getWindowManager().getDefaultDisplay().getWidth();
                    params.height = dip2px(50);
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER;
                    bannerView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.native_banner_tradition, null, false);
                    final ImageView icon_iv = bannerView.findViewById(R.id.icon_iv);
                    final AQuery bannerAQuery = new AQuery(bannerView);
                    // If there is no icon file, nothing is fetched, so neither openSuccess nor
                    // openFail is called on this path.
                    if(data.getIconFiles() != null && data.getIconFiles().size() > 0) {
                        INativeAdFile iNativeAdFile = data.getIconFiles().get(0);
                        Log.i(TAG, "icon_iv_url:" + iNativeAdFile.getUrl());
                        NormalLoadPictrue normalLoadPictrue = new NormalLoadPictrue();
                        normalLoadPictrue.getPicture(iNativeAdFile.getUrl(), new NormalLoadPictrue.PicLoadListener() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                Log.e(TAG,"native banner,NormalLoadPictrue onLoaded");
                                icon_iv.setImageBitmap(bitmap);
                                // Checked after the download, because closeBanner may have run
                                // while the picture was loading. In that case the banner is
                                // reported as a failed open and not attached.
                                if(bannerContainer==null||!canOpenbanner){
                                    ADManager.getInstance().onADTJ(bannerADParam, 0, 0);
                                    bannerADParam.openFail();
                                } else {
                                    bannerAQuery.id(R.id.title_tv).text(data.getTitle() != null?data.getTitle():"");
                                    bannerAQuery.id(R.id.desc_tv).text(data.getDesc() != null?data.getDesc():"");
                                    Log.i(TAG, "bannerContainer addview");
                                    // Clearing first keeps at most one banner in the container.
                                    bannerContainer.removeAllViews();
                                    bannerContainer.addView(bannerView, params);
                                    ADManager.getInstance().onADTJ(bannerADParam, 1, 1);
                                    bannerADParam.openSuccess();
                                }
                                // Called after either branch, so the SDK is told of the view
                                // whether or not it was attached.
                                data.onAdShow(bannerView);
                            }

                            @Override
                            public void onFail() {
                                Log.e(TAG,"native banner,NormalLoadPictrue onfail");
                                ADManager.getInstance().onADTJ(bannerADParam, 0, 0);
                                bannerADParam.openFail();
                            }
                        });
                    }
                }else{
                    // Positioned custom layout. It takes the first image file for img_big, or
                    // falls back to the first icon file in the same view when there is no image
                    // file.
                    bannerView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.native_banner_yuans,  null, false);
                    final ImageView img_big = bannerView.findViewById(R.id.img_big);
                    final AQuery bannerAQuery = new AQuery(bannerView);
                    if(data.getImgFiles() != null && data.getImgFiles().size() >0) {
                        INativeAdFile iNativeAdFile = data.getImgFiles().get(0);
                        Log.i(TAG, "img_url:" + iNativeAdFile.getUrl());
                        NormalLoadPictrue normalLoadPictrue = new NormalLoadPictrue();
                        normalLoadPictrue.getPicture(iNativeAdFile.getUrl(), new NormalLoadPictrue.PicLoadListener() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                Log.e(TAG,"native banner,NormalLoadPictrue onLoaded");
                                img_big.setImageBitmap(bitmap);
                                if(bannerContainer==null||!canOpenbanner){
                                    ADManager.getInstance().onADTJ(bannerADParam, 0, 0);
                                    bannerADParam.openFail();
                                } else {
                                    bannerAQuery.id(R.id.title_tv).text(data.getTitle() != null?data.getTitle():"");
                                    bannerAQuery.id(R.id.desc_tv).text(data.getDesc() != null?data.getDesc():"");
                                    Log.i(TAG, "bannerContainer addview");
                                    bannerContainer.removeAllViews();
                                    bannerContainer.addView(bannerView, params);
                                    ADManager.getInstance().onADTJ(bannerADParam, 1, 1);
                                    bannerADParam.openSuccess();
                                }
                                data.onAdShow(bannerView);
                            }

                            @Override
                            public void onFail() {
                                Log.e(TAG,"native banner,NormalLoadPictrue onfail");
                                ADManager.getInstance().onADTJ(bannerADParam, 0, 0);
                                // On this path the param's load status is also set to failed, in
                                // addition to openFail.
                                bannerADParam.setStatusLoadFail();
                                bannerADParam.openFail();
                            }
                        });
                    } else {
                        // No image file, so the first icon, if any, is loaded into the big image
                        // view instead.
                        Log.i(TAG,"iNativeAdFile==null");
                        if(data.getIconFiles() != null && data.getIconFiles().size() > 0) {
                            INativeAdFile iNativeAdFile = data.getIconFiles().get(0);
                            Log.i(TAG, "icon_url:" + iNativeAdFile.getUrl());
                            NormalLoadPictrue normalLoadPictrue = new NormalLoadPictrue();
                            normalLoadPictrue.getPicture(iNativeAdFile.getUrl(), new NormalLoadPictrue.PicLoadListener() {
                                @Override
                                public void onLoaded(Bitmap bitmap) {
                                    Log.e(TAG,"native banner,NormalLoadPictrue onLoaded");
                                    img_big.setImageBitmap(bitmap);
                                    if(bannerContainer==null||!canOpenbanner){
                                        ADManager.getInstance().onADTJ(bannerADParam, 0, 0);
                                        bannerADParam.openFail();
                                    } else {
                                        bannerAQuery.id(R.id.title_tv).text(data.getTitle() != null?data.getTitle():"");
                                        bannerAQuery.id(R.id.desc_tv).text(data.getDesc() != null?data.getDesc():"");
                                        Log.i(TAG, "bannerContainer addview");
                                        bannerContainer.removeAllViews();
                                        bannerContainer.addView(bannerView, params);
                                        ADManager.getInstance().onADTJ(bannerADParam, 1, 1);
                                        bannerADParam.openSuccess();
                                    }
                                    data.onAdShow(bannerView);
                                }

                                @Override
                                public void onFail() {
                                    Log.e(TAG,"native banner,NormalLoadPictrue onfail");
                                    ADManager.getInstance().onADTJ(bannerADParam, 0, 0);
                                    bannerADParam.openFail();
                                }
                            });
                        }

                    }
                }
                // The close button only empties the container. The posted auto-close and
                // canOpenbanner are left as they are.
                ImageView close_iv = bannerView.findViewById(R.id.close);
                close_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG,"Click to close banner");
                        bannerContainer.removeAllViews();
                    }
                });
                // A tap goes to the SDK's onAdClick first, then to the param, then to the click
                // count (2, 1).
                bannerView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "native banner onClick");
                        data.onAdClick(view);
                        bannerADParam.onClicked();
                        ADManager.getInstance().onADTJ(bannerADParam, 2, 1);
                    }
                });
                return;
            }

            @Override
            public void onAdFailed(NativeAdError nativeAdError) {
                Log.e(TAG, "native banner-onAdFailed,errorCOde=" + nativeAdError.getCode() + ", msg=" + nativeAdError.getMsg());
                ADManager.getInstance().onADTJ(bannerADParam, 0, 0);
                bannerADParam.openFail();
            }

            @Override
            public void onAdError(NativeAdError nativeAdError, INativeAdData iNativeAdData) {
                Log.e(TAG, "native banner-onAdFailed,onAdError=" + nativeAdError.getCode() + ", msg=" + nativeAdError.getMsg());
                ADManager.getInstance().onADTJ(bannerADParam, 0, 0);
                bannerADParam.openFail();
            }
        };
        // As with the splash, the NativeAd is not kept, so onDestroy does not release it.
        NativeAd nativeAd = new NativeAd(mActivity, bannerADParam.getCode(), listener);
        nativeAd.loadAd();

    }

    /**
     * isClose is the host's close flag; the banner is taken down either way.
     */
    public void closeBanner(boolean isClose, ADParam adParam) {
        Log.i(TAG,"closeBanner");
        // Relies on loadBanner having created bannerContainer; without it this throws
        // NullPointerException.
        bannerContainer.removeAllViews();
        // Cancels the pending auto-close so it cannot fire after this close. Clearing the gate
        // makes pictures still downloading report a failed open instead of attaching.
        handler.removeCallbacks(runnable);
        canOpenbanner = false;
    }

    /**
     * Interstitial views by param id, from onADLoaded until onADClosed.
     */
    HashMap<Integer, NativeDialogView> mIntersitialAdMap = new HashMap<>();
    /**
     * Splash data and bitmaps, filled together in loadSplash and emptied together in openSplash.
     */
    HashMap<Integer, INativeAdData> mSplashAdMap=new HashMap<>();
    HashMap<Integer, Bitmap> mSplashAdPicMap=new HashMap<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this agent, and
     * the auto-close runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler();
    // Removes the banner once the display time has run out
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            // bannerADParam is the one set by the openBanner that posted this runnable, or by a
            // later one. The runnable does not reset canOpenbanner.
            Log.i(TAG, "close Banner---adParamId=" + bannerADParam.getId());
            ADManager.getInstance().onADTJ(bannerADParam, 0, 0);
            bannerContainer.removeAllViews();
        }
    };

    /**
     * Adds the message container once, then requests a native ad. The listener inflates the view,
     * fills in the title and description, and stores the view and ad data for openMsg. The picture
     * is downloaded into that same view afterwards, and only its arrival marks the load as a
     * success. The NativeAd is kept in msgADMap so that a close or onDestroy can release it.
     */
    public void loadMsg(final ADParam adParam) {
        mActivity = SDKManager.getInstance().getCurrentActivity();
        msgParam = adParam;
        Log.i(TAG, "load msg");
        if (msgContainer == null) {
            msgContainer = new FrameLayout(mActivity);
            mActivity.addContentView(msgContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        INativeAdListener listener = new INativeAdListener() {
            @Override
            public void onAdSuccess(List<INativeAdData> list) {
                Log.i(TAG, "native Msg onAdSuccess");
                // An empty list sets the failed status but sends no onADTJ report, unlike the
                // invalid-ad case below.
                if (list == null || list.size() <= 0) {
                    adParam.setStatusLoadFail();
                    Log.e(TAG, "native Msg Not ad");
                    return;
                }
                final INativeAdData data = list.get(0);
                if (data == null || !data.isAdValid()) {
                    Log.e(TAG, "native Msg Ad is not valid.");
                    adParam.setStatusLoadFail();
                    ADManager.getInstance().onADTJ(adParam, 0, 0);
                    return;
                }
                final RelativeLayout msgView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.native_banner_yuans, null, false);
                    final AQuery msgAQuery = new AQuery(msgView);
                    String img_url=null;
                    // Picture choice: the first image file with a non-null URL, else the first
                    // icon with one, else the load fails.
                    if (data.getImgFiles() != null && data.getImgFiles().size() > 0 && data.getImgFiles().get(0).getUrl() != null) {
                        img_url = data.getImgFiles().get(0).getUrl();
                    }else if (data.getIconFiles() != null && data.getIconFiles().size() > 0 && data.getIconFiles().get(0).getUrl() != null) {
                        img_url = data.getIconFiles().get(0).getUrl();
                    }else {
                        adParam.setStatusLoadFail();
                        ADManager.getInstance().onADTJ(adParam, 0, 0);
                        return;
                    }

                    // URLs of three characters or fewer are not fetched. Then neither load success
                    // nor failure is set, but the view and data are still stored below.
                    if(img_url.length()>3) {
                        Log.i(TAG, "Msg img_url:" + img_url);
                        NormalLoadPictrue normalLoadPictrue = new NormalLoadPictrue();
                        normalLoadPictrue.getPicture(img_url, new NormalLoadPictrue.PicLoadListener() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                Log.i(TAG, "Msg 大图加载成功");
                                adParam.setStatusLoadSuccess();
                                ADManager.getInstance().onADTJ(adParam, 0, 1);
                                // The bitmap goes into the stored view object, so a message
                                // already opened shows the picture once it arrives.
                                msgAQuery.id(R.id.img_big).image(bitmap);
                            }
                            @Override
                            public void onFail() {
                                Log.i(TAG, "Native Msg 大图失败");
                                adParam.setStatusLoadFail();
                                ADManager.getInstance().onADTJ(adParam, 0, 0);
                            }
                        });
                    }
                ImageView close_iv = msgView.findViewById(R.id.close);
                // Mirrors closeMsg. It empties the container, and releases the NativeAd only if
                // openMsg has marked this id as opened.
                close_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "Msg Click to close");
                        msgContainer.removeAllViews();

                        try {
                            // The null check avoids unboxing a missing Boolean. openMsg is the
                            // only writer of this map and only writes true, so an id once opened
                            // stays marked.
                            if (openMsgMap.get(adParam.getId()) != null && openMsgMap.get(adParam.getId())) {
                                Log.i(TAG, "native Msg destroy nativeAd");
                                NativeAd nativeAd = msgADMap.get(adParam.getId());
                                if (nativeAd != null) {
                                    nativeAd.destroyAd();
                                }
                                msgADMap.remove(adParam.getId());
                            }
                        }catch (Exception exception){

                            exception.printStackTrace();
                        }
                        adParam.setStatusClosed();

                    }
                });
                msgAQuery.id(R.id.title_tv).text(data.getTitle() != null?data.getTitle():"");
                Log.i(TAG,"tiitle="+data.getTitle());
                msgAQuery.id(R.id.desc_tv).text(data.getDesc() != null?data.getDesc():"");
                // Stored for openMsg. A second load for an id not yet opened replaces the earlier
                // view and data.
                msgViewMap.put(adParam.getId(), msgView);
                msgAdDataMap.put(adParam.getId(), data);
                // The show is reported at load time, before the view has been attached to the
                // container.
                data.onAdShow(msgView);
            }
            @Override
            public void onAdFailed(NativeAdError nativeAdError) {
                Log.e(TAG, "native Msg-onAdFailed,errorCOde=" + nativeAdError.getCode() + ", msg=" + nativeAdError.getMsg());
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                adParam.setStatusLoadFail();
            }

            @Override
            public void onAdError(NativeAdError nativeAdError, INativeAdData iNativeAdData) {
                Log.e(TAG, "native Msg-onAdFailed,onAdError=" + nativeAdError.getCode() + ", msg=" + nativeAdError.getMsg());
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                adParam.setStatusLoadFail();
            }
        };
        // The request uses msgParam, which equals adParam here. A later loadMsg for the same id
        // replaces this map entry.
        NativeAd nativeAd = new NativeAd(mActivity, msgParam.getCode(), listener);
        nativeAd.loadAd();
        msgADMap.put(msgParam.getId(),nativeAd);
    }

    /**
     * Marks the id as opened and builds layout params from x, y, width and height as openBanner
     * does, with no bottom-strip default. It takes the stored view and data out of their maps,
     * attaches the view, wires the click, and reports the show.
     */
    public void openMsg(final ADParam adParam, ADContainer container) {
        Log.i(TAG, "open MsgAD");
        // Marked before any check, so even a failed open makes a later close release this id's
        // NativeAd.
        openMsgMap.put(adParam.getId(), true);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        String width=adParam.getValue("width");
        int widthInt=-1;
        if (width.length()>0)
        {
            widthInt=Integer.parseInt(width);

        }
        params.width=widthInt;
        String height=adParam.getValue("height");
        int heightInt=-1;
        if (height.length()>0)
        {
            heightInt=Integer.parseInt(height);

        }
        params.height=heightInt;

        String x=adParam.getValue("x");
        int Int_x=-1;
        if (x.length()>0){
            Int_x=Integer.parseInt(x);
        }
        String y=adParam.getValue("y");
        int Int_y=-1;
        if (y.length()>0){
            Int_y=Integer.parseInt(y);
        }
        params.setMargins(Int_x,Int_y,-1,-1);
        Log.i(TAG,"x="+Int_x+"  y="+Int_y+" with="+params.width+" height="+params.height);
        RelativeLayout msgView =msgViewMap.get(adParam.getId());
        // Removing the view makes each loaded message openable once.
        msgViewMap.remove(adParam.getId());
        // If the container or the view is missing, nothing is attached and no failure is raised
        // here.
        if (msgContainer!=null&& msgView!=null) {
            msgContainer.removeAllViews();
            msgContainer.addView(msgView, params);
        }
        INativeAdData iNativeAdData = msgAdDataMap.get(adParam.getId());
        msgAdDataMap.remove(adParam.getId());
        // With no stored data, the open fails.
        if (iNativeAdData==null){
            adParam.openFail();
            return;
        }
        msgView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Log.i(TAG, "native banner onClick");
                iNativeAdData.onAdClick(view);
                adParam.onClicked();
                ADManager.getInstance().onADTJ(adParam, 2, 1);
            }
        });
        // Show count and openSuccess come only after the data check, so an open without stored
        // data reports only openFail.
        ADManager.getInstance().onADTJ(adParam, 1, 1);
        adParam.openSuccess();
    }

    /**
     * isClose is the host's close flag; the message is taken down either way.
     */
    public void closeMsg(boolean isClose, ADParam adParam) {
        Log.i(TAG, "native Msg close");
        // Relies on loadMsg having created msgContainer.
        msgContainer.removeAllViews();
        try {
            // Only ids marked by openMsg are released here. A message loaded but never opened
            // keeps its NativeAd until onDestroy.
            if (openMsgMap.get(adParam.getId()) != null && openMsgMap.get(adParam.getId())) {
                Log.i(TAG, "native Msg destroy nativeAd");
                NativeAd nativeAd = msgADMap.get(adParam.getId());
                if (nativeAd != null) {
                    nativeAd.destroyAd();
                }
                msgADMap.remove(adParam.getId());
            }
        }catch (Exception exception){

            exception.printStackTrace();
        }
        adParam.setStatusClosed();
    }


    /**
     * Stops the banner's auto-close and releases the messages' native ads.
     */
    public void onDestroy() {
        handler.removeCallbacks(runnable);
        // Only message NativeAds are kept in a map, so these are the only ones released here.
        for (NativeAd nativeAd : msgADMap.values()) {
            nativeAd.destroyAd();
        }
        msgADMap.clear();
    }

    /**
     * Converts dp to px as dp times density, plus 0.5, truncated to int. For example, 50 at
     * density 2.75 gives 137.5 + 0.5 = 138. It needs mActivity to be set.
     */
    final int dip2px(float f) {
        return (int) ((f * mActivity.getResources().getDisplayMetrics().density) + 0.5f);
    }
    /**
     * Created once by loadBanner and reused. closeBanner, the close button and the auto-close all
     * empty it.
     */
    FrameLayout bannerContainer;

    /**
     * View inflated by loadMsg, waiting for openMsg to attach it.
     */
    HashMap<Integer, RelativeLayout> msgViewMap=new HashMap<>();
    /**
     * Ad data for the same ids; openMsg removes it together with the view.
     */
    HashMap<Integer, INativeAdData> msgAdDataMap=new HashMap<>();
    /**
     * NativeAd per message id, released by a close of an opened message or by onDestroy.
     */
    HashMap<Integer, NativeAd> msgADMap=new HashMap<>();
    HashMap<Integer, Boolean> openMsgMap=new HashMap<>();
    /**
     * Created once by loadMsg on the activity in front at that time; openMsg shows one message at
     * a time in it.
     */
    FrameLayout msgContainer;


}
