/*
 * Holds one OPPO native ad for the shared native ad framework: the SDK ad objects and their data,
 * optional image and icon bitmaps, and a listener for button text. Whoever loads the ad fills the
 * holder through setters, and the views that show the ad read it. The splash, for example, uses
 * getImage before it tries to load a URL. isSplash and setADParam work on the mADParam field
 * inherited from NativeAdData.
 */
package com.brilavan.oppo.ADAgents;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;

public class OppoAdData extends NativeAdData {
    /**
     * SDK ad objects and the ad data they produced; the splash destroys getNativeAd on close and
     * reads getiNativeAdData for the native data.
     */
    private NativeAd nativeAd;
    private NativeAdvanceAd nativeAdvanceAd;
    private INativeAdData iNativeAdData;
    private INativeAdvanceData iNativeAdvanceData;
    /**
     * Bitmaps already decoded for this ad; a non-null image lets the splash show it without
     * loading any URL.
     */
    private Bitmap image;
    private Bitmap icon;

    public ButtonTextChannger getButtonTextChannger() {
        return textChannger;
    }

    public void setButtonTextChannger(ButtonTextChannger textChannger) {
        this.textChannger = textChannger;
    }

    private ButtonTextChannger textChannger;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }


    public OppoAdData(Context context, ADParam adParam) {
        super(context, adParam);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public NativeAdvanceAd getNativeAdvanceAd() {
        return nativeAdvanceAd;
    }

    public void setNativeAdvanceAd(NativeAdvanceAd nativeAdvanceAd) {
        this.nativeAdvanceAd = nativeAdvanceAd;
    }

    public INativeAdData getiNativeAdData() {
        return iNativeAdData;
    }

    public void setiNativeAdData(INativeAdData iNativeAdData) {
        this.iNativeAdData = iNativeAdData;
    }

    public INativeAdvanceData getiNativeAdvanceData() {
        return iNativeAdvanceData;
    }

    public void setiNativeAdvanceData(INativeAdvanceData iNativeAdvanceData) {
        this.iNativeAdvanceData = iNativeAdvanceData;
    }

    /**
     * True only when the ADParam value "isSplash" equals "Splash", and false when no ADParam is
     * set, so callers need no null test.
     */
    public boolean isSplash() {
        return mADParam != null ? TextUtils.equals(mADParam.getValue("isSplash"), "Splash") : false;
    }

    /**
     * Replaces the ADParam given to the constructor; isSplash reads the new one.
     */
    public void setADParam(ADParam adParam) {
        mADParam = adParam;
    }

    /**
     * Callback that receives text for the ad's button; this holder only stores it.
     */
    public interface ButtonTextChannger {
        void onText(String text);
    }
}
