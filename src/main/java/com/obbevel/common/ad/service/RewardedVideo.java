package com.obbevel.common.ad.service;

/**
 * A video the user watches for a reward; AdService2 loads it, the game shows it.
 */
public interface RewardedVideo {

    void setAdListener(AdService2 adService);

    void setInitialized();

    boolean isInitialized();

    void loadAd();

    /**
     * The game checks this before showRewarded, since AdService2 only loads the video.
     */
    boolean isVideoLoaded();

    void showRewarded();

    /** Delay before a failed request is repeated (ms). */
    long getUpdateTime();

    void destroy();

    boolean isDestroyed();
}
