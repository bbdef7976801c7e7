package com.obbevel.common.ad.service;

import android.view.View;

/**
 * A banner ad source that AdService2 loads, shows in its flipper and reloads.
 */
public interface Banner {

    /** The view to put into the flipper. */
    View getAdView();

    /**
     * AdService2 is the one that loads, shows and reloads this banner.
     */
    void setAdListener(AdService2 adService);

    void setInitialized();

    boolean isInitialized();

    void loadAd();

    /** How long a loaded banner stays before the next one is requested (ms). */
    long getUpdateTime();

    /** Delay before a failed request is repeated (ms). */
    long getFailUpdateTime();

    /** True while the banner does not request the next ad by itself, so AdService2 must retry. */
    boolean isAutoRequestStopped();

    /**
     * After destroy the service should no longer show or reload this banner.
     */
    void destroy();

    boolean isDestroyed();
}
