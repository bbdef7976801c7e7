// Stand-in for the AppLovin SDK (com.applovin.sdk): screen helpers.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {

    /** A tablet has a smallest screen width of at least 600dp. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
