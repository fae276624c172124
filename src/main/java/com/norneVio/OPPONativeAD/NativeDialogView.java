/*
 * Loads one native ad through the ad SDK and shows it as a modal dialog sized to the shorter
 * screen side. loadInProcess starts the request. The inner AdListener takes the first returned ad
 * and builds either a big-image layout or an icon layout into the shared rootContanier. Each
 * layout fetches its picture and reports onADLoaded or onADError through the DialogADListener. The
 * caller then calls showAD, which puts rootContanier into a new Dialog and reports the impression
 * to the SDK. The close button calls cancleAD, which notifies the listener, empties the root and
 * drops the ad data.
 */
package com.norneVio.OPPONativeAD;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavan.oppo.R;
import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.norneVio.utils.NormalLoadPictrue;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Holds one ad at a time in mINativeAdData; every view hangs off rootContanier, which is created
 * once in the constructor and filled only after an ad arrives.
 */
public class NativeDialogView {

    /**
     * Root view handed to the Dialog; both layouts add their children here, and cancleAD empties
     * it.
     */
    private FrameLayout rootContanier;
    private LinearLayout headContainer;
    private TextView title;
    private AutoAdjustSizeTextView description;

    private Context mContext;
    private Dialog mDialog;
    private NativeAd mNativeAd;
    /**
     * Set true once the main picture of either layout has loaded, in the same callback that
     * reports onADLoaded.
     */
    private boolean mIsReady = false;
    DialogADListener mListener = null;
    private String mCode;
    /**
     * First ad from the latest successful load; showAD dereferences it and cancleAD sets it back
     * to null, which is why the click handlers check it first.
     */
    INativeAdData mINativeAdData;
    /**
     * Dialog side length in pixels: 80% of the shorter screen side, set once in the constructor.
     */
    int width = 0;
    /**
     * Close-button scale factor; the constructor computes it by integer division by 350, so it
     * only takes whole values, such as 3.0 for a 1080-pixel side.
     */
    private float scaleX = 0;
    private float scaleY = 0;
    ImageView mWebImgView;
    private ImageView mCloseImgView;

    Activity mActivity;

    /**
     * The context must be an Activity, since it is cast here and later used for runOnUiThread and
     * window metrics. Example for a 1080x2340 portrait screen: width = 1080/10*8 = 864, and scaleX
     * = scaleY = 1080/350 = 3.
     */
    public NativeDialogView(Context context, String appId, String posID) {
        mContext = context;
        mActivity = (Activity)context;
        mCode = posID;
        int screenHeight = getScreenHeight(mContext);
        int screenWidth = getScreenWidth(mContext);
        if (screenWidth < screenHeight) {
            width = screenWidth / 10 * 8;
            scaleX = screenWidth / 350;
        } else {
            width = screenHeight / 10 * 8;
            scaleX = screenHeight / 350;
        }
        scaleY = scaleX;



        // The root exists before any ad arrives, so showAD and cancleAD always have a view to work
        // on; its background comes from a color selector resource.
        rootContanier = new FrameLayout(mContext);
        rootContanier.setBackgroundResource(R.color.color_selector);
    }


    /**
     * Builds the icon-only layout, used when the ad has icon files but no big images. The inflated
     * layout is a square of 0.8*width, e.g. 691 px for width 864, and its picture view is
     * 0.3*width, or 259 px. Title and description are filled only after the icon loads. Unless the
     * ad is still valid, only the click listener is added.
     */
    private void addIconView() {

        Log.d("OPPONativeAgent","NativeDialogView addView");

        double conScale = 0.8;
        RelativeLayout contanier = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.resource_common_dialog, null);
        FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams((int) (width * conScale), (int) (width * conScale));
        rootContanier.addView(contanier, ll);

        ImageView vImgPic = contanier.findViewById(R.id.img_pic);
        TextView vTVDesc = contanier.findViewById(R.id.tv_desc);
        TextView vTVTitle = contanier.findViewById(R.id.tv_title);

        // Resizes the inflated picture view in place, overriding the size the layout resource gave
        // it.
        ViewGroup.LayoutParams imgPicParams = vImgPic.getLayoutParams();
        imgPicParams.width = (int) (width * 0.3);
        imgPicParams.height = (int) (width * 0.3);
        vImgPic.setLayoutParams(imgPicParams);

