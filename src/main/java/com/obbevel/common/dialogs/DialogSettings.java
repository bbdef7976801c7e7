package com.obbevel.common.dialogs;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Layout params of dialog buttons, sized from the screen width: one centred button, or a pair
 * side by side (left and right) under a wider centred menu button.
 */
public class DialogSettings {

    /**
     * A single centred button; on a tablet (where the dialog also shows a menu ad) it is a quarter
     * smaller.
     */
    public static LinearLayout.LayoutParams setDialogParams(DisplayMetrics metrics, boolean isTablet) {
        int width = metrics.widthPixels;
        // A tablet button is 3/10 by 3/32 of the width, a quarter under the phone's 2/5 by 1/8. On
        // a 1080 px screen that is 324 x 101 against 432 x 135.
        return isTablet ? params(width * 3 / 10, width * 3 / 32, 0, 0, width) : setOneDialogParams(metrics);
    }

    public static LinearLayout.LayoutParams setOneDialogParams(DisplayMetrics metrics) {
        int width = metrics.widthPixels;
        return params(width * 2 / 5, width / 8, 0, 0, width);
    }

    /**
     * As wide as a left and right pair together with their gap.
     */
    public static LinearLayout.LayoutParams setOneDialogParamsMenuCenter(DisplayMetrics metrics) {
        int width = metrics.widthPixels;
        // Two 3/10 buttons plus their 1/40 inner margins: on 1080 px, 648 + 54 = 702.
        return params(width * 3 / 5 + width / 20, width / 8, 0, 0, width);
    }

    public static LinearLayout.LayoutParams setOneDialogParamsMenuLeft(DisplayMetrics metrics) {
        int width = metrics.widthPixels;
        // This right margin and the right button's 1/40 left margin make the gap between the pair.
        return params(width * 3 / 10, width / 8, 0, width / 40, width);
    }

    public static LinearLayout.LayoutParams setOneDialogParamsMenuRight(DisplayMetrics metrics) {
        int width = metrics.widthPixels;
        return params(width * 3 / 10, width / 8, width / 40, 0, width);
    }

    private static LinearLayout.LayoutParams params(int w, int h, int marginLeft, int marginRight, int screenWidth) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        lp.gravity = Gravity.CENTER;
        // Top and bottom margins are always 1/40 of the screen width, whatever the button.
        lp.setMargins(marginLeft, screenWidth / 40, marginRight, screenWidth / 40);
        return lp;
    }
}
