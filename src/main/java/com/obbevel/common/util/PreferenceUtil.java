/*
 * Wraps the default SharedPreferences of the given context. Each getter returns the stored value
 * or the given default when the key is absent. Each update or remove commits one edit at a time
 * through apply.
 */
package com.obbevel.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * Typed reads and writes over the application's default shared preferences.
 */
public class PreferenceUtil {

    private final SharedPreferences prefs;

    public PreferenceUtil(Context context) {
        // Every instance built from the same application reads and writes the same preference
        // file, so values set through one are seen by another.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getStringPreference(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Reading a key that was stored under a different type throws ClassCastException rather than
     * returning the default.
     */
    public int getIntPreference(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLongPreference(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public boolean getBooleanPreference(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public Set<String> getSetPreference(String key, Set<String> defaultValue) {
        return prefs.getStringSet(key, defaultValue);
    }

    public void updatePreference(String key, String value) {
        // apply makes the value visible to readers at once and writes it to disk in the
        // background, without a result to check.
        prefs.edit().putString(key, value).apply();
    }

    public void updatePreference(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void updatePreference(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void updatePreference(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void updatePreference(String key, Set<String> value) {
        prefs.edit().putStringSet(key, value).apply();
    }

    public void removePreference(String key) {
        // After removal, the getters return their default for this key again.
        prefs.edit().remove(key).apply();
    }
}
