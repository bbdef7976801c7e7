// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads): a banner, shown as a plain grey view of a banner's size.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Each load is answered "loaded" (posted on the main looper) and paid like an impression; a tap on
 * the view is reported as an ad click.
 */
public class MaxAdView extends FrameLayout {
    private final MaxAd ad;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        ad = new ServedAd(adUnitId);
        setBackgroundColor(Color.LTGRAY);
        // A banner's own width: 320dp on phones, 728dp on tablets.
        setMinimumWidth(AppLovinSdkUtils.dpToPx(activity, AppLovinSdkUtils.isTablet(activity) ? 728 : 320));
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(ad);
            }
        });
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoaded(ad);
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
    }
}
