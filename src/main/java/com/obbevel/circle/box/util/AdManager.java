/*
 * Decides when to show full-screen ads and logs play-time analytics. checkShowFullAd shows an
 * interstitial once a growing delay has passed since the last one: it starts at two minutes, adds
 * 30 s per ad and stops at four minutes. A separate Handler loop started by runInactiveChecker
 * shows an interstitial, or else a rewarded video, once the idle period begun by resetInactivity
 * passes a minute. Both paths share timeIndex and inactiveTimeStart, and initInstance must run
 * before getInstance.
 */
package com.obbevel.circle.box.util;

import android.os.Handler;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbevel.circle.box.CircleBox;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.EventTracker;

/**
 * Handles all interstitial (full screen) ad logic.
 */
public class AdManager {

    /**
     * Shared instance; getInstance throws until initInstance sets it, and a later initInstance
     * replaces it with fresh timers and counters.
     */
    static AdManager INSTANCE;

    /**
     * Milestone thresholds in milliseconds, e.g. min30 is 30 × 60000 = 1,800,000.
     */
    long min30 = 30*60000;
    long min45 = 45*60000;
    long min60 = 60*60000;
    long min90 = 90*60000;

    /**
     * Counts calls to checkShowFullAd since the last ad was shown.
     */
    int callIndex = 0;
    /**
     * How long we wait between showing full screen ads.
     */
    int dynamicAdDelay = 2 * 60 * 1000;
    /**
     * Increase every time we show an interstitial ad.
     */
    int dynamicAdChange = 30 * 1000;
    /**
     * Maximum length between ads.
     */
    int dynamicAdDelayMax = 4 * 60 * 1000;
    /**
     * Idle time needed before the checker may show an ad, and also the wait before the checker's
     * first run.
     */
    int inactivityDelay = 60 * 1000;
    /**
     * Start of the current idle period; 0 means idle tracking is off and the checker skips it.
     */
    long inactiveTimeStart = 0;

    /**
     * Keeps current time value for decision calls of when to show full ad.
     */
    long timeIndex;
    /**
     * Session start for the one-off 30, 45, 60 and 90 minute milestones; each Repeat field
     * restarts whenever its repeating event fires.
     */
    long startTimeIndex;
    long startTimeIndexRepeat30;
    long startTimeIndexRepeat60;

    CircleBox context;
    SavesHandler saves;

    /**
     * All four clocks start here, so the first interstitial waits more than the initial two-minute
     * delay and milestones count from construction.
     */
    private AdManager(CircleBox context, SavesHandler saves) {
        this.context = context;
        this.saves = saves;
        timeIndex = System.currentTimeMillis();
        startTimeIndex = System.currentTimeMillis();
        startTimeIndexRepeat30 = System.currentTimeMillis();
        startTimeIndexRepeat60 = System.currentTimeMillis();
        if (CircleBox.NO_AD_NO_LINKS || saves.isAdRemoved()) {
            EventTracker.getInstance().trackEvent("InactiveStat3", "NoAds", "", 1);
        }
        // Reset then stop leaves inactiveTimeStart at 0, so no idle ad fires until resetInactivity
        // is called again.
        resetInactivity();
        stopInactivity();
    }

    public static void initInstance(CircleBox context, SavesHandler saves) {
        INSTANCE = new AdManager(context, saves);
    }

    public static AdManager getInstance() {
        if(INSTANCE == null) {
            throw new IllegalStateException("AdManager is not instanciated. Call initInstance from your main activity.");
        }
        return INSTANCE;
    }

