package com.obbevel.common.ad.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.obbevel.common.performance.PerfTracker;

/**
 * A MAX banner. After each load it asks AdService2 for the next one once showTime has passed;
 * after a failure it stops asking and AdService2 retries after requestTime.
 */
public class ApplovinBanner implements Banner, MaxAdListener, MaxAdRevenueListener {
    MaxAdView adView;
    Banner thisBanner;
    boolean initialized;
    String AD_ID;
    Activity activity;
    private boolean isDestroyed = false;
    private boolean autoRequestStopped = true;
    long showTime;
    long requestTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextRequest;

    AdService2 adService;

    ApplovinBanner(String adId, Activity activity, long showTime, long requestTime, AdService2 adService) {
        AD_ID = adId;
        this.activity = activity;
        this.showTime = showTime;
        this.requestTime = requestTime;
        this.adService = adService;
        initialized = false;

        adView = new MaxAdView(AD_ID, activity);
        int height = AppLovinSdkUtils.dpToPx(activity, AppLovinSdkUtils.isTablet(activity) ? 90 : 50);
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        adView.setListener(this);
        thisBanner = this;
        nextRequest = () -> adService.checkBannerUpdate(thisBanner);
    }

    @Override
    public View getAdView() {
        return adView;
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
    public void loadAd() {
        adView.loadAd();
    }

    @Override
    public void setAdListener(AdService2 adService) {
        adView.setListener(this);
        adView.setRevenueListener(this);
    }

    @Override
    public long getUpdateTime() {
        return showTime;
    }

    @Override
    public long getFailUpdateTime() {
        return requestTime;
    }

    @Override
    public boolean isAutoRequestStopped() {
        return autoRequestStopped;
    }

    @Override
    public void destroy() {
        handler.removeCallbacks(nextRequest);
        autoRequestStopped = true;
        adView.destroy();
        isDestroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }


    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.v("MaxApplovin Banner", "Loaded " + ad.getAdUnitId());
        adService.bannerLoaded(thisBanner);
        if (!isDestroyed) {
            handler.removeCallbacks(nextRequest);
            handler.postDelayed(nextRequest, showTime);
            autoRequestStopped = false;
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.v("MaxApplovin Banner", "Failed " + adUnitId + "   " + error.getCode());
        handler.removeCallbacks(nextRequest);
        autoRequestStopped = true;
        adService.bannerFailedToLoad(thisBanner);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.v("MaxApplovin Banner", "Displayed");
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.v("MaxApplovin Banner", "Hidden");
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        PerfTracker.getInstance().registerClick();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.v("MaxApplovin Banner", "Display failed " + error.getCode());
    }


    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        double revenue = ad.getRevenue();
        final String countryCode = AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode();
        String networkName = ad.getNetworkName();
        String adUnit = ad.getAdUnitId();
        PerfTracker.getInstance().registerAdImpression("banner", networkName, adUnit, countryCode, revenue);
    }
}
