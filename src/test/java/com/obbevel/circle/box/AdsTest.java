/*
 * Runs the CircleBox activity and moves simulated time forward with idleFor to check banner
 * refresh and retry, interstitial timing, rewarded videos, purchase handling, analytics events and
 * the reminder's PendingIntents. Posted main-thread work runs only when a test idles the looper,
 * so each step is followed by idle or idleFor. Results are read from log lines written by the ad,
 * billing and analytics classes, from saved preferences and from the view tree. Activities are
 * started through startController, which records them so that destroyActivities can tear them
 * down. Static state that outlives a test is reset before each one.
 */
package com.obbevel.circle.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.applovin.mediation.ads.MaxAdView;
import com.obbevel.circle.box.util.AdManager;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.ad.service.AdService2;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.CellElem;
import com.obbevel.notification.MyJobIntentService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import scoreserver.ScoreServer;

/**
 * Ads, rewarded video, purchases and analytics of CircleBox, joined through the stand-ins
 * (AppLovin MAX, Play Billing, Firebase Analytics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// AdManager reads System.currentTimeMillis: instrumented, it follows the looper clock.
@Config(instrumentedPackages = "com.obbevel.circle.box.util")
public class AdsTest {

    private static final int PURCHASED = Purchase.PurchaseState.PURCHASED;
    /**
     * Every activity a test starts is recorded here, so one failing test cannot leave a live
     * activity behind for the next.
     */
    private final List<ActivityController<CircleBox>> started = new ArrayList<>();

    /**
     * These statics survive between tests in the same process, so a flag, singleton or owned
     * purchase set in one test would otherwise leak into the next.
     */
    @Before
    public void resetStatics() {
        ObbevelActivity.NO_AD_NO_LINKS = false;
        Performance.INSTANCE = null;
        BillingClient.setOwnedPurchases(BillingClient.ProductType.INAPP, Collections.emptyList());
        BillingClient.setOwnedPurchases(BillingClient.ProductType.SUBS, Collections.emptyList());
    }

    /** Ends the started activities: their billing clients disconnect, the shared rewarded ad is let go. */
    @After
    public void destroyActivities() {
        for (ActivityController<CircleBox> c : started) {
            // The ad service is destroyed before the lifecycle calls, so ad objects it holds are
            // released first.
            c.get().getAdHandler().getAdService().destroyAll();
            c.pause().stop().destroy();
        }
        started.clear();
        // Tests set this flag directly or through a purchase; it is reset here as well as before
        // each test.
        ObbevelActivity.NO_AD_NO_LINKS = false;
    }

    /** Starts CircleBox and waits until the ad SDK stand-in is initialised (after the GDPR switch fetch). */
    private ActivityController<CircleBox> startController() throws InterruptedException {
        // setup runs the activity through create, start and resume.
        ActivityController<CircleBox> c = Robolectric.buildActivity(CircleBox.class).setup();
        started.add(c);
        AdService2 ads = c.get().getAdHandler().getAdService();
        // The wait is capped at 1500 rounds of 20 ms, about 30 s of real time. Each round idles
        // the looper so answers posted from background threads get to run.
        for (int i = 0; i < 1500 && ads.getCurrentRewardedVideo() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        assertNotNull("ad SDK initialised", ads.getCurrentRewardedVideo());
        return c;
    }

    private CircleBox start() throws InterruptedException {
        return startController().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static SavesHandler saves() {
        return new SavesHandler(RuntimeEnvironment.getApplication(), "circlebox");
    }

    /** What the ad area's flipper shows, or null. */
    private static View adShown(CircleBox game) {
        ViewGroup root = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // The last child of the root layout is the ad area, and its first child is the flipper
        // whose first child is on show.
        ViewGroup flipper = (ViewGroup) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
        return flipper.getChildCount() == 0 ? null : flipper.getChildAt(0);
    }

    /** Analytics events named exactly name (with or without parameters). */
    private static long events(String name) {
        // Matching the exact name, or the name followed by a space and parameters, keeps
        // events("Play30min") from also counting "Play30minRepeat".
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(l -> l.msg.equals(name) || l.msg.startsWith(name + " ")).count();
    }

    private static long logs(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(msg)).count();
    }

    private static long interstitialsShown() {
        return logs("MaxApplovin Interstitial", "Displayed");
    }

    private static String hintLabel(CircleBox game, int hints) {
        return game.getString(R.string.hint) + " " + hints;
    }

    // The banner
    @Test
    public void bannerFillsTheAdAreaWhileAdsAreOn() throws Exception {
        CircleBox game = start();
        assertTrue(adShown(game) instanceof MaxAdView);
        assertSame(game.getAdHandler().getAdService().getCurrentView(), adShown(game));
        // One load of the banner unit has been logged once the SDK is ready.
        assertEquals(1, logs("MaxApplovin Banner", "Loaded circlebox_banner"));
        // The banner asks for the next one every 30 s and keeps one view in the area.
        idleFor(Duration.ofSeconds(31));
        assertEquals(2, logs("MaxApplovin Banner", "Loaded circlebox_banner"));
        assertTrue(adShown(game) instanceof MaxAdView);
    }

    @Test
    public void bannerLoadThatThrowsIsRetriedAfterTheFailDelay() throws Exception {
        CircleBox game = start();
        AdService2 ads = game.getAdHandler().getAdService();
        int[] loads = {0};
        // The banner's view is replaced through reflection with one whose every load throws,
        // counting the attempts.
        ReflectionHelpers.setField(ReflectionHelpers.getField(ads, "banner"), "adView",
                new MaxAdView("circlebox_banner", game) {
                    @Override
                    public void loadAd() {
                        loads[0]++;
                        throw new IllegalStateException("no connection");
                    }
                });
        ads.loadBanner();
        idle();
        assertEquals(1, loads[0]);
        // At 40 s the retry and the banner's own 30 s request have both tried again.
        idleFor(Duration.ofSeconds(40));
        // One load at the start plus two more within 40 s gives 3.
        assertEquals(3, loads[0]);
    }

    /** The delay URL of the instant-ads constructor answers late: until then the ad area has no height. */
    @Test
    public void adHandlerWaitingForItsDelayAnswersQueries() throws Exception {
        CircleBox game = start();
        boolean[] created = {false};
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket at once leaves a port that
        // refuses connections, so the delay request fails quickly.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AdHandler handler = new AdHandler(game, null, null, "", "circlebox_banner", 30000, "circlebox_interstitial",
                null, "http://localhost:" + closedPort + "/delay", () -> {
                    created[0] = true;
                    return null;
                }, false);
        // Right after construction, before the delay answer, the ad area reports a height of 0.
        assertEquals(0, handler.getAdHeight());
        // The loop waits up to 500 rounds of 20 ms for the factory lambda; the lambda only records
        // that it was called.
        for (int i = 0; i < 500 && !created[0]; i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        // Then the service with the ad units takes over and shows its banner.
        assertNotNull(handler.getAdService().getCurrentView());
    }

    @Test
    public void noBannerIsRequestedWithAdsRemoved() throws Exception {
        // Removed by the flag, then by a saved remove-ads bonus; rewarded videos still start.
        for (boolean byFlag : new boolean[]{true, false}) {
            // The first round removes ads with the flag alone; the second saves the bonus with the
            // flag off.
            ObbevelActivity.NO_AD_NO_LINKS = byFlag;
            saves().setAdRemoved(!byFlag);
            CircleBox game = start();
            idleFor(Duration.ofSeconds(31));
            assertNull(game.getAdHandler().getAdService().getCurrentView());
            assertNull(adShown(game));
            assertTrue(game.isRewardedAdIsLoaded());
            // Each round ends its activity, so the next start reads the changed settings afresh.
            destroyActivities();
        }
        // Across both starts, not a single banner log line was written.
        assertTrue(ShadowLog.getLogsForTag("MaxApplovin Banner").isEmpty());
    }

    // Interstitials (loaded 100 s after the SDK starts)
    @Test
    public void idleMinuteShowsAnInterstitialAndEachMoveResetsIt() throws Exception {
        CircleBox game = start();
        // After 100 s the interstitial is loaded.
        idleFor(Duration.ofSeconds(100));
        assertTrue(game.isAdMobInterReady());
        CellElem cell = null;
        // This keeps the last CellElem found; any playing cell is enough to count as a move.
        for (Cell c : game.board.getCells()) {
            if (c instanceof CellElem) cell = (CellElem) c;
        }
        cell.performClick();
        idleFor(Duration.ofSeconds(50));
        cell.performClick();
        idleFor(Duration.ofSeconds(55));
        // At 55 s after the second click nothing has shown, although 105 s have passed since the
        // first, so the second click restarted the idle count.
        assertEquals(0, interstitialsShown());
        idleFor(Duration.ofSeconds(10));
        // At 65 s after the last move, the idle ad has shown.
        assertEquals(1, interstitialsShown());
        assertEquals(1, events("InactiveStat3"));
        // One idle period gives one ad; the closed one is replaced by the next.
        idleFor(Duration.ofSeconds(100));
        assertEquals(1, interstitialsShown());
        assertTrue(game.isAdMobInterReady());
        // A level's ad keeps its spacing after the idle ad too.
        AdManager.getInstance().checkShowFullAd();
        idle();
        assertEquals(1, interstitialsShown());
    }

    @Test
    public void idleAdShowsInsideTheSpacingOfALevelsAd() throws Exception {
        CircleBox game = start();
        // 121 s passes the first delay for a level's ad, so the next check shows one.
        idleFor(Duration.ofSeconds(121));
        AdManager.getInstance().checkShowFullAd();
        idle();
        assertEquals(1, interstitialsShown());
        // A move, then an idle minute that ends inside the 2 min spacing after that ad.
        for (Cell c : game.board.getCells()) {
            if (c instanceof CellElem) {
                c.performClick();
                break;
            }
        }
        idleFor(Duration.ofSeconds(65));
        assertEquals(2, interstitialsShown());
    }

    @Test
    public void fullAdWaitsForTheGrowingDelayAndALoadedAd() throws Exception {
        ActivityController<CircleBox> c = startController();
        CircleBox game = c.get();
        // Paused, the interstitial cannot load: the delay passes with nothing to show.
        c.pause();
        idleFor(Duration.ofSeconds(121));
        AdManager.getInstance().checkShowFullAd();
        assertFalse(game.isAdMobInterReady());
        c.resume();
        idleFor(Duration.ofSeconds(10));
        AdManager.getInstance().checkShowFullAd();
        idle();
        assertEquals(1, interstitialsShown());
        // The gap grows by 30 s per shown ad, up to 4 min.
        int shown = 1;
        // After the 1st ad, the next needs more than 150 s, then 180, 210 and 240 s, and 240 s
        // again after the 5th, as the last two rounds show.
        for (int gap : new int[]{150, 180, 210, 240, 240}) {
            idleFor(Duration.ofSeconds(gap));
            AdManager.getInstance().checkShowFullAd();
            idle();
            // At exactly the gap nothing shows; one more millisecond is enough, so the gap must be
            // strictly exceeded.
            assertEquals("at the gap of " + gap + " s", shown, interstitialsShown());
            idleFor(Duration.ofMillis(1));
            AdManager.getInstance().checkShowFullAd();
            idle();
            assertEquals("after the gap of " + gap + " s", ++shown, interstitialsShown());
        }
    }

    // Rewarded video for a hint
    @Test
    public void rewardedVideoGivesAHintAndReloads() throws Exception {
        CircleBox game = start();
        int hints = saves().getNumberOfHints();
        assertTrue(game.videoButton.isClickable());
        assertNull(game.videoButton.getBackground().getColorFilter());
        // The click asks for playback; the result arrives as a posted task.
        game.videoButton.performClick();
        // The video plays through (one posted answer of the stand-in) and is used up.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(1, logs("MaxApplovin Rewarded", "Displayed"));
        assertEquals(hints + 1, saves().getNumberOfHints());
        assertEquals(hintLabel(game, hints + 1), game.hintText.getText().toString());
        // While no video is loaded, the button cannot be clicked and is shown greyed by a colour
        // filter.
        assertFalse(game.videoButton.isClickable());
        assertNotNull(game.videoButton.getBackground().getColorFilter());
        // Closing asked for the next video.
        idle();
        // After idling, the next video has loaded, and the button is clickable again with its
        // filter removed.
        assertTrue(game.isRewardedAdIsLoaded());
        assertTrue(game.videoButton.isClickable());
        assertNull(game.videoButton.getBackground().getColorFilter());
    }

    @Test
    public void rewardedInterstitialAskedBeforeOneLoadedRewardsNoLaterInterstitial() throws Exception {
        CircleBox game = start();
        int hints = saves().getNumberOfHints();
        // Asked for before any rewarded interstitial has loaded.
        game.getAdHandler().getAdService().showRewardedInterstitial();
        idleFor(Duration.ofSeconds(121));
        AdManager.getInstance().checkShowFullAd();
        idle();
        assertEquals(1, interstitialsShown());
        // The ordinary interstitial shown later grants no hint, so the early request was not
        // carried over to it.
        assertEquals(hints, saves().getNumberOfHints());
    }

    // Purchases through the billing stand-in
    @Test
    public void purchaseOfNoAdsAndHintsIsApplied() throws Exception {
        CircleBox game = start();
        // The start asked for in-app and subscription purchases, processed together; the store owns none.
        assertEquals(1, logs(game.BILLING_TAG, "purchase list size: 0"));
        assertFalse(ObbevelActivity.NO_AD_NO_LINKS);
        assertEquals(0, saves().getNumberOfHints());
        assertTrue(adShown(game) instanceof MaxAdView);

        // The billing client delivers a purchase update as if the store had just completed it.
        BillingClient.reportPurchases(Collections.singletonList(new Purchase("no_ads", "t1", PURCHASED)));
        idle();
        assertTrue(ObbevelActivity.NO_AD_NO_LINKS);
        assertTrue(saves().isAdRemoved());
        View ad = adShown(game);
        // The banner is replaced by a view that is not an ad view.
        assertFalse(ad instanceof MaxAdView);
        idleFor(Duration.ofSeconds(61));
        // 61 s later the same view is still shown, so no refresh put a banner back.
        assertSame(ad, adShown(game));

        BillingClient.reportPurchases(Collections.singletonList(new Purchase("10hints", "t2", PURCHASED)));
        idle();
        assertEquals(10, saves().getNumberOfHints());
        assertEquals(hintLabel(game, 10), game.hintText.getText().toString());
    }

    @Test
    public void reportedPurchasesFollowTheirProductRules() throws Exception {
        CircleBox game = start();
        // The purchase with state 2 is not PURCHASED, so its 10 hints are not granted. The 25
        // hints and 5 + 10 = 15 skips apply, and the unknown product changes nothing.
        BillingClient.reportPurchases(Arrays.asList(
                new Purchase("25hints", "a", PURCHASED),
                new Purchase("10hints", "pending", 2),
                new Purchase("skip5", "b", PURCHASED),
                new Purchase("skip10", "c", PURCHASED),
                new Purchase("unknown", "d", PURCHASED)));
        idle();
        assertEquals(25, saves().getNumberOfHints());
        assertEquals(15, saves().getNumberOfSkips());
        assertFalse(saves().isAdRemoved());
        assertTrue(adShown(game) instanceof MaxAdView);

        BillingClient.reportPurchases(Collections.singletonList(new Purchase("20hints_noads", "e", PURCHASED)));
        idle();
        // The bundle adds 20 hints to the earlier 25, giving 45, and removes ads.
        assertEquals(45, saves().getNumberOfHints());
        assertEquals(hintLabel(game, 45), game.hintText.getText().toString());
        assertTrue(saves().isAdRemoved());
        // Removing ads through the bundle does not mark a subscription as issued.
        assertFalse(saves().getBooleanParam("subscription_issued", false));

        BillingClient.reportPurchases(Collections.singletonList(new Purchase("subscription_month", "f", PURCHASED)));
        idle();
        assertTrue(saves().getBooleanParam("subscription_issued", false));
        // The subscription sets the saved flag and turns the ad flag on.
        assertTrue(ObbevelActivity.NO_AD_NO_LINKS);
    }

    @Test
    public void endedSubscriptionRestoresAdsOnStart() throws Exception {
        // Ended, nothing else owned: ads come back.
        saves().setBooleanParam("subscription_issued", true);
        saves().setAdRemoved(true);
        start();
        assertFalse(saves().getBooleanParam("subscription_issued", false));
        assertFalse(saves().isAdRemoved());
        assertFalse(ObbevelActivity.NO_AD_NO_LINKS);
        destroyActivities();

        // Ended, but ads were bought too: they stay off.
        saves().setBooleanParam("subscription_issued", true);
        saves().setAdRemoved(true);
        // This time the store reports a no-ads purchase, so ads stay removed although the
        // subscription flag is still cleared.
        BillingClient.setOwnedPurchases(BillingClient.ProductType.INAPP,
                Collections.singletonList(new Purchase("no_ads", "g", PURCHASED)));
        start();
        assertFalse(saves().getBooleanParam("subscription_issued", false));
        assertTrue(saves().isAdRemoved());
        assertTrue(ObbevelActivity.NO_AD_NO_LINKS);
        destroyActivities();

        // Still running: ads stay off, no banner is asked for, and the subscription stays issued.
        BillingClient.setOwnedPurchases(BillingClient.ProductType.INAPP, Collections.emptyList());
        BillingClient.setOwnedPurchases(BillingClient.ProductType.SUBS,
                Collections.singletonList(new Purchase("subscription", "h", PURCHASED)));
        saves().setBooleanParam("subscription_issued", true);
        // Clearing the log means the banner check below covers only this third start.
        ShadowLog.clear();
        start();
        idleFor(Duration.ofSeconds(31));
        assertTrue(saves().getBooleanParam("subscription_issued", false));
        assertTrue(saves().isAdRemoved());
        assertTrue(ShadowLog.getLogsForTag("MaxApplovin Banner").isEmpty());
    }

    @Test
    public void consumedHintsAreGrantedOnceAcrossStarts() throws Exception {
        // The owned hints purchase is seen at both starts; 10 hints after two starts shows it was
        // granted once.
        BillingClient.setOwnedPurchases(BillingClient.ProductType.INAPP,
                Collections.singletonList(new Purchase("10hints", "i", PURCHASED)));
        start();
        destroyActivities();
        start();
        assertEquals(10, saves().getNumberOfHints());
    }

    // Analytics and consent
    @Test
    public void adRevenueClicksAndPlayTimeReachAnalytics() throws Exception {
        CircleBox game = start();
        // The banner shown at start reports its revenue once, with every parameter in this exact
        // form.
        assertEquals(1, events("custom_ad ad_format=banner ad_platform=MAX ad_source=stand-in"
                + " ad_unit_name=circlebox_banner currency=USD value=0.0"));
        adShown(game).performClick();
        assertEquals(1, events("AdClicks1"));
        // A click on the banner sends one click event and adds one to the saved click count.
        assertEquals(1, saves().getAdClicks());

        // 31 simulated minutes pass the first 30-minute mark.
        idleFor(Duration.ofMinutes(31));
        AdManager.getInstance().checkShowFullAd();
        idle();
        assertEquals(1, events("custom_ad ad_format=interstitial ad_platform=MAX ad_source=stand-in"
                + " ad_unit_name=circlebox_interstitial currency=USD value=0.0"));
        assertEquals(1, events("Play30min"));
        assertEquals(1, events("Play30minRepeat"));
        // One-shot events stay once per install, repeats come every 30/60 minutes.
        idleFor(Duration.ofMinutes(31));
        AdManager.getInstance().checkShowFullAd();
        assertEquals(1, events("Play30min"));
        // At 62 minutes the 30-minute repeat has fired twice, while Play30min is still counted
        // once, and the 45- and 60-minute events have fired once each.
        assertEquals(2, events("Play30minRepeat"));
        assertEquals(1, events("Play45min"));
        assertEquals(1, events("Play60min"));
        assertEquals(1, events("Play60minRepeat"));
    }

    /** A German user; the maker's GDPR switch answers 1 from the score-server stand-in, the HTTP proxy. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void agreementsButtonRunsTheConsentFlow() throws Exception {
        HttpServer proxy = ScoreServer.start(0, true);
        // HTTP traffic goes through the local proxy only while the activity starts; the properties
        // are cleared and the proxy stopped in finally, so later tests connect directly.
        System.setProperty("http.proxyHost", proxy.getAddress().getHostString());
        System.setProperty("http.proxyPort", "" + proxy.getAddress().getPort());
        CircleBox game;
        try {
            game = start();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            proxy.stop(0);
        }
        ViewGroup root = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(0)).getChildAt(0).performClick();
        View agreements = ShadowDialog.getLatestDialog().findViewById(com.obbevel.common.R.id.settings_agreements);
        assertEquals(View.VISIBLE, agreements.getVisibility());
        agreements.performClick();
        idle();
        assertEquals(1, logs("AppLovinCmpService", "Consent flow shown to an existing user"));
    }

    // The daily reminder: its PendingIntents state their mutability, as API 31+ requires at the manifest's target.
    @Test
    public void reminderPendingIntentsAreImmutable() throws Exception {
        CircleBox game = start();
        // This is the PendingIntent of the next scheduled alarm, the one that starts the daily
        // reminder.
        PendingIntent alarm = shadowOf(game.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation;
        assertTrue(shadowOf(alarm).isImmutable());
        // The saved intent is copied and given the "name=text" form, which carries a fixed push
        // text.
        Intent work = new Intent(shadowOf(alarm).getSavedIntent()).putExtra("gamename", "circlebox=Come back");
        // onHandleWork is not public, so it is called through reflection on a freshly created
        // service.
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(MyJobIntentService.class).create().get(),
                "onHandleWork", ClassParameter.from(Intent.class, work));
        idle();
        Notification reminder = shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The notification's tap intent is checked for immutability as well as the alarm's.
        assertTrue(shadowOf(reminder.contentIntent).isImmutable());
    }
}
