package com.obbevel.common.ad.service;

/**
 * A full screen ad between games that AdService2 loads and shows.
 */
public interface Interstitial {

    String getID();

    void setAdListener(AdService2 adService);

    void setInitialized();

    boolean isInitialized();

    void loadAd();

    /**
     * Only a loaded interstitial has something for show to display.
     */
    boolean isLoaded();

    void show();

    /** Delay before a failed request is repeated (ms). */
    long getUpdateTime();

    void destroy();

    boolean isDestroyed();
}
