/*
 * Manages banner, interstitial and rewarded ads for one activity. The full constructors first
 * fetch a remote value, then configure and initialize the AppLovin SDK, then create the ad
 * objects, which report back to this class as their listener. loadBanner, loadInterstitial and
 * loadRewarded register an ad on its first use, postpone requests while paused, and reschedule
 * themselves on a Handler after a failure. The load, fail and close callbacks place the banner
 * view, record the current ad, forward events to the registered listeners and trigger reloads,
 * with shared flags such as paused, stopRequests, canShowInterstitial and isInterRewarded gating
 * each path.
 */
package com.obbevel.common.ad.service;

import android.app.Activity;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.util.CallServiceWithoutAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

public class AdService2 {

    Activity activity;
    /**
     * Either the banner's MaxAdView or a Google AdView handed to initAd; loadCurrentAd, pause and
     * resume act on it only when it is an AdView.
     */
    View current;

    Banner banner;

    /**
     * The request time the constructors pass to every banner and to initRewardedVideos.
     */
    long StartRequestTime = 40000;
    /**
     * While false, loadRewarded returns at once, so initRewardedVideos creates the rewarded ad but
     * sends no request; the only other callers are the rewarded fail and close callbacks, which
     * need an earlier request.
     */
    boolean isVideoRequestAllowed = false;

    /**
     * Set only in intertitialAdLoaded, so the show methods always act on the last instance that
     * reported a load, while requests go to the interstitial field.
     */
    Interstitial interstitialCurrent;
    Interstitial interstitial = null;

    /**
     * rewardedVideo is the instance created by initRewardedVideos and reloaded after a close;
     * rewardedCurrent is set at init and again whenever a load is reported.
     */
    RewardedVideo rewardedVideo;
    RewardedVideo rewardedCurrent;

    /**
     * Banners use their own update time for the same wait instead.
     */
    int noAdTimePenalty = 10000; //retry delay while paused
    AdPopupListener adListener;

    ViewGroup flipper;

    RewardedAdListener rewardedAdListener;
    InterstitialAdListener interstitialAdListener;

    SavesHandler saves;

    boolean isRewardedNeed = false;
    boolean cpcAdsUsed = false;

    int currentBannerIndex = 0;
    int currentInterIndex = 0;
    int currentRewardedIndex = 0;
    /**
     * Parsed with the day/month/year pattern; the terms and privacy flow can be enabled only once
     * the current time has passed it.
     */
    private String startGDPRDate = "16/01/2024";

    /**
     * Taken from the delay constructor argument and used as the Handler delay before initAds runs.
     */
    int delayMillis = 0;
    /**
     * Cleared when showInterstitial or showInactiveInterstitial shows an ad, and set again by the
     * timer after interstitialDelay; only showInterstitial checks it.
     */
    private boolean canShowInterstitial = true;
    private CountDownTimer interstitialTimer = null;

    /**
     * Only stores references and starts no SDK work, so with this constructor ads exist only after
     * initBanner, initInter, initAds or initRewardedVideos is called directly.
     */
    public AdService2(Activity activity, SavesHandler saves, ViewGroup flipper) {

        this.interstitial = null;
        this.interstitialCurrent = null;
        this.activity = activity;
        this.saves = saves;
        this.flipper = flipper;


    }