    /**
     * Starts a self-reposting poll whose first run comes inactivityDelay after this call, then
     * every 5 s. The Handler binds to the calling thread's Looper, and each call starts another
     * independent loop.
     */
    public void runInactiveChecker() {
        final Handler mHandler = new Handler();
        Runnable checkAction = new Runnable() {

            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // Example: resetInactivity at 0 and a run at 65,000 ms gives 65,000 > 60,000, so
                // an ad is tried; a run at 55,000 waits for a later poll.
                if(inactiveTimeStart != 0 && now - inactiveTimeStart > inactivityDelay) {
                    if(context.isAdMobInterReady()) {
                        // Cleared before showing so one idle period triggers at most one ad;
                        // a level's ad is spaced from this one too.
                        inactiveTimeStart = 0;
                        timeIndex = now;
                        EventTracker.getInstance().trackEvent("InactiveStat3", "ShowInter","" + inactivityDelay, 1);
                        context.showAdNow();
                    } else if(context.isRewardedAdIsLoaded()) {
                        inactiveTimeStart = 0;
                        EventTracker.getInstance().trackEvent("InactiveStat3", "ShowRewarded","" + inactivityDelay, 1);
                        context.showVideo();
                    } else {
                        // Nothing is cleared here, so while idle lasts and no ad is loaded, each 5
                        // s poll repeats the online check and logs again.
                        ObbevelActivity.isOnline( isOnline -> {
                            if(!isOnline) {
                                EventTracker.getInstance().trackEvent("InactiveStat3", "NoInternet","" + inactivityDelay, 1);
                            } else {
                                EventTracker.getInstance().trackEvent("InactiveStat3", "NothingToShow","" + inactivityDelay, 1);
                            }
                        });

                    }
                }
                // Reposting after every outcome, including a shown ad, keeps the loop alive.
                mHandler.postDelayed(this, 5000);
            }
        };
        mHandler.postDelayed(checkAction, inactivityDelay);
    }

    /**
     * When ads are off this leaves inactiveTimeStart unchanged, so idle tracking is never armed.
     */
    public void resetInactivity() {
        if(CircleBox.NO_AD_NO_LINKS || saves.isAdRemoved()) return;
        inactiveTimeStart = System.currentTimeMillis();
    }
    public void stopInactivity() {
        inactiveTimeStart = 0;
    }

    /**
     * Milestones are checked on every call. An interstitial is tried only after more than
     * dynamicAdDelay since the last shown one, and if none is ready timeIndex stays put, so the
     * next call tries again.
     */
    public void checkShowFullAd() {
        long nowTime = System.currentTimeMillis();
        checkSendEvent(nowTime);
        if (nowTime - timeIndex > dynamicAdDelay) {
            tryShowFullAd();
        } else {
            callIndex++;
        }

    }
    /**
     * State advances before showAdNow, so if showing throws, the delay has already grown and false
     * is returned. Growth: 120,000 → 150,000 → 180,000 → 210,000 → 240,000, then capped at
     * 240,000.
     */
    private boolean tryShowFullAd() {
        boolean isSucess = false;
        try {
            if (context.isAdMobInterReady()) {
                timeIndex = System.currentTimeMillis();
                callIndex = 0;
                dynamicAdDelay += dynamicAdChange;
                if (dynamicAdDelay > dynamicAdDelayMax) {
                    dynamicAdDelay = dynamicAdDelayMax;
                }
                context.showAdNow();
                isSucess = true;
            }
        } catch (Exception e) {
            return false;
        }
        return isSucess;
    }


    /**
     * Once the 90min flag is in saves, both repeating and one-off events stop. Repeat markers
     * restart at the current clock. One-off checks are nested: at 50 minutes since start, 30min
     * and 45min fire if their flags are unset, and later calls skip them.
     */
    public void checkSendEvent(long nowTime) {
        if(saves.getBooleanParam("90min", false)) return;

        if(nowTime - startTimeIndexRepeat30 > min30) {
            startTimeIndexRepeat30 = System.currentTimeMillis();
            trackPerfEvent("30minRepeat");
        }
        if(nowTime - startTimeIndexRepeat60 > min60) {
            startTimeIndexRepeat60 = System.currentTimeMillis();
            trackPerfEvent("60minRepeat");
        }

        if(nowTime - startTimeIndex > min30) {
            if(!saves.getBooleanParam("30min", false)) {
                saves.setBooleanParam("30min", true);
                trackPerfEvent("30min");
            }
            if(nowTime - startTimeIndex > min45) {
                if(!saves.getBooleanParam("45min", false)) {
                    saves.setBooleanParam("45min", true);
                    trackPerfEvent("45min");
                }
                if(nowTime - startTimeIndex > min60) {
                    if(!saves.getBooleanParam("60min", false)) {
                        saves.setBooleanParam("60min", true);
                        trackPerfEvent("60min");
                    }
                    // No own guard is needed here, because setting 90min makes the next call
                    // return at the top.
                    if(nowTime - startTimeIndex > min90) {
                        saves.setBooleanParam("90min", true);
                        trackPerfEvent("90min");
                    }
                }
            }
        }

    }

    /**
     * Sends the same name with a Play prefix, e.g. Play45min, to Firebase Analytics and to the
     * event tracker.
     */
    private void trackPerfEvent(String name) {

        FirebaseAnalytics.getInstance(context).logEvent("Play" + name, null);
        EventTracker.getInstance().trackEvent("Performance", "Play" + name, "", 1);
    }

}
