package com.obbevel.common.ad.service;

/**
 * The game's view of the rewarded video (or an interstitial standing in for it).
 */
public interface RewardedAdListener {

    void videoLoaded();

    void videoFailed();

    void videoOpened();

    /**
     * The reward is reported apart from videoClosed, which only ends the showing.
     */
    void videoRewarded();

    void videoClosed();

    /** The video button should show whether a video is ready now. */
    void updateButton();
}
