package com.obbevel.common.tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hands category/action/label/value events to Firebase Analytics; the category is the event name.
 */
public class EventTracker {

    static EventTracker INSTANCE;

    private final FirebaseAnalytics analytics;

    private EventTracker(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void initInstance(Context context) {
        // Replaces any earlier instance.
        INSTANCE = new EventTracker(context);
    }

    public static EventTracker getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("Event tracker not instanciated. Call initInstance from your main activity.");
        }
        return INSTANCE;
    }

    /**
     * category must not be null; a name like "Finish Game" is logged as "Finish_Game".
     */
    public void trackEvent(String category, String action, String label, long value) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        params.putLong("value", value);
        // Analytics event names take letters, digits and underscores only.
        analytics.logEvent(category.replaceAll("[^A-Za-z0-9_]", "_"), params);
    }

    /**
     * A menu choice, logged as a "Menu" event with the choice as its action.
     */
    public void trackMenuEvent(String item) {
        // Value 1, so each choice counts once; the label is empty.
        trackEvent("Menu", item, "", 1L);
    }
}
