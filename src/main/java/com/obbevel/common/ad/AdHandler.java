/*
 * Connects an Activity to an AdService2 that serves banner, interstitial and rewarded ads, and
 * adds the game's own image banners and cross-promotion offers fetched over HTTP. Each constructor
 * creates a SavesHandler, a ViewFlipper that holds whatever banner is showing, and an AdService2.
 * Most constructors delay banner setup by instantAdsAavailableMillis, which setInstantTimer counts
 * down in instant mode. Background threads download offer JSON and banner images, build the views,
 * and set loaded flags that reloadAd later checks to retry. When ads are removed (NO_AD_NO_LINKS
 * or saves.isAdRemoved()), the flipper shows a static home banner instead.
 */
package com.obbevel.common.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ad.service.AdPopupListener;
import com.obbevel.common.ad.service.AdService2;
import com.obbevel.common.ad.service.InterstitialAdListener;
import com.obbevel.common.ad.service.RewardedAdListener;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.tracking.ObbevelCBAndTrackActivity;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.common.util.CallServiceWithoutAsyncTask;
import com.obbevel.common.util.SizeUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdHandler {

	public static final String MARKET_SLIDEME = "slideme";
	public static final String MARKET_BLACKBERRY = "blackberry";
	public static final String MARKET_SAMSUNG = "samsung";
	public static final String MARKET_AMAZON = "amazon";
	public static final String MARKET_GOOGLE_PLAY = "market";
	private static final int REMOVE_OBBEVEL_AD_TIME_LENGTH = 10 * 1000;
	private static final int AD_TIME_LENGTH = 60 * 1000;
	private static final int AD_TIME_DELAY = 5 * 1000;

	/**
	 * Ad unit id for the AdView that initAdView builds; it is read only when useSmartAd is false.
	 */
	String AD_ID = null;
	String INTERSTITIAL_AD_ID = null;
	String NATIVE_BANNER_ID = null;
	/**
	 * Static, so all instances share it, and each constructor overwrites it; the most recently
	 * built handler decides the banner path for every handler.
	 */
	static boolean useSmartAd;
	

	ImageView obbevelImage;
	/**
	 * Container for the current banner, either the AdView or the home banner; it is handed to
	 * AdService2 and moved between layouts by fillAdLayout.
	 */
	private ViewGroup flipper;
	ImageView obbevelEndGameBanner;
	ImageView obbevelStartGameBanner;
	ImageView obbevelMenuGameBanner;
	ImageView obbevelHomeAd;
	Activity activity;

	Runnable flipThread;
	public int posColor = Color.GREEN;
	/**
	 * Set once the AdView has loaded; after that a failed reload keeps the old ad on screen
	 * instead of falling back to showHomeAd.
	 */
	boolean started = false;
	/**
	 * Check if ads displays when app initialized in instant mode
	 */
	private boolean showInterstitialInInstantMode = false;

	/**
	 * -1 means no custom image; any other value is returned by getHomeBanner as is and stops
	 * initObbevelAd from attaching a click listener.
	 */
	int customResource = -1;
	/**
	 * Fallback interstitial delay in milliseconds (100 s), used by non-instant setups when the
	 * server gives no positive delay.
	 */
	private int defaultInterstitialDelay = 100000;

	public boolean showInterstitialInInstantMode(){
		return showInterstitialInInstantMode;
	}

	
	@SuppressWarnings("deprecation")
	boolean posted = false;
	/**
	 * Either empty or "&custom=" plus the caller's value, appended to every ad-server query built
	 * below.
	 */
	private String customAds = "";
	public static final int TEXT_SIZE = 18;

	boolean obbevelAdLoaded = false;
	boolean obbevelAdLinkLoaded = false;
	boolean obbevelEndGameBannerLoaded = false;
	boolean obbevelStartGameBannerLoaded = false;
	boolean obbevelMenuBannerLoaded = false;
	String obbevelMenuBannerPackage = null;
	boolean showLink = true;
	/**
	 * How often the start banner should appear; loadObbevelStartGameBanner overwrites it when the
	 * response carries a number after ';'.
	 */
	int startAdFrequency = 2;
	SavesHandler saves;
	
	AdService2 adService; 

	/**
	 * Bound to the main looper, so every runnable posted through it, including the delayed setup
	 * blocks, runs on the UI thread and may touch views.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Countdown that setInstantTimer starts in instant mode; its ticks keep
	 * instantAdsAavailableMillis equal to the time left.
	 */
	CountDownTimer timer = null;
	private final static String KEYWORDS_PARAMS = "tetris,puzzle,blocks,block,hexa,quadris";
	
	/**
	 * The delay is read when this is called, so callers set the timer first; an exception from
	 * initAdView skips loadObbevelOfferAds, because both sit in the same try.
	 */
	private void loadAds() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				adService.loadBanner();
				initObbevelAd();
				try {
					initAdView();
					loadObbevelOfferAds();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, instantAdsAavailableMillis);
	}
	
	/**
	 * Replaces the current service with one that knows the ad units and the remaining instant
	 * delay, schedules the same deferred setup as loadAds, then runs the callback at once, not
	 * after the delay, so the callback already sees the new adService.
	 */
	private void initAds(String url, String bannerId, long bannerReloadTime, String interstitialId, String rewardedVideoId, Callable<Void> onAdServiceCreatedAction) {
		this.adService = new AdService2(activity, saves, flipper, url, useSmartAd, bannerId, bannerReloadTime, interstitialId, rewardedVideoId, instantAdsAavailableMillis);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				initObbevelAd();
				try {
					initAdView();
					loadObbevelOfferAds();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, instantAdsAavailableMillis);

		try {
			onAdServiceCreatedAction.call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands two callables to AdService2, which decides when to run them: one sets up banners and
	 * one schedules interstitials, each driven by an optional delay URL.
	 */
	public AdHandler(Activity activity, String bannerId, long bannerReloadTime, final String instantBannerAdsDelayUrl,
					 String interstitialId, final String instantInterAdsDelayUrl, String rewardedVideoId, boolean instant) {
		useSmartAd = true;
		this.activity = activity;
		customResource = -1;
		customAds = "";
		this.banners = new ArrayList<LinearLayout>();
		gameOfferItems = new ArrayList<LinearLayout>();
		DataProvider settings = DataProvider.getInstance();
		this.saves = new SavesHandler(activity, settings.getGameName());
		this.flipper = new ViewFlipper(activity);
		final boolean isInstant = instant;
		Callable<Void> instantBannerAction = new Callable<Void>() {
			@Override
			public Void call() throws Exception {
                // Instant mode waits before showing banners; outside instant mode the banner loads
                // as soon as the callable runs.
                if (isInstant) {
                    if (!(instantBannerAdsDelayUrl == null || "".equals(instantBannerAdsDelayUrl))) {
                        new CallServiceWithoutAsyncTask(instantBannerAdsDelayUrl) {
                            @Override
                            public void onResponseReceived(Long result) {
                                int delay = 190000;

                                // The service answers in seconds: a result of 30 becomes a 30000
                                // ms delay, while zero or a negative number keeps the 190000 ms
                                // (190 s) default.
                                if (result > 0) {
                                    // setting delay from  response in seconds
                                    delay = (int) (result * 1000);
                                }

                                // showing ad after delay
                                setInstantTimer(isInstant, delay);
                                // setInstantTimer has just stored the delay, so loadAds waits
                                // exactly that long.
                                loadAds();
                            }
                        }.doSomeTaskAsync();

                    } else {
                        // Without a delay URL, instant mode uses the fixed 190 s wait.
                        setInstantTimer(isInstant, 190000);
                        loadAds();
                    }
                } else {
                    adService.loadBanner();
                }
				return null;
			}
		};
		final Callable<Void> instantInterstitialAdAction = new Callable<Void>() {
			@Override
			public Void call() throws Exception {
                if (!(instantInterAdsDelayUrl == null || "".equals(instantInterAdsDelayUrl))) {
                    new CallServiceWithoutAsyncTask(instantInterAdsDelayUrl) {
                        @Override
                        public void onResponseReceived(Long result) {

                            // Starts at 0, so in instant mode an interstitial is scheduled only if
                            // the server returns a positive number of seconds.
                            int delay = 0;
                            if (result > 0) {
                                delay = (int) (result * 1000);
                            }
                            // Outside instant mode a missing delay falls back to 100 s, so an
                            // interstitial is always scheduled.
                            if (!isInstant && delay <= 0) {
                                delay = defaultInterstitialDelay;
                            }
                            // Example: non-instant with result 0 gives delay 100000, so
                            // loadInterstitial(100000) runs 100 s later; instant with result 0
                            // gives delay 0, and nothing is scheduled.
                            if (delay > 0) {
                                if(isInstant){
                                    // Only this path marks instant mode as allowed to show
                                    // interstitials; showInterstitialInInstantMode() reports the
                                    // flag.
                                    showInterstitialInInstantMode = true;
                                }
                                final int finalDelay = delay;
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        adService.loadInterstitial(finalDelay);
                                    }
                                }, delay);
                            }
                        }
                    }.doSomeTaskAsync();

                } else if (!isInstant) {
                    // With no delay URL, only non-instant setups get an interstitial, after the
                    // default delay; instant mode gets none.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adService.loadInterstitial(defaultInterstitialDelay);
                        }
                    }, defaultInterstitialDelay);

                }
				return null;
			}
		};

		this.adService = new AdService2(activity, saves, flipper, bannerId, bannerReloadTime, interstitialId, rewardedVideoId, instantBannerAction, instantInterstitialAdAction);


	}

	/**
	 * Constructor of obbevel's ad hendler with ad Id and native banner Id
	 * 
	 * @param activity
	 * @param addId
	 * @param nativeBannerId 
	 */
	public AdHandler(Activity activity, String addId, String nativeBannerId) {
		// Delegates with no custom ads, resource -1 and smartAd false, so this handler builds the
		// AdView banner itself.
		this(activity, addId, nativeBannerId, "", -1, false);
	}

	public AdHandler(Activity activity, String addId) {
		// Like the previous constructor but without a native banner id.
		this(activity, addId, null, "", -1, false);
	}


	public AdHandler(Activity activity, String addId, String nativeBannerId, String url,
					 String bannerId, long bannerReloadTime, String interstitialId, String rewardedVideoId) {
		// Builds the service with its ad units right away and sets up the home banner and banner
		// view synchronously, with no instant delay.
		useSmartAd = true;
		this.activity = activity;
		customResource = -1;
		customAds = "";

		this.NATIVE_BANNER_ID = nativeBannerId;
		DataProvider settings = DataProvider.getInstance();
		this.saves = new SavesHandler(activity, settings.getGameName());
		this.flipper = new ViewFlipper(activity);

		this.adService = new AdService2(activity, saves, flipper, url, useSmartAd, bannerId, bannerReloadTime, interstitialId, rewardedVideoId);

		initObbevelAd();
		try {
			initAdView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Initialization ad hendler for native main menu ad
	 */
	public AdHandler(Activity activity, String addId, String nativeBannerId,
			String url) {
		// For the native main-menu ad: the service gets a URL but no banner, interstitial or
		// rewarded units (nulls and a reload time of 0).
		useSmartAd = true;
		this.activity = activity;
		customResource = -1;
		customAds = "";
		this.AD_ID = addId;
		this.NATIVE_BANNER_ID = nativeBannerId;
		DataProvider settings = DataProvider.getInstance();
		this.saves = new SavesHandler(activity, settings.getGameName());
		this.flipper = new ViewFlipper(activity);

		this.adService = new AdService2(activity, saves, flipper, url, useSmartAd, null, 0, null, null);

		initObbevelAd();
		try {
			initAdView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	public AdHandler(Activity activity, String addId, String nativeBannerId,
			String customAds, int resource, boolean smartAd) {
		// The only constructor that lets the caller choose smartAd; because the flag is static,
		// this choice also changes every other handler.
		AdHandler.useSmartAd = smartAd;
		this.activity = activity;
		customResource = resource;
		// Example: customAds "abc" becomes "&custom=abc"; null or "" becomes "", so query strings
		// stay unchanged.
		this.customAds = customAds != null && !"".equals(customAds) ? "&custom="
				+ customAds : "";

		this.AD_ID = addId;
		this.NATIVE_BANNER_ID = nativeBannerId;
		DataProvider settings = DataProvider.getInstance();
		this.saves = new SavesHandler(activity, settings.getGameName());
		this.flipper = new ViewFlipper(activity);
		this.adService = new AdService2(activity, saves, flipper);
		initObbevelAd();
		try {
			initAdView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On this variable will be saved the calculated available time for appear instant ads
	 * Default this variable will be 0
	 */
	int instantAdsAavailableMillis;

	public AdHandler(final Activity activity, final String addId, String nativeBannerId,
					 final String url, final String bannerId, final long bannerReloadTime, final String interstitialId,
					 final String rewardedVideoId, final String instantAdsDelayedUrl,
					 final Callable<Void> onAdServiceCreatedAction, final boolean isInstant) {
		useSmartAd = true;
		this.activity = activity;
		customResource = -1;
		customAds = "";
		this.banners = new ArrayList<LinearLayout>();
		gameOfferItems = new ArrayList<LinearLayout>();
		DataProvider settings = DataProvider.getInstance();
		this.saves = new SavesHandler(activity, settings.getGameName());
		this.flipper = new ViewFlipper(activity);

		// With a delay URL the real service is built only after the response arrives, in initAds.
		if (!(instantAdsDelayedUrl == null || "".equals(instantAdsDelayedUrl))) {
			// a plain service answers queries until initAds creates the one with the ad units
			this.adService = new AdService2(activity, saves, flipper);
			new CallServiceWithoutAsyncTask(instantAdsDelayedUrl) {
				@Override
				public void onResponseReceived(Long result) {
					// Same conversion as in the callable constructor: a positive result counts as
					// seconds, otherwise 190 s; setInstantTimer ignores the value when isInstant
					// is false.
					int delay = 190000;

					if (result > 0) {
						// setting delay from  response in seconds
						delay = (int) (result * 1000);
					}


					// showing ad after delay
					setInstantTimer(isInstant, delay);

					initAds(url, bannerId, bannerReloadTime, interstitialId, rewardedVideoId, onAdServiceCreatedAction);
				}
			}.doSomeTaskAsync();
		} else {
			// Without a delay URL, initAds runs synchronously, so adService is final before the
			// constructor returns.
			setInstantTimer(isInstant, 190000);
			initAds(url, bannerId, bannerReloadTime, interstitialId, rewardedVideoId, onAdServiceCreatedAction);
		}
	}
	@SuppressWarnings("deprecation")
	public AdHandler(Activity activity, String addId, String nativeBannerId, String url, String bannerId, long bannerReloadTime, String interstitialId, String rewardedVideoId, boolean instant) {

		useSmartAd = true;
		this.activity = activity;
		customResource = -1;
		customAds = "";
		this.banners = new ArrayList<LinearLayout>();
		gameOfferItems = new ArrayList<LinearLayout>();
		
		// Must run before AdService2 is built, because the service receives
		// instantAdsAavailableMillis as a constructor argument.
		setInstantTimer(instant, 190000);
		
		DataProvider settings = DataProvider.getInstance();
		this.saves = new SavesHandler(activity, settings.getGameName());
		this.flipper = new ViewFlipper(activity);
		
		this.adService = new AdService2(activity, saves, flipper, url, useSmartAd, bannerId, bannerReloadTime, interstitialId, rewardedVideoId, instantAdsAavailableMillis);

		// Defers the home banner, the banner view and the offer download until the instant wait
		// has passed; with instant false the delay is 0.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initObbevelAd();
				try {
					initAdView();
					loadObbevelOfferAds();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}, instantAdsAavailableMillis);
	}
	
	public void isPashtetGames() {
	}

	/**
	 * The keys are a prefix plus a package name, for example "menuadclicked:" + package, so each
	 * advertised package keeps its own clicked and shown flags.
	 */
	private static String SAVES_MENUAD_PREFIX_CLICKED = "menuadclicked:";
	private static String SAVES_MENUAD_PREFIX_SHOWED = "menuadshowed:";

	private void initAdView() {
		// With ads removed the flipper gets the static home banner and no ad view is created.
		if (ObbevelActivity.NO_AD_NO_LINKS || this.saves.isAdRemoved()) {
			showHomeAd();
			return;
		}
		if (!visible) {
			this.flipper.setVisibility(View.INVISIBLE);
		}
		// The smart path leaves banner creation to AdService2; only the non-smart path builds an
		// AdView of size SMART_BANNER here.
		if(!useSmartAd){
			final AdView adView = new AdView(activity); 
			adView.setAdUnitId(AD_ID);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdListener(new AdListener() {
				// Honours hideAdmob/showAdmob calls made before the ad arrived by checking visible
				// at load time.
				public void onAdLoaded() {
					if (!visible) {
						flipper.setVisibility(View.INVISIBLE);
					}
					else{
						flipper.setVisibility(View.VISIBLE);
					}
					if (ObbevelActivity.NO_AD_NO_LINKS || saves.isAdRemoved()) {
						return;
					}
					started = true;
					try {
						// removeAllViews detaches adView before it is re-added, so adding it again
						// does not fail on a view that already has a parent; any other error is
						// swallowed.
						flipper.removeAllViews();
						flipper.addView(adView);
					} catch (Exception e) {
					}
				}

				@Override
				public void onAdClicked() {
					super.onAdClicked();
					// On a click the AdView is reloaded at once (see handleAdClick).
					handleAdClick(true);
				}
				
				public void onAdFailedToLoad(int errorCode) {
					// The home banner is shown only when no ad has ever loaded, so a later failure
					// keeps the last good ad.
					if (!started) {
						showHomeAd();
					}
				}
			});
			// The view goes into the flipper before it has loaded, and onAdLoaded re-inserts it.
			flipper.addView(adView);
			adService.initAd(adView);
		}
	}

	/**
	 * Function to loading offers gamess
	 * 
	 */
	private void loadObbevelOfferAds() {
		// A single-thread executor for one task; calling shutdown right after execute lets that
		// task finish and then frees the thread.
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		Handler handler = new Handler(Looper.getMainLooper());
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				// Load data on a background thread
				if (banners != null) {
					// The lists are emptied on the worker thread before loadOffers refills them,
					// so a repeated load replaces the offers instead of adding to them.
					banners.clear();
				}
				if (gameOfferItems != null) {
					gameOfferItems.clear();
				}
				loadOffers();
				
				// Update UI on the main thread
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshAd();
					}
				});
			}
		});
		executorService.shutdown();
	}

	/**
	 * Load our premium ad banners for end game and menu on a background thread
	 * 
	 * @param loadEnd
	 * @param loadStart
	 * @param loadMenu
	 */
	private void loadObbevelPremiumBanners(boolean loadEnd, boolean loadStart, boolean loadMenu) {
		// Runs the end-game and menu loads in sequence on one new thread, each only if its flag is
		// true; a new thread starts on every call.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (loadEnd) {
					loadObbevelEndGameBanner();
				}
				if (loadMenu) {
					loadObbevelMenuBanner();
				}
			}
		}).start();
	}

	/**
	 * Example: a width of 480 px, or an 800x480 screen, gives "banner3.png"; 720 px gives
	 * "banner2.png"; 240 px gives "banner.png".
	 */
	protected String getBannerName() {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (metrics.widthPixels == 480
				|| (metrics.widthPixels == 800 && metrics.heightPixels == 480)) {
			return "banner3.png";
		}
		if (metrics.widthPixels >= 320) {
			return "banner2.png";
		}
		return "banner.png";
	}
	
	public int getHomeBanner() {
		// A custom resource takes precedence over every size rule.
		if (customResource != -1)
			return customResource;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Both branches use the same width steps: at least 480 px gives the 480x75 image, at least
		// 320 px the 320x50 image, anything narrower the 240x37 image; for example 400 px gives
		// 320x50.
		if (ObbevelActivity.NO_AD_NO_LINKS || saves.isAdRemoved()) {
			return metrics.widthPixels >= 480 ? R.drawable.obbevel_480_75
					: (metrics.widthPixels >= 320 ? R.drawable.obbevel_320_50
							: R.drawable.obbevel_240_37);
		}
		if (metrics.widthPixels >= 480) {
			return R.drawable.obbevel_480_75;
		}

		return metrics.widthPixels >= 320 ? R.drawable.obbevel_320_50
				: R.drawable.obbevel_240_37;
	}

    /**
     * Height in pixels that showHomeAd gives the home banner, stepped by screen width: 60, 50 or
     * 37.
     */
    private int getHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels >= 480 ? 60
                : metrics.widthPixels >= 320 ? 50 : 37;
    }

	public int getBannerHeight(Activity activity, DisplayMetrics displayMetrics) {
		// With no ads, the height follows the game screen width in the same three steps as
		// getHeight.
		if (ObbevelCBAndTrackActivity.NO_AD_NO_LINKS) {
			
			return SizeUtil.getGameScreenWidth(activity, displayMetrics) >= 480 ? 60
					: SizeUtil.getGameScreenWidth(activity, displayMetrics) >= 320 ? 50
					: 37;
		}

		if(!useSmartAd){
			return AdSize.SMART_BANNER.getHeightInPixels(activity);
		}
		
		// Before the service has a view, it estimates 50 dp on phones or 90 dp on tablets and
		// converts to pixels; at density 2, for example, 50 dp becomes 100 px.
		if(adService.getCurrentView() == null) {
			int adSize = 50;
			if (AppLovinSdkUtils.isTablet(activity)) {
				adSize = 90;
			}
			return AppLovinSdkUtils.dpToPx(activity, adSize);
		}
		System.out.println("TestGame height: " + adService.getCurrentView().getHeight() );
		// The view's measured height, which is 0 until it has been laid out.
		return adService.getCurrentView().getHeight();
    }
	
	public int getAdHeight(){
		// Reports 0 when ads are off or no banner view exists, so callers can reserve space only
		// for a real ad.
		if (ObbevelActivity.NO_AD_NO_LINKS || saves.isAdRemoved() || adService.getCurrentView() == null) {
			return 0;
		}
		return adService.getCurrentView().getHeight();
	}

	public void fillAdLayout(final RelativeLayout adLayout) {
		// Waits for the remaining instant time, then moves the flipper into adLayout.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
					// A view can have only one parent, so the flipper is detached from its
					// previous RelativeLayout first; otherwise addView would throw
					// IllegalStateException.
					if (flipper.getParent() != null) {
						((RelativeLayout) flipper.getParent()).removeView(flipper);
					}
					adLayout.addView(flipper);
					adLayout.setVisibility(View.VISIBLE);
				}

		}, instantAdsAavailableMillis);
	}
	
	public void setInstantTimer(boolean instant , int time){
		// Example: time 190000 starts a 190 s countdown with 1 s ticks; each tick stores the time
		// left, so later postDelayed calls wait only for what remains, and onFinish sets it to 0.
		if (instant) {
			instantAdsAavailableMillis = time;
			timer = new CountDownTimer(instantAdsAavailableMillis, 1000) {
				 
			     public void onTick(long millisUntilFinished) {
			     	instantAdsAavailableMillis = (int) millisUntilFinished;
			     }
			 
			     public void onFinish() {
			    	instantAdsAavailableMillis = 0;
			    	timer.cancel();
			     }
			  };
			  timer.start();
		}
		else{
			// Outside instant mode there is no wait, so every delayed post in this class runs on
			// the next main-loop turn.
			instantAdsAavailableMillis = 0;
		}
	}

	/**
	 * Function for reload ad
	 */
	public void reloadAd() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					// Once ads are removed, requests stop (smart path), the home banner is rebuilt
					// and shown, and the offer lists are emptied, so getters return nothing to
					// show.
					if (saves.isAdRemoved() || ObbevelActivity.NO_AD_NO_LINKS) {
						if(useSmartAd){
							adService.stopRequests();
						}
						initObbevelAd();
						showHomeAd();
						if (banners != null) {
							banners.clear();
						}
						if (gameOfferItems != null) {
							gameOfferItems.clear();
						}
						return;
					}

					// Only the non-smart AdView is reloaded here; the smart service runs its own
					// reload cycle.
					if (adService.getCurrentView() != null && !useSmartAd){
						adService.loadCurrentAd();
					} 
					
					// Retries only the banners whose loaded flag is still false, for example after
					// a failed download or after a click reset it.
					if (!obbevelEndGameBannerLoaded || !obbevelStartGameBannerLoaded
							|| !obbevelMenuBannerLoaded) {
						loadObbevelPremiumBanners(!obbevelEndGameBannerLoaded,
								!obbevelStartGameBannerLoaded,
								!obbevelMenuBannerLoaded);
					}
				} catch (Exception e) {

				}

			}
		}, instantAdsAavailableMillis);
	}

	private void initObbevelAd() {
		// Fresh views are created on every call, replacing the previous ones that the flipper or
		// destroyAll may still reference.
		obbevelImage = new ObbevelAdImage(activity);
		obbevelHomeAd = new ImageView(activity);
		int obbevelAd = getHomeBanner();

		obbevelHomeAd.setImageResource(obbevelAd);
		// The click-through is attached only when ads are allowed and no custom image is set, so a
		// custom or ad-free banner does nothing when tapped.
		if (ObbevelActivity.NO_AD_NO_LINKS == false
				&& this.saves.isAdRemoved() == false && customResource == -1) {
			obbevelHomeAd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					handleAdClick(true);
					obbevelAdLinkLoaded = false;
					Intent intent = new Intent(
							"android.intent.action.VIEW",
							Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
					activity.startActivity(intent);
				}
			});
		}
		// Width and height in pixels match the chosen drawable (480x75, 320x50 or 240x37), aligned
		// to the bottom.
		obbevelHomeAd
				.setLayoutParams(new FrameLayout.LayoutParams(
						obbevelAd == R.drawable.obbevel_480_75 ? 480
								: (obbevelAd == R.drawable.obbevel_320_50 ? 320
										: 240),
						obbevelAd == R.drawable.obbevel_480_75 ? 75
								: (obbevelAd == R.drawable.obbevel_320_50 ? 50 : 37),
						Gravity.BOTTOM));
	}

	public static boolean isApplicationIstalledByPackageName(Context context,
			String packageName) {
		try {
			// Scans the installed package list in full; a null name, a null list or any exception
			// gives false.
			List<PackageInfo> packages = context.getPackageManager()
					.getInstalledPackages(0);
			if (packages != null && packageName != null) {
				for (PackageInfo apk : packages) {
					if (apk.packageName.equals(packageName)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	Runnable r = null;


	private void removeRunnable() {
		mHandler.removeCallbacks(r);
		r = null;
	}

	protected void showHomeAd() {
		// Clears any ad, forces the flipper visible, and fills it with the home banner at full
		// screen width and the height from getHeight.
		flipper.removeAllViews();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		flipper.setVisibility(View.VISIBLE);
		flipper.addView(obbevelHomeAd, metrics.widthPixels, this.getHeight());
	}


	public void loadOffers() {
		// Runs on the executor thread from loadObbevelOfferAds; the URL read blocks until the
		// whole response has been read.
		String response = null;
		try {
			URL url = new URL(
					"http://ads.example/wp-content/advert/advertiser.php"
							+ "?showadv=6&lang="
							+Locale.getDefault().getLanguage()
							+ "&gamename="
							+ activity.getPackageName());
			InputStream istream = url.openStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(istream, "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
			response = builder.toString();
			JSONArray jsonArray = new JSONArray(response);

			DataProvider settings = DataProvider.getInstance();
			ICommonHandler handler = settings.getCommonHandler();
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) handler.getContext()).getWindowManager()
					.getDefaultDisplay().getMetrics(metrics);
			int screenWidth = metrics.widthPixels;
			HashSet<String> hs = new HashSet<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					final JSONObject obj = jsonArray.getJSONObject(i);
					// An entry is skipped when pkg, src, txt or nam is blank, when its package is
					// already installed, or when its name was already used; a missing key throws
					// JSONException and skips the entry through the catch below.
					if (obj.toString().trim().equals("")
							|| obj.get("pkg").toString().trim().equals("")
							|| obj.get("pkg").toString().trim().equals("")
							|| obj.get("src").toString().trim().equals("")
							|| obj.get("txt").toString().trim().equals("")
							|| obj.get("nam").toString().trim().equals("")
							|| ObbevelActivity.isPackageInstalled(
									obj.get("pkg").toString(),
									handler.getContext().getPackageManager())
							||hs.contains(obj.get("nam").toString())) {
							continue;
						}
						

					
					// src holds a Base64-encoded image; decodeByteArray returns null for data it
					// cannot decode, and the image view then stays empty.
					byte[] imageByteArray = Base64.decode(obj.get("src")
							.toString().getBytes(), Base64.DEFAULT);
					Bitmap bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0,
							imageByteArray.length);
					
					// Menu rows are built only while ads are allowed, but every valid entry still
					// gets an offer tile below.
					if (!saves.isAdRemoved() && !ObbevelActivity.NO_AD_NO_LINKS) {
						LinearLayout banner = new LinearLayout(
								handler.getContext());
						banner.setOrientation(LinearLayout.HORIZONTAL);
						banner.setBackgroundResource(R.drawable.bg_dialog_game_sm1x);
						ImageView img = new ImageView(handler.getContext());
						img.setImageBitmap(bitmap);
						// Example at 1080 px wide: iconSize = 1080 * 8.8 / 65 ≈ 146.2, scaled by
						// 1.15 to ≈ 168.2, so the icon and button are 168 px square.
						double iconSize = screenWidth * 8.8 / 65.0;
						double scale = 1.15F;
						double scaledIconSize = iconSize * scale;
						int iconHeight = (int) scaledIconSize;
						LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
								iconHeight, iconHeight);
						lay.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
						// At 1080 px: left margin 1080/16 = 67 px, right and bottom margins
						// 1080/80 = 13 px.
						lay.setMargins(screenWidth / 16,0,screenWidth / 80 ,screenWidth / 80);
						banner.addView(img, lay);
						final LinearLayout desc = new LinearLayout(handler.getContext());
						desc.setOrientation(LinearLayout.VERTICAL);
						// At 1080 px: 146.2 * 2.5 * 1.15 ≈ 420 px for the text column.
						int descWidth = (int) (iconSize * 2.5 * scale);
						LinearLayout.LayoutParams lay2 = new LinearLayout.LayoutParams(
								descWidth, iconHeight);
						lay2.gravity = Gravity.CENTER | Gravity.CENTER_VERTICAL;
						lay2.setMargins(screenWidth / 80,0,screenWidth / 80 ,screenWidth / 80);
						banner.addView(desc, lay2);
						final AutoResizeTextViewNew nameGame = new AutoResizeTextViewNew(handler.getContext());
						nameGame.setShadowLayer(0, 0, 0, 0);
						nameGame.setTextSize(100);
						nameGame.setTypeface(handler.getDialogFont());
						nameGame.setTextColor(Color.BLACK);
						String name = obj.get("nam").toString();
						// The name is recorded only when a row is built, so duplicate names are
						// filtered only while ads are allowed.
						hs.add(name);
						nameGame.setText(name);
						// The name takes the top third of the icon height (56 px at 1080 wide) and
						// the description takes the remaining two thirds (≈112 px).
						desc.addView(nameGame, ViewGroup.LayoutParams.MATCH_PARENT, iconHeight/3);
						TextView descriptionTV = new TextView(handler.getContext());
						descriptionTV.setShadowLayer(0, 0, 0, 0);
						descriptionTV.setSingleLine(false);
						descriptionTV.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
						descriptionTV.setText(obj.get("txt").toString());
						descriptionTV.setPadding(0, 0, 0, 0);
						desc.addView(descriptionTV, descWidth, (int) (scaledIconSize - scaledIconSize / 3.0));
						Button load = new Button(handler.getContext());
						load.setBackgroundResource(R.drawable.b_get2);
						LinearLayout.LayoutParams load_lay = new LinearLayout.LayoutParams(
								iconHeight, iconHeight);
						
						load_lay.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
						load_lay.setMargins(screenWidth / 25,0,screenWidth / 16 ,screenWidth / 80);
						load.setText(R.string.get);
						load.setPadding(0, 0, 0, 0);
						load.setGravity(Gravity.CENTER);
						// the whole banner opens the store page, the button only decorates it
						banner.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String pckName = null;
								
								try {
									// Store link for the offered package, tagged with this game's
									// name and the "banneradnew" campaign.
									pckName = "https://play.google.com/store/apps/details?id="+obj.get("pkg").toString()+"&referrer=utm_source%3D"+DataProvider.getInstance().getGameName()+"%26utm_medium%3Downgame%26utm_campaign%3Dbanneradnew";

								} catch (JSONException e) {
									e.printStackTrace();
								}
								Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(pckName));
								// Opens the link only if some activity can handle it; the click is
								// tracked either way.
								if (intent.resolveActivity(activity.getPackageManager()) != null) {
									activity.startActivity(intent);
								}
								EventTracker.getInstance().trackEvent("MenuAd", "Click",
										nameGame.getText().toString(), 0);
								
							}
						});
						// Not clickable, so touches fall through to the banner's listener.
						load.setClickable(false);
						load.setGravity(Gravity.CENTER);
						load.setTypeface(handler.getDialogFont());
						load.setTextColor(Color.parseColor("#388e3c"));
						load.setLayoutParams(load_lay);
						ObbevelActivity game = (ObbevelActivity) settings.getCommonHandler();
						// Text size follows the game's button size, reduced by a factor of 1.6.
						load.setTextSize(game.getButtonTextSize(load) / 1.6f);
						game.animateButton(load);
						
						banner.addView(load, load_lay);
						banners.add(banner);
					}

					// Called for every entry that passes the filter, whether or not a menu row was
					// built.
					createOfferItems(bitmap, obj.get("pkg").toString(),obj.get("nam").toString());
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed entry is skipped and the loop continues; failures outside the
					// loop, including OutOfMemoryError, end the whole load and keep whatever was
					// added so far.
					continue;
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds one vertical tile (icon above a play button) for an offered package, tagged with the
	 * package name so the offer checks below can match it against impressions.
	 */
	private void createOfferItems(Bitmap bitmap, final String pkg, String analyticsNam) {
		DataProvider settings = DataProvider.getInstance();
		final ICommonHandler handler = settings.getCommonHandler();
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) handler.getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		final ObbevelActivity game = (ObbevelActivity) settings.getCommonHandler();
		LinearLayout banner = new LinearLayout(handler.getContext());
		banner.setOrientation(LinearLayout.VERTICAL);
		ImageView img = new ImageView(handler.getContext());
		img.setImageBitmap(bitmap);
		// Example at 1080 px wide: icon 270 px square, button 270x165 px (1080*11/72), bottom
		// margins 40 px, button bottom padding 12 px.
		int iconHeight = screenWidth / 4;
		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
				iconHeight, iconHeight);
		lay.gravity = Gravity.CENTER_HORIZONTAL;
		lay.setMargins(0,0,0,screenWidth / 27);
		banner.addView(img, lay);
		Button load = new Button(handler.getContext());
		load.setBackgroundResource(R.drawable.b_play2);
		LinearLayout.LayoutParams load_lay = new LinearLayout.LayoutParams(
				iconHeight, screenWidth * 11 / 72);
		load_lay.gravity = Gravity.CENTER_HORIZONTAL;
		load_lay.setMargins(0,0,0,screenWidth / 27);
		load.setText(handler.getContext().getString(R.string.classic_text).toUpperCase());
		load.setPadding(0, 0, 0, screenWidth / 90);
		load.setGravity(Gravity.CENTER);
		load.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The campaign gets an "_instant" suffix when the game runs as an instant app.
					String pckName ="https://play.google.com/store/apps/details?id="+pkg+"&referrer=utm_source%3D"+handler.getContext().getPackageName()+"%26utm_medium%3Downgame%26utm_campaign%3Dcrosspromoad"+(game.isInstant() ? "_instant" : "");
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(pckName));
					activity.startActivity(intent);
					EventTracker.getInstance().trackEvent("OfferAds", "Click",
							pkg, 0);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		load.setGravity(Gravity.CENTER);
		load.setTypeface(handler.getDialogFont());
		load.setTextColor(Color.parseColor("#ffffff"));
		load.setLayoutParams(load_lay);
		load.setTextSize(game.getButtonTextSize(load) / 1.6f);
		game.animateButton(load);
		banner.addView(load, load_lay);
		// The tag is the key used by shownGameOffers and saves.getGameOfferImpressionsNumber.
		banner.setTag(pkg);
		gameOfferItems.add(banner);
	}
	
	/**
	 * Menu rows built by loadOffers; it is null in constructors that do not assign it, so callers
	 * of getBanners must handle null.
	 */
	ArrayList<LinearLayout> banners ;

	public ArrayList<LinearLayout> getBanners() {
		return banners;
	}

	public ArrayList<LinearLayout> getOfferItems() {
		return gameOfferItems;
	}

	/**
	 * Offer tiles built by createOfferItems; set at declaration and again by several constructors.
	 */
	ArrayList<LinearLayout> gameOfferItems = new ArrayList<LinearLayout>();

	/**
	 * Asks the ad server for a link string, takes the package name after the last "gamename=",
	 * downloads its banner image, and wires a click that opens the store page.
	 */
	@Deprecated
	void loadObbevelAd() {
		InputStream in = null;
		HttpURLConnection httpUrlconnection = null;
		final String adLink;
		try {
			URL url = new URL(
					"http://ads.example/wp-content/advert/advertiser.php"
							+ "?showadv=2&target=" + getCurrentMarket(activity)
							+ "&country=" + getCountry(activity)
							+ "&gamename=" + activity.getPackageName() + customAds);
			httpUrlconnection = (HttpURLConnection) url.openConnection();
			httpUrlconnection.setDoInput(true);
			httpUrlconnection.connect();
			in = httpUrlconnection.getInputStream();
			adLink = convertStreamToString(in);
			String packageName = null;
			// Example: a response ending in "gamename=com.some.game" yields "com.some.game"; with
			// no "gamename=", packageName stays null and no banner is loaded.
			if (adLink.lastIndexOf("gamename=") >= 0) {
				packageName = adLink.substring(adLink.lastIndexOf("gamename=")
						+ "gamename=".length());
			}
			boolean skipBanner = adLink.lastIndexOf("gamename=") >= 0 ? isApplicationIstalledByPackageName(
					activity, packageName) : false;
			try {
				in.close();
				httpUrlconnection.disconnect();
			} catch (Exception e) {
			}
			// The banner is dropped if its package is installed or if the response mentions this
			// game's own name.
			if (!skipBanner && packageName != null
					&& adLink.indexOf(DataProvider.getInstance().getGameName()) == -1) {
				url = new URL(
						"http://ads.example/wp-content/advert/advertTextRotation/pics/"
								+ packageName + "/" + getBannerName());
				httpUrlconnection = (HttpURLConnection) url.openConnection();

				httpUrlconnection.connect();
				in = httpUrlconnection.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				obbevelImage.setImageBitmap(bitmap);
				obbevelImage.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						handleAdClick(false);
						obbevelAdLinkLoaded = false;
						String pckName = "http://ads.example/adforwarder.php?"
								+ adLink
								+ "&target="
								+ AdHandler.getCurrentMarket(activity);
						if (MARKET_GOOGLE_PLAY
								.equals(AdHandler.getCurrentMarket(activity))) {
							// substring from the first '=' keeps the '=', so a response starting
							// "id=com.a.b" produces "...details?id=com.a.b" plus the referrer.
							pckName = "https://play.google.com/store/apps/details?id"
									+ adLink.substring(adLink.indexOf("="))+"&referrer=utm_source%3D"+DataProvider.getInstance().getGameName()+"%26utm_medium%3Downgame%26utm_campaign%3Dbannerad";
						}
						Intent intent = new Intent(
								"android.intent.action.VIEW",
								Uri.parse(pckName));
						activity.startActivity(intent);
						EventTracker.getInstance().trackEvent("Ad", "Click",
								"Banner", 0);
					}
				});
				// Set only after the image and listener are in place; any exception before this
				// leaves the flag false.
				obbevelAdLinkLoaded = true;
				in.close();
				httpUrlconnection.disconnect();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}

	public String convertStreamToString(java.io.InputStream is) {
		try {
			// The delimiter "\\A" matches only at the start of input, so next() returns the whole
			// stream as one token; an empty stream throws, and the catch returns "".
			return new Scanner(is).useDelimiter("\\A").next();
		} catch (Exception e) {
			return "";
		}
	}
	
	private void refreshAd()
	{
		if ( NATIVE_BANNER_ID != null && !"".equals( NATIVE_BANNER_ID) ) {
			
		}
	}


	private void handleAdClick(boolean fromAdmob) {
		// After a click on the non-smart AdView, a fresh ad is requested at once.
		if(fromAdmob && !useSmartAd){
			adService.loadCurrentAd();
		}
	}

	void loadObbevelEndGameBanner() {
		InputStream in = null;
		HttpURLConnection httpUrlconnection = null;
		final String adLink;
		try {
			// Cleared first, so a failure at any later step leaves the banner marked as not loaded
			// and reloadAd retries it.
			obbevelEndGameBannerLoaded = false;
			URL url = new URL(
					"http://ads.example/wp-content/advert/advertiser.php"
							+ "?showadv=3&target=" + getCurrentMarket(activity)
							+ "&country=" + getCountry(activity)
							+ "&gamename=" + activity.getPackageName() + customAds);
			httpUrlconnection = (HttpURLConnection) url.openConnection();

			httpUrlconnection.connect();
			in = httpUrlconnection.getInputStream();
			adLink = convertStreamToString(in);
			String packageName = null;
			if (adLink.lastIndexOf("gamename=") >= 0) {
				packageName = adLink.substring(adLink.lastIndexOf("gamename=")
						+ "gamename=".length());
			}
			boolean skipBanner = adLink.lastIndexOf("gamename=") >= 0 ? isApplicationIstalledByPackageName(
					activity, packageName) : false;
			try {
				in.close();
				httpUrlconnection.disconnect();
			} catch (Exception e) {
			}
			// Images are chosen by language, either "ru" or "en" (see getLanguage).
			if (!skipBanner && packageName != null) {
				url = new URL(
						"http://ads.example/wp-content/advert/advertTextRotation/premium/"
								+ getLanguage() + "/" + packageName
								+ "/banner.png");
				httpUrlconnection = (HttpURLConnection) url.openConnection();
				httpUrlconnection.setDoInput(true);
				httpUrlconnection.connect();
				in = httpUrlconnection.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				obbevelEndGameBanner = new ImageView(activity);
				obbevelEndGameBanner.setImageBitmap(bitmap);
				obbevelEndGameBanner.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						obbevelEndGameBannerLoaded = false;
						// Used only for non-store markets; getCurrentMarket makes the store-page
						// branch below the one taken.
						String pckName = "http://ads.example/adforwarder.php?"
								+ adLink
								+ "&target="
								+ AdHandler.getCurrentMarket(activity)
								+ "&premium=1";
						if (MARKET_GOOGLE_PLAY
								.equals(AdHandler.getCurrentMarket(activity))) {
							pckName = "https://play.google.com/store/apps/details?id"
									+ adLink.substring(adLink.indexOf("="))+"&referrer=utm_source%3D"+DataProvider.getInstance().getGameName()+"%26utm_medium%3Downgame%26utm_campaign%3Dexitad";
						}
						Intent intent = new Intent(
								"android.intent.action.VIEW",
								Uri.parse(pckName));
						activity.startActivity(intent);
						EventTracker.getInstance().trackEvent("Ad", "Click",
								"Exit", 0);
						// After a click the next end-game banner is fetched at once on a new
						// thread.
						loadObbevelPremiumBanners(true, false, false);
					}
				});
				obbevelEndGameBannerLoaded = true;
				in.close();
				httpUrlconnection.disconnect();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start-screen counterpart of the end-game banner, whose response can also carry the ad
	 * frequency.
	 */
	@Deprecated
	void loadObbevelStartGameBanner() {
		InputStream in = null;
		HttpURLConnection httpUrlconnection = null;
		try {
			boolean skipBanner = false;
			obbevelStartGameBannerLoaded = false;
			URL url = new URL(
					"http://ads.example/wp-content/advert/advertiser.php"
							+ "?showadv=4&target=" + getCurrentMarket(activity)
							+ "&country=" + getCountry(activity)
							+ "&gamename=" + activity.getPackageName() + customAds);
			httpUrlconnection = (HttpURLConnection) url.openConnection();
			httpUrlconnection.setDoInput(true);
			httpUrlconnection.connect();
			in = httpUrlconnection.getInputStream();
			String response = convertStreamToString(in);
			try {
				// the response may carry the ad frequency after ';'
				if (response.indexOf(";") > 0) {
					startAdFrequency = Integer.valueOf(response.substring(response
							.indexOf(";") + 1));
					response = response.substring(0, response.indexOf(";"));
				}
			} catch (Exception e) {

			}
			String packageName = null;
			if (response.lastIndexOf("gamename=") >= 0) {
				packageName = response.substring(response.lastIndexOf("gamename=")
						+ "gamename=".length());
			}
			skipBanner = response.lastIndexOf("gamename=") >= 0 ? isApplicationIstalledByPackageName(
					activity, packageName) : false;
			try {
				in.close();
				httpUrlconnection.disconnect();
			} catch (Exception e) {
			}
			if (!skipBanner && packageName != null) {
				url = new URL(
						"http://ads.example/wp-content/advert/advertTextRotation/premium/"
								+ getLanguage() + "/" + packageName
								+ "/banner.png");
				httpUrlconnection = (HttpURLConnection) url.openConnection();

				httpUrlconnection.connect();
				in = httpUrlconnection.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				obbevelStartGameBanner = new ImageView(activity);
				obbevelStartGameBanner.setImageBitmap(bitmap);
				final String adLink = response;
				obbevelStartGameBanner.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						obbevelStartGameBannerLoaded = false;
						String pckName = "http://ads.example/adforwarder.php?"
								+ adLink
								+ "&target="
								+ AdHandler.getCurrentMarket(activity)
								+ "&front=1";
						if (MARKET_GOOGLE_PLAY
								.equals(AdHandler.getCurrentMarket(activity))) {
							pckName = "https://play.google.com/store/apps/details?id"
									+ adLink.substring(adLink.indexOf("="))+"&referrer=utm_source%3D"+DataProvider.getInstance().getGameName()+"%26utm_medium%3Downgame%26utm_campaign%3Dfrontad";
						}
						Intent intent = new Intent(
								"android.intent.action.VIEW",
								Uri.parse(pckName));
						activity.startActivity(intent);
						try {
							// Passes the click on to the parent view so that any handler there
							// also runs.
							if (v.getParent() != null) { 
								((ViewGroup) v.getParent()).performClick();
							}
							// This request is lost, because loadObbevelPremiumBanners acts only on
							// its end and menu flags.
							loadObbevelPremiumBanners(false, true, false);

						} catch (Exception e) {
						}

						EventTracker.getInstance().trackEvent("Ad", "Click",
								"Start", 0);
					}
				});
				obbevelStartGameBannerLoaded = true;
				in.close();
				httpUrlconnection.disconnect();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Menu variant: besides installed packages, it also skips any package whose banner was clicked
	 * before, remembered through a saved flag.
	 */
	void loadObbevelMenuBanner() {
		InputStream in = null;
		HttpURLConnection httpUrlconnection = null;
		final String adLink;
		try {
			boolean skipBanner = false;
			obbevelMenuBannerLoaded = false;
			// Cleared first so getMenuGameAdPackage reports null while a load is running or after
			// it fails.
			obbevelMenuBannerPackage = null;

			URL url = new URL(
					"http://ads.example/wp-content/advert/advertiser.php"
							+ "?showadv=5&target=" + getCurrentMarket(activity)
							+ "&country=" + getCountry(activity)
							+ "&gamename=" + activity.getPackageName() + customAds);
			httpUrlconnection = (HttpURLConnection) url.openConnection();
			httpUrlconnection.setDoInput(true);
			httpUrlconnection.connect();
			in = httpUrlconnection.getInputStream();
			adLink = convertStreamToString(in);

			String packageName = null;
			if (adLink.lastIndexOf("gamename=") >= 0) {
				packageName = adLink.substring(adLink.lastIndexOf("gamename=")
						+ "gamename=".length());
			}
			skipBanner = adLink.lastIndexOf("gamename=") >= 0 ? isApplicationIstalledByPackageName(
					activity, packageName) : false;
			try {
				in.close();
				httpUrlconnection.disconnect();
			} catch (Exception e) {
			}

			// Example: after a click on com.a.b, "menuadclicked:com.a.b" is saved, so a later
			// response naming com.a.b loads no banner.
			if (saves.getStringParam(SAVES_MENUAD_PREFIX_CLICKED + packageName,
					null) != null
					|| skipBanner) {

				skipBanner = true;

			}
			if (!skipBanner && packageName != null) {
				// Set before the download, so the package is known even if the image fetch then
				// fails (that case leaves the loaded flag false).
				obbevelMenuBannerPackage = packageName;
				url = new URL(
						"http://ads.example/wp-content/advert/advertTextRotation/menu/"
								+ getLanguage() + "/" + packageName
								+ "/banner3.png");
				httpUrlconnection = (HttpURLConnection) url.openConnection();
				httpUrlconnection.connect();
				in = httpUrlconnection.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				obbevelMenuGameBanner = new ImageView(activity);
				obbevelMenuGameBanner.setImageBitmap(bitmap);
				final String gameName = packageName;
				obbevelMenuGameBanner.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						saves.setStringParam(SAVES_MENUAD_PREFIX_CLICKED
								+ gameName, "true");
						obbevelMenuBannerLoaded = false;
						obbevelMenuBannerPackage = null;
						String pckName = "http://ads.example/adforwarder.php?"
								+ adLink
								+ "&target="
								+ AdHandler.getCurrentMarket(activity)
								+ "&premium=1";
						if (MARKET_GOOGLE_PLAY
								.equals(AdHandler.getCurrentMarket(activity))) {
							pckName = "https://play.google.com/store/apps/details?id"
									+ adLink.substring(adLink.indexOf("="))+"&referrer=utm_source%3D"+DataProvider.getInstance().getGameName()+"%26utm_medium%3Downgame%26utm_campaign%3Dmenuad";
						}
						EventTracker.getInstance().trackEvent("Ad", "Click",
								"Menu", 0);
						Intent intent = new Intent(
								"android.intent.action.VIEW",
								Uri.parse(pckName));
						activity.startActivity(intent);
						// Dropping the view makes isObbevelMenuAdLoaded false until the reload
						// started on the next line succeeds.
						obbevelMenuGameBanner = null;
						loadObbevelPremiumBanners(false, false, true);
					}
				});
				obbevelMenuBannerLoaded = true;
				in.close();
				httpUrlconnection.disconnect();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getMenuGameAdPackage() {
		return obbevelMenuBannerPackage;
	}

	public boolean isObbevelMenuAdLoaded() {
		// Needs both the view and the flag; clicking clears both.
		return ObbevelActivity.NO_AD_NO_LINKS ? false : (obbevelMenuGameBanner != null && obbevelMenuBannerLoaded);
	}
	
	public void setObbevelMenuAdShowed() {
		if (obbevelMenuBannerPackage != null) {
			// Saves a per-package flag so the notice for this package is not repeated in later
			// sessions.
			saves.setStringParam(SAVES_MENUAD_PREFIX_SHOWED + obbevelMenuBannerPackage, "true");
		}
	}
	
	public boolean getObbevelMenuAdShowed() {
		// With no menu package it reports true (nothing to announce); otherwise true only if the
		// saved shown flag exists.
		return obbevelMenuBannerPackage == null ? true : saves.getStringParam(SAVES_MENUAD_PREFIX_SHOWED + obbevelMenuBannerPackage, null) == null ? false : true;
	}

	public ImageView getStartGameBanner() {
		return obbevelStartGameBanner;
	}

	public int getStartAdFrequency() {
		return startAdFrequency;
	}

	private static String getLanguage() {
		// Only Russian locales get "ru"; every other language falls back to "en" in banner paths.
		if ("ru".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			return "ru";
		}
		return "en";
	}

	public static String getCountry(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Country code from the mobile network, used in ad-server queries; it can be empty when
		// there is no network information.
		return tm.getNetworkCountryIso();
	}

	public static String getCurrentMarket(Context context) {
		// Always returns MARKET_GOOGLE_PLAY, so every click handler that compares against it takes
		// the store-page branch.
		return MARKET_GOOGLE_PLAY;
	}

	public void hideAdmob() {
		try {
			// The flipper is hidden only when the service already has a view, but visible is
			// recorded regardless, so initAdView and onAdLoaded apply it later.
			if (adService.getCurrentView() != null && flipper != null) {
				flipper.setVisibility(View.INVISIBLE);
			}
			visible = false;
		} catch (Exception e) {

		}
	}

	public void showAdmob() {
		try {
			if (adService.getCurrentView() != null && flipper != null) {
				flipper.setVisibility(View.VISIBLE);
			}
			visible = true;
		} catch (Exception e) {

		}
	}

	/**
	 * Releases the drawables of the banner views built so far; any error is swallowed.
	 */
	@SuppressWarnings("deprecation")
	public void destroyAll() {
		try {

			if (obbevelStartGameBanner != null) {
				ObbevelActivity.unbindDrawables(obbevelStartGameBanner);
			}

			if (obbevelEndGameBanner != null) {
				ObbevelActivity.unbindDrawables(obbevelEndGameBanner);
			}
			if (obbevelImage != null) {
				ObbevelActivity.unbindDrawables(obbevelImage);
			}
			if (obbevelHomeAd !=null)
			{
				ObbevelActivity.unbindDrawables(obbevelHomeAd);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Desired banner visibility, kept by hideAdmob and showAdmob and read when the flipper is set
	 * up or an ad loads.
	 */
	boolean visible = true;

	/**
	 * Function set interstitial ad id if games has interstitial ad
	 * @param ID
	 */
	public void setInterstitialAdId(String ID) {
		// Stored only here; isInterstitialAdSupported checks that it is not null.
		INTERSTITIAL_AD_ID = ID;
	}

	public String getInterstitialAdId() {
		return INTERSTITIAL_AD_ID;
	}

	public boolean isInterstitialAdSupported(){
		return INTERSTITIAL_AD_ID != null;
	}
	
	void loadPartyNativeAd() {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}


	public boolean isTablet() {
		 //compute screen size	    
		 DisplayMetrics metrics = new DisplayMetrics();
		 activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);	       
		 // Screen size in inches from pixels and dpi; example: 1080x1920 at 420 dpi gives about
		 // 2.57 x 4.57 in, a diagonal of about 5.2 in, so not a tablet.
		 float screenWidth  = metrics.widthPixels / metrics.xdpi;
		 float screenHeight = metrics.heightPixels /metrics.ydpi;
		 double size = Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight);
		 // tablet devices should have a screen size of at least 6.5 inches
		 return size >= 6.5;
		}

	public void loadNativeAdBanner() {

	}

	public void pause() {
		// Does nothing when no service exists.
		if(this.adService == null || this.adService == null){
			return ;
		}
		this.adService.pause();
	}

	public void resume() {
		if(this.adService == null){
			return ;
		}
		this.adService.resume();
	}

	public void initRewardedVideo() {


	}

	public AdService2 getAdService() {
		return adService;
	}
	

	public boolean isUseSmartAd() {
		return useSmartAd;
	}

	/**
	 * Delegates to the service; adService must already exist.
	 */
	public boolean isExpensiveAd() {
		return adService.isExpensiveAd();
	}

	public void setAdPopupListener(AdPopupListener adPopupListener) {
		adService.setAdPopupListener(adPopupListener);
		
	}

	public void setRewardedAdListener(RewardedAdListener adPopupListener) {
		adService.setRewardedAdListener(adPopupListener);
	}

	public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
		adService.setInterstitialAdListener(interstitialAdListener);
	}

	public boolean isNotifyAboutAd(){
		// True when a menu banner is ready and has not been marked as shown, meaning the game can
		// announce it.
		return isObbevelMenuAdLoaded() && obbevelMenuGameBanner != null
				&& getObbevelMenuAdShowed() == false;
	}

	public void setCustomResource(int customResource) {
		this.customResource = customResource;
	}
	/**
	 * Variable for check ability to show Offer Ads
	 */
	private boolean isNeedToShowOffer = false;

	// Check if we need to show Offer Ads
	public boolean isObbevelOfferAdsNeedToShow(){
		// check if showing is not allowed yet or there are no offers
		if(!isNeedToShowOffer || gameOfferItems == null || gameOfferItems.size() <= 0){
			// Offers stay hidden until setObbevelOfferAdsTimer's countdown ends, and when no tiles
			// were loaded.
			return false;
		}
		// Check if isn't shown this offer at this session or on the earlier
		for (LinearLayout monetizationItem : gameOfferItems){
			if(monetizationItem == null || monetizationItem.getTag() == null){
				continue;
			}
			if(shownGameOffers.contains((String) monetizationItem.getTag())){
				return false;
			}
			if(saves.getGameOfferImpressionsNumber((String) monetizationItem.getTag()) < 2){
				return true;
			}
		}
		return false;
	}

	/**
	 * Array list of game offers those was shown at all ad handler session.
	 * Adding every time item to array every time OfferAd data was shown
	 */
	private ArrayList<String> shownGameOffers = new ArrayList<>();

	// Getter for @flag{shownGameOffers}
	public ArrayList<String> getShownGameOffers() {
		// Tags of offers shown while this handler lives; they are kept in memory only, and
		// duplicates are allowed.
		return shownGameOffers;
	}

	// Adding item to shown offers for this session
	public void setGameOfferAsShown(String gameTag){
		// One call per display; isObbevelOfferAdsNeedToShow stops offering once it finds a tile
		// recorded here.
		shownGameOffers.add(gameTag);
	}
	// Countdown interval after what can show Offer Ads
	public void setObbevelOfferAdsTimer(long countDownTime){
		// Blocks offers at once; after countDownTime milliseconds the flag turns true, and a timer
		// from an earlier call still sets it when that timer ends.
		isNeedToShowOffer = false;
		new CountDownTimer(countDownTime, 1000) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				isNeedToShowOffer = true;
			}
		}.start();
	}
}
