package com.obbevel.common.tracking;

import android.os.Bundle;

import com.obbevel.common.billing.ObbevelBillingActivity;

/**
 * Adds event tracking to the billing activity and holds the flag that turns ads and outgoing
 * links off.
 */
public abstract class ObbevelCBAndTrackActivity extends ObbevelBillingActivity {

    /**
     * One flag for the whole chain: billing and SavesHandler set it, the ad code reads it.
     */
    public static boolean NO_AD_NO_LINKS = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside a subclass's super.onCreate, so EventTracker is ready once that call
        // returns.
        EventTracker.initInstance(this);
    }
}
