// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a banner, shown as a plain grey view.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Each load is answered "loaded", posted on the main looper; while paused the answer waits for
 * resume. A tap on the view is reported as an ad click.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener;
    private boolean paused;
    private boolean loadedWhilePaused;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight(adSize.getHeightInPixels(getContext()));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paused) {
                loadedWhilePaused = true;
            } else if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (loadedWhilePaused) {
            loadedWhilePaused = false;
            if (listener != null) {
                listener.onAdLoaded();
            }
        }
    }
}
