/*
 * Host replacement: the host's unit conversion.
 */
package com.brilavan.core.common.ui;

import android.content.Context;

public class DipUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
