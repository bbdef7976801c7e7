package com.obbevel.common.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text size is an upper bound: on layout it shrinks the text until it fits the
 * view's inner width and height (and its maximum line count).
 */
public class AutoResizeTextViewNew extends TextView {

    // The size last asked for through setTextSize, in pixels
    private float maxTextSize;
    private boolean needsFit;
    /**
     * Set while fit changes the size itself, so that setTextSize keeps maxTextSize.
     */
    private boolean fitting;

    public AutoResizeTextViewNew(Context context) {
        this(context, null);
    }

    public AutoResizeTextViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size given by attrs is the first upper bound.
        maxTextSize = getTextSize();
        needsFit = true;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Sizes set by fit are results, not new upper bounds.
        if (!fitting) {
            maxTextSize = getTextSize();
            needsFit = true;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needsFit = true;
        // New text may need a different size, so layout runs again.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || needsFit) {
            fit(right - left, bottom - top);
        }
    }

    private void fit(int width, int height) {
        int w = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int h = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Without a box yet there is nothing to fit; the next layout tries again.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Cleared only once there is a real box, so a zero size keeps the fit pending.
        needsFit = false;
        // Largest whole pixel size up to the asked size that fits (1 px if none does)
        int low = 1;
        // A bound below 1 px gives high 0, so the loop is skipped and low stays at 1.
        int high = (int) maxTextSize;
        while (low < high) {
            // Rounding up makes low = mid always move. With low 5 and high 6, mid is 6 and the
            // loop ends; rounding down would repeat mid 5 forever.
            int mid = (low + high + 1) / 2;
            if (fits(mid, w, h)) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        // An unchanged size is not set again, so no further layout is requested.
        if (low != getTextSize()) {
            fitting = true;
            // Pixels, because low and maxTextSize are both pixel sizes.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
            fitting = false;
        }
    }

    private boolean fits(float size, int width, int height) {
        // A copy, so measuring never changes the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        CharSequence text = getText();
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        int maxLines = getMaxLines();
        // A maxLines of 0 or below means no line limit here.
        if (layout.getHeight() > height || (maxLines > 0 && layout.getLineCount() > maxLines)) {
            return false;
        }
        // A single word wider than the box is broken by the layout but must shrink as well.
        for (String word : text.toString().split("\\s+")) {
            if (paint.measureText(word) > width) {
                return false;
            }
        }
        return true;
    }
}