    /**
     * Banner and interstitial setup runs only when needAdsForBanner is true, bId and interId are
     * non-empty and bshowTime is positive; bId, not bannerId, is the unit passed on. Rewarded
     * videos are also set up only when needAdsForBanner is true.
     */
    public AdService2(final Activity activity, SavesHandler saves, ViewGroup flipper, final String bannerId, final boolean needAdsForBanner, final String bId, final long bshowTime,
                      final String interId, final String rewardedId) {
        this(activity, saves, flipper);
        // SDK initialization waits for this request, because every step below runs inside
        // onResponseReceived.
        new CallServiceWithoutAsyncTask("http://games-studio.example/switchgdpr/16.01.2024.txt") {
            @Override
            public void onResponseReceived(Long result) {
                boolean isShowGDPRActivity = false;
                try {
                    //check if GDPR date is activated
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                    Date d = format.parse(startGDPRDate);
                    // The flow needs both a time strictly after the parsed date and a server
                    // result of 1; a parse failure leaves the flag false, so the SDK still
                    // initializes without the flow.
                    isShowGDPRActivity = (System.currentTimeMillis() > d.getTime()) && result == 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The settings are configured before getInstance because they are passed into it
                // there.
                AppLovinSdkSettings settings = new AppLovinSdkSettings(activity);
                if (isShowGDPRActivity) {
                    settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
                    settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse("https://games-studio.example/?page_id=583"));
                    settings.getTermsAndPrivacyPolicyFlowSettings().setTermsOfServiceUri(Uri.parse("https://games-studio.example/?page_id=991"));
                }
                // The user is marked as not age restricted before the SDK instance is created.
                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);
                AppLovinSdk sdk = AppLovinSdk.getInstance(settings, activity);
                sdk.setMediationProvider("max");
                // The device id from the saves becomes the SDK user identifier.
                sdk.setUserIdentifier(saves.getDeviceId());
                AppLovinSdk.initializeSdk( activity, new AppLovinSdk.SdkInitializationListener() {
                    @Override
                    public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                        if (needAdsForBanner) {
                            if (bId != null && !bId.equals("") && interId != null && !interId.equals("") && bshowTime > 0) {
                                // isInited is false here, so initAds also creates and loads the
                                // interstitial.
                                initAds(bId, bshowTime, StartRequestTime, interId, StartRequestTime, false);
                            }
                            if (rewardedId != null && !rewardedId.equals("")) {
                                initRewardedVideos(rewardedId, StartRequestTime);
                            }
                        }
                    }
                });

            }
        }.doSomeTaskAsync();
    }

    /**
     * Unlike the other constructors, this one checks ad removal and NO_AD_NO_LINKS, creates the
     * banner and interstitial without loading them, and then runs onInitBG and onInitInter so the
     * caller can start the loads.
     */
    public AdService2(final Activity activity, final SavesHandler saves, final ViewGroup flipper, final String bannerId, final long bshowTime,
                      final String interId, final String rewardedId, final Callable<Void> onInitBG, final Callable<Void> onInitInter) {
        this(activity, saves, flipper);
        new CallServiceWithoutAsyncTask("http://games-studio.example/switchgdpr/16.01.2024.txt") {
            @Override
            public void onResponseReceived(Long result) {
                boolean isShowGDPRActivity = false;
                try {
                    //check if GDPR date is activated
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                    Date d = format.parse(startGDPRDate);
                    // Uses an inclusive comparison, so the flow is also enabled at the exact
                    // parsed instant.
                    isShowGDPRActivity = (System.currentTimeMillis() >= d.getTime()) && result == 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppLovinSdkSettings settings = new AppLovinSdkSettings(activity);
                if (isShowGDPRActivity) {
                    settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
                    settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse("https://games-studio.example/?page_id=583"));
                    settings.getTermsAndPrivacyPolicyFlowSettings().setTermsOfServiceUri(Uri.parse("https://games-studio.example/?page_id=991"));
                }
                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);
                AppLovinSdk sdk = AppLovinSdk.getInstance(settings, activity);
                sdk.setMediationProvider("max");
                sdk.setUserIdentifier(saves.getDeviceId());
                settings.setCreativeDebuggerEnabled(false);
                AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                    @Override
                    public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                        // Clears whatever the flipper holds before a banner can be added to it.
                        if (flipper != null && !saves.isAdRemoved() && !ObbevelActivity.NO_AD_NO_LINKS) {
                            flipper.removeAllViews();
                        }
                        if (!saves.isAdRemoved() && !ObbevelActivity.NO_AD_NO_LINKS) {
                            if (bannerId != null && !bannerId.equals("") && bshowTime > 0) {
                                // initBanner only creates the banner; its listener registration
                                // and first request come from a later loadBanner call.
                                initBanner(bannerId, bshowTime, StartRequestTime);
                            }
                            if (interId != null && !interId.equals("")) {
                                initInter(interId);
                            }
                            // onInitInter is skipped if onInitBG throws, since both share one try
                            // block.
                            try {
                                onInitBG.call();
                                onInitInter.call();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Rewarded videos are set up even when ads are removed, because this check
                        // sits outside the removal test.
                        if (rewardedId != null && !rewardedId.equals("")) {
                            initRewardedVideos(rewardedId, StartRequestTime);
                        }

                    }
                });

            }
        }.doSomeTaskAsync();
    }

    /**
     * The previous banner is destroyed first so only one stays live, and current points to the new
     * view even before it has loaded; the cast throws if getAdView returns anything but a
     * MaxAdView.
     */
    public void initBanner(String bannerId, long bshowTime, long requestTime) {
        if (banner != null) {
            banner.destroy();
        }
        banner = new ApplovinBanner(bannerId, activity, bshowTime, requestTime, this);
        current = (MaxAdView) banner.getAdView();
    }

    /**
     * Replaces the interstitial without destroying the old one or sending a request; the caller
     * loads it later.
     */
    public void initInter(String interId) {
        interstitial = new ApplovinInterstitial(interId, activity, 2000, this);
        currentInterIndex = 0;
    }

    /**
     * Skips the remote check and the terms flow and uses the default SDK instance; exceptions from
     * getInstance or initializeSdk are only printed.
     */
    public AdService2(final Activity activity, SavesHandler saves, ViewGroup flipper, final String bannerId, final boolean needAdsForBanner, final String bId, final long bshowTime,
                      final String interId, final String rewardedId, final int delay) {
        this(activity, saves, flipper);

        try {
            AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
            sdk.setMediationProvider("max");
            AppLovinSdk.initializeSdk( activity, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                    if (needAdsForBanner) {
                        delayMillis = delay;
                        // A nonzero delay makes initAds skip initInterByID, so the interstitial
                        // must then be created through initInter or initInterByID; with delay 0
                        // initAds creates and loads it, still posted through the Handler.
                        boolean isInited = delay != 0;

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (bId != null && !bId.equals("") && interId != null && !interId.equals("") && bshowTime > 0) {
                                    initAds(bId, bshowTime, StartRequestTime, interId, StartRequestTime, isInited);
                                }
                            }
                        }, delayMillis);


                        if (rewardedId != null && !rewardedId.equals("")) {
                            initRewardedVideos(rewardedId, StartRequestTime);
                        }
                    }
                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The ad arguments are not used; this behaves like the three-argument constructor.
     */
    public AdService2(Activity activity, SavesHandler saves, ViewGroup flipper, String bannerId, boolean needAdsForBanner, String bId, long bshowTime) {
        this(activity, saves, flipper);
    }


    /**
     * A null or empty id does nothing; otherwise the new ad becomes both the reload target and the
     * current rewarded video, and its first load still depends on isVideoRequestAllowed.
     */
    public void initRewardedVideos(String videoID, long requestTime) {

        if (videoID != null && !videoID.equals("")) {
            rewardedVideo = new ApplovinRewarded(videoID, activity, 5000, this);
            isRewardedNeed = true;
            if (isRewardedNeed) {
                currentRewardedIndex = 0;
                loadRewarded(rewardedVideo);
                rewardedCurrent = rewardedVideo;

            }
        }
    }


    /**
     * Lets a Google AdView be driven by loadCurrentAd, pause and resume.
     */
    public void initAd(AdView view) {
        this.current = view;
    }

    /**
     * Does nothing when current is a MaxAdView or null.
     */
    public void loadCurrentAd() {
        if (current instanceof AdView) {
            ((AdView) current).loadAd(new AdRequest.Builder().build());
        }
    }

    public View getCurrentView() {
        return current;
    }

    public Interstitial getCurrentInterstitial() {
        return interstitialCurrent;
    }

    /**
     * Clears the flipper and destroys the current banner and interstitial, then builds and loads a
     * new banner unless ads are removed. With isInited true the destroyed interstitial stays in
     * the field, and loadInterstitial skips destroyed ads, so no interstitial loads until
     * initInter or initInterByID replaces it.
     */
    public void initAds(String bannerId, long bshowTime, long requestTime, String interId, long interTime, boolean isInited) {
        if (flipper != null && !saves.isAdRemoved() && !ObbevelActivity.NO_AD_NO_LINKS) {
            flipper.removeAllViews();
        }
        if (banner != null) {
            banner.destroy();
        }
        if (interstitial != null) {
            interstitial.destroy();
        }

        if (bannerId != null && !bannerId.equals("") && !saves.isAdRemoved() && !ObbevelActivity.NO_AD_NO_LINKS) {
            banner = new ApplovinBanner(bannerId, activity, bshowTime, requestTime, this);
            // loadNow is true, so this first request goes out even while paused.
            loadBanner(banner, true);
            current = (MaxAdView) banner.getAdView();
        }
        if (!isInited) {
            initInterByID(interId);
        }
    }

    /**
     * Unlike initInter, this sends the first request at once; a null or empty id leaves the old
     * interstitial in place.
     */
    public void initInterByID(String interId) {
        System.err.println("TEST!!! Init intersitialId=" + interId);
        if (interId != null && !interId.equals("")) {

            interstitial = new ApplovinInterstitial(interId, activity, 2000, this);
            currentInterIndex = 0;
            loadInterstitial(interstitial);

        }
    }

    /**
     * Shows only when a loaded interstitial exists, the cooldown has run out and ads are neither
     * removed nor disabled; the flag and timer are set on the UI thread just before show.
     */
    public void showInterstitial() {
        try {
            if (interstitialCurrent != null && inerIsLoaded() && canShowInterstitial && !ObbevelActivity.NO_AD_NO_LINKS && !saves.isAdRemoved()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        canShowInterstitial = false;
                        isInterRewarded = false;
                        startTimerBetweenInterstitialAds();
                        interstitialCurrent.show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A throw while checking or posting falls back to requesting the interstitial again.
            loadInterstitial(interstitial);
        }
    }

    /**
     * Same as showInterstitial but ignores the cooldown flag, while still restarting the cooldown.
     */
    public void showInactiveInterstitial() {
        try {
            if (interstitialCurrent != null && inerIsLoaded() && !ObbevelActivity.NO_AD_NO_LINKS && !saves.isAdRemoved()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        canShowInterstitial = false;
                        isInterRewarded = false;
                        startTimerBetweenInterstitialAds();
                        interstitialCurrent.show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadInterstitial(interstitial);
        }
    }


    /**
     * Cooldown in milliseconds between interstitials, two minutes by default;
     * loadInterstitial(int) overwrites it.
     */
    private int interstitialDelay = 120000;

    /**
     * Cancelling any earlier timer keeps one cooldown running; for example a show at 0 s with the
     * default delay makes showInterstitial refuse until 120 s, when onFinish sets the flag again.
     */
    public void startTimerBetweenInterstitialAds() {
        if (interstitialTimer != null) {
            interstitialTimer.cancel();
        }
        interstitialTimer = new CountDownTimer(interstitialDelay, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                canShowInterstitial = true;
            }
        }.start();
    }

    /**
     * The flag is set before the load check, so a later load or failure of the interstitial is
     * reported to the rewarded listener even if nothing was shown here. The flag is cleared on
     * close, when a rewarded listener exists, and when an ordinary interstitial is shown, which
     * is not rewarded.
     */
    public void showRewardedInterstitial() {
        try {
            isInterRewarded = true;
            // Unlike the ordinary show methods, this checks neither the cooldown nor ad removal or
            // NO_AD_NO_LINKS.
            if (interstitialCurrent != null && inerIsLoaded()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        interstitialCurrent.show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            isInterRewarded = false;
            loadInterstitial(interstitial);
        }
    }


    /**
     * Returns false until some interstitial has reported a load.
     */
    public boolean inerIsLoaded() {
        if (interstitialCurrent != null) {
            return interstitialCurrent.isLoaded();
        }
        return false;
    }

    /**
     * Ignores the call when ads are disabled or the banner is destroyed or not yet registered;
     * otherwise it swaps the flipper contents on the UI thread so only this banner view is shown.
     */
    public void bannerLoaded(Banner banner) {
        if (!ObbevelActivity.NO_AD_NO_LINKS && !saves.isAdRemoved()) {
            if (banner != null && !banner.isDestroyed() && banner.isInitialized()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            current = (MaxAdView) banner.getAdView();
                            if (current != null && flipper != null) {
                                flipper.removeAllViews();
                                flipper.setVisibility(View.VISIBLE);
                                flipper.addView(current);
                                current.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Tells the popup listener the ad failed, and schedules another request after the banner's
     * fail update time only when its auto requests are stopped.
     */
    public void bannerFailedToLoad(final Banner banner) {
        if (adListener != null) {
            adListener.closePopup(false);
        }
        if (banner.isAutoRequestStopped()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBanner(banner, false);
                }
            }, banner.getFailUpdateTime());
        }
    }

    /**
     * Registers this service as the banner's listener and marks it so later loads skip this step.
     */
    private void initBanner(Banner banner) {
        banner.setAdListener(this);
        banner.setInitialized();
    }

    /**
     * Uses loadNow true, so the request is sent even while paused.
     */
    public void loadBanner() {
        Log.v("Test!", "Load Banner");
        loadBanner(banner, true);
    }

    /**
     * Sends the request when loadNow is true or not paused; otherwise it checks again after the
     * banner's update time. For example, while paused checkBannerUpdate leads to repeated checks
     * at that interval until resume clears paused.
     */
    private void loadBanner(final Banner banner, boolean loadNow) {
        if (banner != null && !banner.isDestroyed()) {
            if (!banner.isInitialized()) {
                initBanner(banner);
            }
            System.out.println("TEST!!! AdService TryToLoadBanner: " + paused);

            if (loadNow || !paused) {
                try {
                    banner.loadAd();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("TEST!!! EXCEPTION=");
                    // After an exception this retries with loadNow false once the banner's fail
                    // update time has passed, so a loadAd that keeps throwing cannot recurse.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadBanner(banner, false);
                        }
                    }, banner.getFailUpdateTime());
                }
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadBanner(banner, false);
                    }
                }, banner.getUpdateTime());
            }
        }
    }

    /**
     * Does nothing after stopRequests; otherwise it posts a non-forced load to the current looper.
     */
    public void checkBannerUpdate(final Banner banner) {
        if (!stopRequests) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    currentBannerIndex = 0;
                    loadBanner(banner, false);
                }
            });
        }
    }

    /***********Interstitial Begin************/

    public void loadInterstitial() {
        loadInterstitial(interstitial);
    }

    /**
     * The argument becomes the cooldown length used by the next startTimerBetweenInterstitialAds,
     * then an ordinary load follows.
     */
    public void loadInterstitial(int delay) {
        Log.v("TEST!", "Load Interstitial: delay " + delay);
        interstitialDelay = delay;

        loadInterstitial(interstitial);
    }


    /**
     * Registers the ad on first use. While paused it checks again after noAdTimePenalty, and after
     * a throwing loadAd it retries after the update time unless stopRequests is set; both retries
     * read the interstitial field, so a replacement made in the meantime is the one loaded.
     */
    private void loadInterstitial(final Interstitial interstitial) {
        if (interstitial != null && !interstitial.isDestroyed()) {
            if (!interstitial.isInitialized()) {
                initInter(interstitial);
            }
            System.err.println("WATER TEST!!! load inter=" + interstitial.getID() + " paused=" + paused);
            if (paused) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitial(AdService2.this.interstitial);
                    }
                }, noAdTimePenalty);
            } else {
                try {
                    interstitial.loadAd();
                } catch (Exception e) {
                    if (!stopRequests) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                currentInterIndex = 0;

                                loadInterstitial(AdService2.this.interstitial);

                            }
                        }, this.interstitial.getUpdateTime());
                    }
                }
            }
        }
    }

    /**
     * While a rewarded interstitial is pending, the rewarded listener hears of the load; the
     * instance then becomes the one the show methods use.
     */
    public void intertitialAdLoaded(Interstitial interstitial) {
        if (rewardedAdListener != null && isInterRewarded) {
            rewardedAdListener.videoLoaded();
            rewardedAdListener.updateButton();
        }
        this.interstitialCurrent = interstitial;
    }

    /**
     * Both listeners hear of the failure, the rewarded one only in rewarded mode, and the failed
     * instance, not the field, is requested again after its update time unless requests are
     * stopped.
     */
    public void intertitialAdFailed(final Interstitial interstitial) {
        if (interstitialAdListener != null) {
            interstitialAdListener.interFailed();
        }

        if (rewardedAdListener != null && isInterRewarded) {
            rewardedAdListener.videoFailed();
        }
        if (!stopRequests) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadInterstitial(interstitial);
                }
            }, interstitial.getUpdateTime());
        }
    }

    public void interstitialAdOpened() {
        if (interstitialAdListener != null) {
            interstitialAdListener.interOpened();
        }
    }

    /**
     * The next interstitial is requested before the listeners are told of the close.
     */
    public void interstitialAdClosed() {


        currentInterIndex = 0;
        loadInterstitial(interstitial);

        if (interstitialAdListener != null) {
            interstitialAdListener.interClosed();
        }
        // Closing a rewarded interstitial grants the reward, then reports the close; the flag is
        // cleared only when a rewarded listener exists.
        if (isInterRewarded) {
            if (rewardedAdListener != null) {
                rewardedAdListener.videoRewarded();
                rewardedAdListener.videoClosed();
                isInterRewarded = false;
            }
        }
    }

    /**
     * Registers this service as the interstitial's listener and marks it so later loads skip this
     * step.
     */
    private void initInter(final Interstitial interB) {
        interB.setAdListener(this);
        interB.setInitialized();
    }
    /********Interstitial End************/


    public void setVideoRequestAllowed(boolean videoRequestAllowed) {
        isVideoRequestAllowed = videoRequestAllowed;
    }

    /**
     * Gated by isVideoRequestAllowed and skips destroyed ads; while paused it checks again after
     * noAdTimePenalty, and a throwing loadAd is retried after the ad's update time, with no
     * stopRequests check.
     */
    private void loadRewarded(final RewardedVideo rewarded) {
        if (isVideoRequestAllowed) {
            if (rewarded != null && !rewarded.isDestroyed()) {
                if (!rewarded.isInitialized()) {
                    initRewarded(rewarded);
                }
                if (paused) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadRewarded(rewarded);
                        }
                    }, noAdTimePenalty);
                } else {
                    try {
                        rewarded.loadAd();
                    } catch (Exception ex) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                currentInterIndex = 0;
                                loadRewarded(rewarded);

                            }
                        }, rewarded.getUpdateTime());
                    }
                }

            }
        }
    }

    /**
     * Registers this service as the rewarded ad's listener and marks it so later loads skip this
     * step.
     */
    private void initRewarded(final RewardedVideo rewardedB) {
        rewardedB.setAdListener(this);
        rewardedB.setInitialized();
    }

    /**
     * The listener hears of the load first, then the instance becomes the current rewarded video.
     */
    public void rewardedAdLoaded(RewardedVideo rewarded) {
        if (rewardedAdListener != null) {
            rewardedAdListener.videoLoaded();

            rewardedAdListener.updateButton();
        }
        rewardedCurrent = rewarded;
    }

    /**
     * Retries the rewardedVideo field, while the overload below retries the instance that failed.
     */
    public void rewardedAdFailed() {
        if (rewardedAdListener != null) {
            rewardedAdListener.videoFailed();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRewarded(rewardedVideo);
            }
        }, rewardedVideo.getUpdateTime());
    }

    public void rewardedAdFailed(final RewardedVideo rewarded) {
        if (rewardedAdListener != null) {
            rewardedAdListener.videoFailed();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRewarded(rewarded);
            }
        }, rewarded.getUpdateTime());
    }

    public RewardedVideo getCurrentRewardedVideo() {
        return rewardedCurrent;
    }

    public void rewardedAdOpened() {
        if (rewardedAdListener != null) {
            rewardedAdListener.videoOpened();
        }
    }

    /**
     * The listener hears of the close, then the rewardedVideo field is requested again.
     */
    public void rewardedAdClosed() {
        if (rewardedAdListener != null) {
            rewardedAdListener.videoClosed();
        }

        loadRewarded(rewardedVideo);
    }

    /**
     * Both this and interIsRewarded forward to the same listener method.
     */
    public void videoIsRewarded() {
        if (rewardedAdListener != null) {
            rewardedAdListener.videoRewarded();
        }
    }

    public void interIsRewarded() {
        if (rewardedAdListener != null) {
            rewardedAdListener.videoRewarded();
        }
    }

    /**
     * Checked by checkBannerUpdate and the interstitial retries only; nothing here sets it back to
     * false.
     */
    boolean stopRequests = false;

    public void stopRequests() {
        stopRequests = true;
    }

    private static final int UPDATE_TIME_FOR_EXPENSIVE = 60000;
    boolean expensiveAdShown = false;

    void setExpensiveAd(boolean expensive) {
        expensiveAdShown = expensive;
    }

    public boolean isExpensiveAd() {
        return expensiveAdShown;
    }


    boolean paused = false;

    /**
     * Paused loads are postponed rather than dropped, and the Google AdView, if current, is paused
     * too.
     */
    public void pause() {
        paused = true;
        if (getCurrentView() != null && getCurrentView() instanceof  AdView){
            ((AdView)getCurrentView()).pause();
        }
    }

    /**
     * Loads that were postponed pick this up at their next scheduled check.
     */
    public void resume() {
        paused = false;
        if (getCurrentView() != null && getCurrentView() instanceof  AdView){
            ((AdView)getCurrentView()).resume();
        }
    }


    public void setAdPopupListener(AdPopupListener listener) {
        adListener = listener;
    }

    public void setRewardedAdListener(RewardedAdListener listener) {
        rewardedAdListener = listener;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        interstitialAdListener = listener;
    }


    /**
     * The fields keep the destroyed ads, and each load method skips destroyed ads, so pending
     * Handler retries do nothing afterwards.
     */
    public void destroyAll() {
        if (flipper != null) {
            flipper.removeAllViews();
        }
        if (banner != null) {
            banner.destroy();
        }
        if (interstitial != null) {
            interstitial.destroy();
        }
        if (rewardedVideo != null) {
            rewardedVideo.destroy();
        }
    }

    /**
     * Set by showRewardedInterstitial; while true, interstitial load, failure and close are also
     * reported to the rewarded listener.
     */
    boolean isInterRewarded = false;

}
