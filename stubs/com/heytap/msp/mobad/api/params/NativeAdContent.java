/*
 * OPPO ad SDK stand-in, not part of OPPO's SDK: the native ad content that a test or the example
 * serves for a position code, in place of OPPO's ad server. Each load of a served code gets a
 * fresh ad made from it; a code with nothing served answers no fill.
 */
package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NativeAdContent {

    private static final Map<String, NativeAdContent> SERVED = new ConcurrentHashMap<>();

    final String title;
    final String desc;
    final String iconUrl;
    final String imgUrl;
    final String logoUrl;
    final String clickBnText;

    /** Any URL may be null: the ad then has no such file. */
    public NativeAdContent(String title, String desc, String iconUrl, String imgUrl, String logoUrl,
                           String clickBnText) {
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.imgUrl = imgUrl;
        this.logoUrl = logoUrl;
        this.clickBnText = clickBnText;
    }

    /** Serves content for a code; null serves nothing again. */
    public static void serve(String code, NativeAdContent content) {
        if (content == null) {
            SERVED.remove(code);
        } else {
            SERVED.put(code, content);
        }
    }

    /** A new ad made from what is served for the code, or null. */
    public static Ad adFor(String code) {
        NativeAdContent content = SERVED.get(code);
        return content == null ? null : content.new Ad();
    }

    private static List<INativeAdFile> files(String url) {
        return url == null ? Collections.emptyList() : Collections.singletonList(() -> url);
    }

    /** One loaded native ad, plain or advance. */
    public final class Ad implements INativeAdData, INativeAdvanceData {

        private INativeAdvanceInteractListener interactListener;

        @Override
        public boolean isAdValid() {
            return true;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDesc() {
            return desc;
        }

        @Override
        public String getClickBnText() {
            return clickBnText;
        }

        @Override
        public List<INativeAdFile> getIconFiles() {
            return files(iconUrl);
        }

        @Override
        public List<INativeAdFile> getImgFiles() {
            return files(imgUrl);
        }

        @Override
        public INativeAdFile getLogoFile() {
            return logoUrl == null ? null : () -> logoUrl;
        }

        @Override
        public void onAdShow(View view) {
        }

        @Override
        public void onAdClick(View view) {
        }

        /** Clicks on the click views, and the container's first showing, go to the listener. */
        @Override
        public void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> {
                    if (interactListener != null) {
                        interactListener.onClick();
                    }
                });
            }
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    container.removeOnAttachStateChangeListener(this);
                    if (interactListener != null) {
                        interactListener.onShow();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        }

        @Override
        public void setInteractListener(INativeAdvanceInteractListener listener) {
            interactListener = listener;
        }
    }
}
