package com.obbevel.common.ad.service;

/**
 * The game's view of the interstitial: opened, closed or failed to load.
 */
public interface InterstitialAdListener {

    /**
     * Opened, closed and failed are the only interstitial states the game hears of.
     */
    void interOpened();

    void interClosed();

    void interFailed();
}
