// Stand-in for Google Mobile Ads (com.google.android.gms.ads): banner sizes.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {

    /** Full screen width; the height follows the screen height. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

    /** 32dp on screens up to 400dp high, 50dp up to 720dp, 90dp above. */
    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenHeightDp = metrics.heightPixels / metrics.density;
        int heightDp = screenHeightDp <= 400 ? 32 : screenHeightDp <= 720 ? 50 : 90;
        return Math.round(heightDp * metrics.density);
    }
}
