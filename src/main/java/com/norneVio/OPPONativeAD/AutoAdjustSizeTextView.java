/*
 * Shrinks a one-line text view's text 1 px per step, starting from its construction-time size,
 * until the text fits the padded width or reaches 8 px. It refits whenever the text or the size
 * changes.
 */
package com.norneVio.OPPONativeAD;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text view that shrinks its text, from the size it was made with, until the text fits
 * its width.
 */
public class AutoAdjustSizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_PX = 8f;

    private final float maxTextSize;

    public AutoAdjustSizeTextView(Context context) {
        super(context);
        // Each fit restarts from this size, so shorter text grows back.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before layout getWidth is 0 and fitText returns at once; onSizeChanged fits once a width
        // is known.
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }

    private void fitText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        // Measures on a copy, so trial sizes don't touch the view's own paint.
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > MIN_TEXT_SIZE_PX && paint.measureText(getText().toString()) > available) {
            size -= 1f;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
