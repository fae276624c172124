/*
 * Host replacement: the host's picture loader. It downloads and decodes a file: or http: URL off
 * the main thread and answers on the main thread.
 */
package com.brilavan.core.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PictureLoader {

    public interface PictureBitmapListener {
        void onLoadSuccess(String url, Bitmap bitmap);

        void onLoadFail(String url, String msg);
    }

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "PictureLoader");
        thread.setDaemon(true);
        return thread;
    });

    public void getPictureBitmap(Context context, String url, PictureBitmapListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(() -> {
            Bitmap bitmap = null;
            String failure = "not a picture";
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                failure = String.valueOf(e);
            }
            Bitmap loaded = bitmap;
            String msg = failure;
            main.post(() -> {
                if (loaded != null) {
                    listener.onLoadSuccess(url, loaded);
                } else {
                    listener.onLoadFail(url, msg);
                }
            });
        });
    }
}
