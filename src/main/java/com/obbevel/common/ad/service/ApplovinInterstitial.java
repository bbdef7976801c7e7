package com.obbevel.common.ad.service;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.obbevel.common.performance.PerfTracker;

public class ApplovinInterstitial implements Interstitial, MaxAdListener, MaxAdRevenueListener {
    MaxInterstitialAd interstitialAd;
    Interstitial thisInterstitial;
    boolean initialized;
    String AD_ID;
    Activity activity;
    private boolean isDestroyed = false;
    long updateTime;

    AdService2 adService;

    ApplovinInterstitial(String adId, Activity activity, long updateTime, AdService2 adService) {
        AD_ID = adId;
        this.activity = activity;
        this.updateTime = updateTime;
        this.adService = adService;
        initialized = false;

        interstitialAd = new MaxInterstitialAd(AD_ID, activity);
        interstitialAd.setListener(this);
        thisInterstitial = this;
    }

    @Override
    public void setInitialized() {
        initialized = true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String getID() {
        return AD_ID;
    }

    @Override
    public void loadAd() {
        interstitialAd.loadAd();
    }

    @Override
    public void setAdListener(AdService2 adService) {
        interstitialAd.setListener(this);
        interstitialAd.setRevenueListener(this);
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    public void show() {
        if (isLoaded()) {
            interstitialAd.showAd();
        }
    }

    @Override
    public void destroy() {
        interstitialAd.destroy();
        isDestroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }


    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.v("MaxApplovin Interstitial", "Loaded " + ad.getAdUnitId());
        adService.intertitialAdLoaded(thisInterstitial);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.v("MaxApplovin Interstitial", "Failed " + adUnitId + "   " + error.getCode());
        adService.intertitialAdFailed(thisInterstitial);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.v("MaxApplovin Interstitial", "Displayed");
        adService.interstitialAdOpened();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.v("MaxApplovin Interstitial", "Hidden");
        adService.interstitialAdClosed();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        PerfTracker.getInstance().registerClick();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        adService.intertitialAdFailed(thisInterstitial);
    }


    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        double revenue = ad.getRevenue();
        final String countryCode = AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode();
        String networkName = ad.getNetworkName();
        String adUnit = ad.getAdUnitId();
        PerfTracker.getInstance().registerAdImpression("interstitial", networkName, adUnit, countryCode, revenue);
    }
}
