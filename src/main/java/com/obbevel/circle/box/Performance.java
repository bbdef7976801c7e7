/*
 * Forwards performance callbacks from PerfTracker to Firebase Analytics. initInstance builds one
 * shared instance, whose constructor registers it with PerfTracker as the listener; each callback
 * then logs an event through the stored Context.
 */
package com.obbevel.circle.box;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbevel.common.performance.PerfTracker;
import com.obbevel.common.performance.PerformanceListener;
import com.obbevel.common.saves.SavesHandler;

public class Performance implements PerformanceListener {

	/**
	 * Set once by initInstance; later calls leave it, and the Context it holds, unchanged.
	 */
	static Performance INSTANCE = null;
	
	Context context;
	
	private Performance(Context context, SavesHandler savesHandler){
		this.context = context;
		PerfTracker.initInstance(savesHandler, this);
	}
	
	public static void initInstance(Context context, SavesHandler savesHandler){
		
		if (INSTANCE ==  null)
			INSTANCE  = new Performance(context, savesHandler);
		
	}

	@Override
	public void clicksPerformed(int useCase) {
		// The event name is the prefix plus the use case, so useCase 3 logs AdClicks3 with no
		// parameters; the day and level callbacks follow the same pattern.
		FirebaseAnalytics.getInstance(context).logEvent("AdClicks" + useCase, null);
	}

	@Override
	public void daysPerformed(int useCase) {
		FirebaseAnalytics.getInstance(context).logEvent("Days" + useCase, null);		
	}

	@Override
	public void levelsPerformed(int useCase) {
		FirebaseAnalytics.getInstance(context).logEvent("Levels" + useCase, null);		
	}

	@Override
	public void adImpression(String adFormat, String networkName, String placement, double revenue) {
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		Bundle params = new Bundle();
		params.putString("ad_platform", "MAX" );
		params.putString("ad_source", networkName);
		params.putString("ad_format", adFormat );
		params.putString("ad_unit_name", placement);
		params.putDouble("value", revenue );
		params.putString("currency", "USD");
		firebaseAnalytics.logEvent("custom_ad", params);
	}	
}
