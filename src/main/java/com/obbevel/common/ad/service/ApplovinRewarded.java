/*
 * Wraps one AppLovin MAX rewarded ad unit for AdService2. The constructor takes the SDK's rewarded
 * ad for the unit id and registers this object as its listener. Load results, display, reward and
 * close events are passed on to AdService2, and load callbacks hand over this wrapper so the
 * service knows which unit answered. The revenue listener is registered only in setAdListener;
 * once it is, paid impressions are reported to PerfTracker.
 */
package com.obbevel.common.ad.service;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.obbevel.common.performance.PerfTracker;

public class ApplovinRewarded implements RewardedVideo, MaxRewardedAdListener, MaxAdRevenueListener {
    MaxRewardedAd rewardedAd;
    /**
     * Always this same object; it is handed to the service in load and failure callbacks.
     */
    RewardedVideo thisRewarded;
    boolean initialized;
    String AD_ID;
    Activity activity;
    private boolean isDestroyed = false;
    long updateTime;

    AdService2 adService;

    ApplovinRewarded(String adId, Activity activity, long updateTime, AdService2 adService) {
        AD_ID = adId;
        this.activity = activity;
        this.updateTime = updateTime;
        this.adService = adService;
        initialized = false;

        // The SDK returns the rewarded ad for this unit id and activity; this wrapper must be its
        // listener for any callback below to reach the service.
        rewardedAd = MaxRewardedAd.getInstance(AD_ID, activity);
        rewardedAd.setListener(this);
        thisRewarded = this;
    }

    public MaxRewardedAd getRewardedVideoAd() {
        return rewardedAd;
    }

    public void setInitialized() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getID() {
        return AD_ID;
    }

    public void loadAd() {
        rewardedAd.loadAd();
    }

    /**
     * The parameter is not stored; the call re-registers this object as the ad listener and adds
     * it as the revenue listener.
     */
    public void setAdListener(AdService2 adService) {
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(this);
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isVideoLoaded() {
        // False until the SDK reports the ad ready; a null ad also gives false.
        return rewardedAd != null && rewardedAd.isReady();
    }

    public void showRewarded() {
        if (isVideoLoaded()) {
            // The service is told the ad opened before showAd runs; if nothing is loaded, the call
            // does nothing and the service is not told.
            adService.rewardedAdOpened();
            rewardedAd.showAd();
        }
    }

    @Override
    public void destroy() {
        rewardedAd.destroy();
        isDestroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }


    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        Log.v("MaxApplovin Rewarded", "Started");
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        Log.v("MaxApplovin Rewarded", "Completed");
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        Log.v("MaxApplovin Rewarded", "Rewarded");
        adService.videoIsRewarded();
    }


    @Override
    public void onAdLoaded(MaxAd ad) {
        System.err.println("TEST!!! Loaded rewarded=" + ad.getAdUnitId());
        // Passing the wrapper lets the service tell which rewarded unit has become ready.
        adService.rewardedAdLoaded(thisRewarded);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        System.err.println("TEST!!! Failed rewarded=" + adUnitId + "   " + error.getCode());
        adService.rewardedAdFailed(thisRewarded);
    }


    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.v("MaxApplovin Rewarded", "Displayed");

        // The service's listener may be unset, so it is checked before asking it to refresh its
        // button.
        if (adService.rewardedAdListener != null) {
            adService.rewardedAdListener.updateButton();
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.v("MaxApplovin Rewarded", "Hidden");

        adService.rewardedAdClosed();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        if (adService.rewardedAdListener != null) {
            adService.rewardedAdListener.updateButton();
        }
        PerfTracker.getInstance().registerClick();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        adService.rewardedAdFailed(thisRewarded);
    }


    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        double revenue = ad.getRevenue();
        // The country code comes from the SDK configuration, not from the ad, and is reported with
        // the revenue.
        final String countryCode = AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode();
        String networkName = ad.getNetworkName();
        String adUnit = ad.getAdUnitId();
        PerfTracker.getInstance().registerAdImpression("rewarded", networkName, adUnit, countryCode, revenue);
    }
}
