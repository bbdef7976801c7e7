package com.obbevel.common.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen sizes for the common library (not the game's circle.box.util.SizeUtil).
 */
public class SizeUtil {

    /**
     * Fills the given metrics from the activity's display and returns the screen width in pixels.
     */
    public static int getGameScreenWidth(Activity activity, DisplayMetrics displayMetrics) {
        // The given metrics are overwritten, so callers can also read height and density from them
        // afterwards.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
}
