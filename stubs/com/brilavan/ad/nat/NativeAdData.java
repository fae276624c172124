/*
 * Host replacement: the host's native ad data, the content of one native ad for its position.
 */
package com.brilavan.ad.nat;

import android.content.Context;

import com.brilavan.ad.common.ADParam;

import java.util.ArrayList;
import java.util.List;

public class NativeAdData {

    protected ADParam mADParam;
    protected Object data;
    private String title;
    private String desc;
    private final List<String> imageList = new ArrayList<>();

    public NativeAdData(Context context, ADParam adParam) {
        mADParam = adParam;
    }

    public ADParam getADParam() {
        return mADParam;
    }

    public Object getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /** URLs of the ad's pictures. */
    public List<String> getImageList() {
        return imageList;
    }
}