        //添加监听 点击事件
        contanier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mINativeAdData != null)
                    mINativeAdData.onAdClick(v);
                if (mListener != null)
                    mListener.onADClicked(NativeDialogView.this);
            }
        });

        if(mINativeAdData!=null&&mINativeAdData.isAdValid()){

            //处理ICON 加载 显示
            if (mINativeAdData.getIconFiles()!=null&&mINativeAdData.getIconFiles().size()>0) {
                Log.d("OPPONativeAgent","mINativeAdData.getIconFiles().get(0).size() > 0");

                INativeAdFile fil = mINativeAdData.getIconFiles().get(0);
                NormalLoadPictrue nom1 = new NormalLoadPictrue();
                // Loads only the first icon. Success fills the texts, marks the view ready and
                // reports onADLoaded; failure reports onADError with code 0.
                nom1.getPicture(fil.getUrl(), new NormalLoadPictrue.PicLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bmp) {
                        vImgPic.setImageBitmap(bmp);
                        if (mINativeAdData != null) {
                            vTVTitle.setText(mINativeAdData.getTitle());
                            vTVDesc.setText(mINativeAdData.getDesc());
                        }
                        mIsReady = true;
                        if (mListener != null)
                            mListener.onADLoaded(NativeDialogView.this);
                    }

                    @Override
                    public void onFail() {
                        if (mListener != null)
                            mListener.onADError(NativeDialogView.this, 0, "icon load failed");
                    }
                });

            } else {
                // Without an icon the close button is still added, but this layout fires no load
                // callback.
                Log.d("OPPONativeAgent","mINativeAdData.getIconFiles().get(0).size() == 0");
            }

            //关闭按钮
            ImageView closeBut = new ImageView(mContext);
            mCloseImgView = closeBut;

            // The close button sits in the top-right corner of the inflated RelativeLayout.
            RelativeLayout.LayoutParams cvlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            cvlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            cvlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            closeBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancleAD();
                }
            });

            // The close image is read from the app's assets; if opening or decoding fails, the
            // button is still added but shows no image.
            AssetManager am = mContext.getResources().getAssets();
            Bitmap bitmap = null ;
            try {
                InputStream is = am.open("bnclose.png");
                bitmap = BitmapFactory.decodeStream(is) ;
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                DisplayMetrics dm = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                Matrix matrix = new Matrix() ;
                // Scaled to 90% of scaleX, e.g. 2.7 times the asset size for scaleX 3, a little
                // smaller than in the big-image layout.
                matrix.postScale((float) (scaleX*0.9), (float) (scaleY*0.9)) ;

                Bitmap b1 = Bitmap.createBitmap(bitmap,0,0,  bitmap.getWidth(), bitmap.getHeight(),matrix, true) ;

                closeBut.setImageBitmap(b1);
            }
            contanier.addView(closeBut,cvlp);

        }

    }

    /**
     * Builds the big-image layout: a vertical column of width pixels, centred in the root, with a
     * header row (icon plus title and description) above the full-width picture. The ad badge and
     * close button are overlaid on the root frame itself, not on the column.
     */
    private void addBigImageView() {

        FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        ll.gravity = Gravity.CENTER;
        LinearLayout oppLL = new LinearLayout(mContext);
        oppLL.setOrientation(LinearLayout.VERTICAL);
        oppLL.setGravity(Gravity.CENTER);
        rootContanier.addView(oppLL, ll);
        Log.i("OPPONativeAgent", "0");

        //子View 头layout 容器初始化
        LinearLayout.LayoutParams headLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width / 9 * 2);
        headLP.gravity = Gravity.CENTER_VERTICAL;
        headLP.setMargins(0, 0, 0, dpToPx(1));
        headContainer = new LinearLayout(mContext);
        headContainer.setLayoutParams(headLP);
        headContainer.setOrientation(LinearLayout.HORIZONTAL);
        headContainer.setGravity(Gravity.CENTER_VERTICAL);
        headContainer.setPadding(0, 0, dpToPx(8), 0);
        Log.i("OPPONativeAgent", "1");

        //icon 尺寸初始化
        RoundImageView icon = new RoundImageView(mContext);
        FrameLayout.LayoutParams iconLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        iconLP.gravity = Gravity.CENTER_VERTICAL;
        icon.setLayoutParams(iconLP);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        icon.setScaleX(0.85f);
        icon.setScaleY(0.85f);
        headContainer.addView(icon);
        //icon 数据加载&显示
        new Thread(new Runnable() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        //加入三方自行加载图片
                        if (mINativeAdData != null
                                && mINativeAdData.getIconFiles() != null
                                && mINativeAdData.getIconFiles().size() > 0
                                && mINativeAdData.getIconFiles().get(0).getUrl() != null) {

                            NormalLoadPictrue nom = new NormalLoadPictrue();
                            nom.getPicture(mINativeAdData.getIconFiles().get(0).getUrl(), new NormalLoadPictrue.PicLoadListener() {
                                @Override
                                public void onLoaded(Bitmap bmp) {
                                    // An empty or zero-sized bitmap leaves the icon blank; a
                                    // failed load sets it to GONE, so it takes no header space.
                                    if (bmp != null && bmp.getHeight() > 0 && bmp.getWidth() > 0) {
                                        icon.setImageBitmap(bmp);
                                    }
                                    Log.i("OPPONativeAgent", "4");
                                }

                                @Override
                                public void onFail() {
                                    Log.i("OPPONativeAgent", "5");
                                    icon.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                });
            }
        }).start();

        Log.i("OPPONativeAgent", "6");

        //名称描述子View 容器初始化
        LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        titleLP.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout nd = new LinearLayout(mContext);
        nd.setLayoutParams(titleLP);
        nd.setOrientation(LinearLayout.VERTICAL);
        nd.setGravity(Gravity.CENTER);
        nd.setPadding(dpToPx(8), 0, dpToPx(8), 0);
        Log.i("OPPONativeAgent", "7");

        //名称 尺寸 初始化
        if (mINativeAdData != null) {
            if (mINativeAdData.getTitle() != null) {
                Log.i("OPPONativeAgent", "8");
                title = new TextView(mContext);
                LinearLayout.LayoutParams titLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                titLp.gravity = Gravity.CENTER_VERTICAL;
                title.setLayoutParams(titLp);
                title.setGravity(Gravity.CENTER_VERTICAL);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                // getTextSize returns pixels, so this enlarges the default size by 4 px, not 4 sp.
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize() + 4);
                title.setTextColor(mContext.getResources().getColor(R.color.oppo_plaque_tittle_color));
                title.setSingleLine();
                title.setText(mINativeAdData.getTitle());
                nd.addView(title);
            }
        }

        //描述 尺寸 初始化
        if (mINativeAdData != null) {
            if (mINativeAdData.getDesc() != null) {
                description = new AutoAdjustSizeTextView(mContext);
                LinearLayout.LayoutParams desLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                desLp.gravity = Gravity.CENTER;
                description.setLayoutParams(desLp);
                description.setGravity(Gravity.CENTER_VERTICAL);
                description.setTypeface(Typeface.SANS_SERIF);
                description.setSingleLine();
                description.setTextColor(Color.BLACK);
                description.setText(mINativeAdData.getDesc());
                nd.addView(description);
            }
        }

        headContainer.addView(nd);
        oppLL.addView(headContainer);

        //大图 尺寸初始化
        mWebImgView = new ImageView(mContext);
        ViewGroup.LayoutParams bigLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,   ViewGroup.LayoutParams.WRAP_CONTENT);
        mWebImgView.setLayoutParams(bigLp);
        mWebImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        oppLL.addView(mWebImgView);

        //大图 加载&显示
        if(mINativeAdData!=null&&mINativeAdData.isAdValid()){

            if(mINativeAdData.getImgFiles()!=null&&mINativeAdData.getImgFiles().size()>0){
                Log.d("OPPONativeAgent","mINativeAdData.getImgFiles().get(0).size() > 0");

                INativeAdFile fil = mINativeAdData.getImgFiles().get(0);
                NormalLoadPictrue nom1 = new NormalLoadPictrue();
                // Only the first big image is loaded; in this layout it is this callback, not the
                // icon one, that reports onADLoaded and sets mIsReady.
                nom1.getPicture(fil.getUrl(), new NormalLoadPictrue.PicLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bmp) {
                        mWebImgView.setImageBitmap(bmp);
                        mIsReady = true;
                        if (mListener != null)
                            mListener.onADLoaded(NativeDialogView.this);
                    }

                    @Override
                    public void onFail() {
                        if (mListener != null)
                            mListener.onADError(NativeDialogView.this, 0, "image load failed");
                    }
                });
            } else {
                Log.d("OPPONativeAgent","mINativeAdData.getImgFiles().get(0).size() == 0");
                mListener.onADError(this,0,"大图不存在");
            }

            //添加监听 广告内容点击事件
            rootContanier.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mINativeAdData != null)
                        mINativeAdData.onAdClick(v);
                    if (mListener != null)
                        mListener.onADClicked(NativeDialogView.this);
                }
            });

            //广告 文字 标示 初始化
            FrameLayout.LayoutParams llFrame = new FrameLayout.LayoutParams(dpToPx(25),dpToPx(13));
            llFrame.gravity = Gravity.BOTTOM|Gravity.LEFT;
            ImageView adView = new ImageView(mContext);
            adView.setImageResource(mContext.getResources().getIdentifier("bg_guang_gao_vigame", "drawable",
                    mContext.getPackageName()));
            adView.setScaleType(ImageView.ScaleType.FIT_XY);
            adView.setLayoutParams(llFrame);
            rootContanier.addView(adView,llFrame);

            //关闭按钮
            ImageView closeBut = new ImageView(mContext);
            mCloseImgView = closeBut;

            FrameLayout.LayoutParams cvlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Top-right of the root frame; it is drawn over the picture because it is added after
            // the column.
            cvlp.gravity = Gravity.RIGHT|Gravity.TOP;

            closeBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancleAD();
                }
            });

            AssetManager am = mContext.getResources().getAssets();
            Bitmap bitmap = null ;
            try {
                InputStream is = am.open("bnclose.png");
                bitmap = BitmapFactory.decodeStream(is) ;
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                DisplayMetrics dm = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                Matrix matrix = new Matrix() ;
                // Uses the full scaleX, e.g. 3 times the asset size, where the icon layout uses
                // 90% of it.
                matrix.postScale(scaleX, scaleY) ;
                Bitmap b1 = Bitmap.createBitmap(bitmap,0,0,  bitmap.getWidth(), bitmap.getHeight(),matrix, true) ;

                closeBut.setImageBitmap(b1);
            }

            rootContanier.addView(closeBut, cvlp);

        }
    }

    /**
     * Each call starts a new request and replaces the listener and NativeAd; results arrive in
     * AdListener, which builds the views into rootContanier.
     */
    public void loadInProcess(DialogADListener listener){
        mListener = listener;
        mNativeAd = new NativeAd(mActivity, mCode, new AdListener());
        mNativeAd.loadAd();

        Log.d("OPPONativeAgent","NativeDialogView loadInProcess");

    }


    /**
     * Must follow a successful load and precede cancleAD, because it reports the impression
     * through mINativeAdData. Touches outside the dialog do not close it.
     */
    public void showAD(){
        mDialog = new Dialog(mContext, R.style.NativeExpressDialog);
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(R.drawable.native_border);
        }
        mDialog.setContentView(rootContanier);
        mDialog.show();
        // Reports the impression only after the dialog is shown, passing the root as the ad's
        // view.
        mINativeAdData.onAdShow(rootContanier);
        if(mListener!=null)
            mListener.onADPresent(this);
    }


    /**
     * The listener hears onADClosed before the views are removed and the dialog cancelled.
     * Clearing mINativeAdData afterwards makes any later clicks skip the SDK call, and a new load
     * is needed before showAD.
     */
    public void cancleAD(){
        if(mListener!=null)
            mListener.onADClosed(this);
        rootContanier.removeAllViews();
        if(mDialog!=null)
            mDialog.cancel();
        mINativeAdData = null;
    }


    /**
     * Uses the system density rather than the context's, rounding to the nearest pixel; e.g. 8 dp
     * becomes 24 px at density 3.0.
     */
    private static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Both size helpers read the default display's metrics in pixels; the constructor compares
     * them to pick the shorter side.
     */
    private int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Callbacks from one NativeDialogView. Every error path in this class passes code 0, and the
     * message carries the detail.
     */
    public interface DialogADListener {
        public void onADLoaded(NativeDialogView ad);
        public void onADError(NativeDialogView ad, int error_code, String msg);
        public void onADPresent(NativeDialogView ad);
        public void onADClicked(NativeDialogView ad);
        public void onADClosed(NativeDialogView ad);
    }


    /**
     * Only the first ad in the list is used, and an empty list is reported as an error. A big
     * image is preferred over the icon-only layout. If the ad has neither, no view is built and no
     * listener callback fires.
     */
    class AdListener implements INativeAdListener {
        /**
         * Each success overwrites mINativeAdData with the newest first ad before its layout is
         * built.
         */
        @Override
        public void onAdSuccess(List<INativeAdData> list) {
            Log.i("OPPONativeAgent", "Plaque data loaded");
            if (list != null && list.size() > 0) {
                mINativeAdData = list.get(0);
            } else {
                if(mListener!=null)
                    mListener.onADError(NativeDialogView.this, 0, "no ad");
                return;
            }
            if(mINativeAdData.getImgFiles()!=null&&mINativeAdData.getImgFiles().size()>0){
                addBigImageView();
            } else if(mINativeAdData.getIconFiles() != null && mINativeAdData.getIconFiles().size()>0){
                addIconView();
            }
        }

        @Override
        public void onAdFailed(NativeAdError ne) {
            Log.i("OPPONativeAgent", "OPPONativeAgent-loadPlaque-onAdFailed" + ne.toString());
            if(mListener!=null)
                mListener.onADError(NativeDialogView.this, 0, ne.toString());
        }

        @Override
        public void onAdError(NativeAdError ne, INativeAdData niad) {
            // Logs the ad data's text as well as the error before forwarding the error.
            Log.i("OPPONativeAgent", "OPPONativeAgent-loadPlaque-onAdError" + ne.toString() + "---" + niad.toString());
            if(mListener!=null)
                mListener.onADError(NativeDialogView.this, 0, ne.toString());
        }
    }



}
