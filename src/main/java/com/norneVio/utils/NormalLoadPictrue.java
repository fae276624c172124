/*
 * Wraps the host's PictureLoader for one URL and passes either its bitmap or its failure to the
 * two-method PicLoadListener.
 */
package com.norneVio.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.img.PictureLoader;

/**
 * Loads one picture by URL through the host's PictureLoader and answers on the main thread.
 */
public class NormalLoadPictrue {

    private final Context context;

    public NormalLoadPictrue() {
        // Without a context, the loader uses the application held by SDKManager.
        this(SDKManager.getInstance().getApplication());
    }

    public NormalLoadPictrue(Context context) {
        this.context = context;
    }

    public void getPicture(String url, PicLoadListener listener) {
        // Each call makes its own PictureLoader. The string arguments of both callbacks are
        // dropped, so the listener gets only the bitmap or a bare failure.
        new PictureLoader().getPictureBitmap(context, url, new PictureLoader.PictureBitmapListener() {
            @Override
            public void onLoadSuccess(String s, Bitmap bitmap) {
                listener.onLoaded(bitmap);
            }

            @Override
            public void onLoadFail(String s, String msg) {
                listener.onFail();
            }
        });
    }

    public interface PicLoadListener {
        void onLoaded(Bitmap bitmap);

        void onFail();
    }
}
