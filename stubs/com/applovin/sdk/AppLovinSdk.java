// Stand-in for the AppLovin SDK (com.applovin.sdk): no ad network is reachable here.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One SDK instance per process; initialisation answers posted on the main looper, like a network reply.
 */
public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private AppLovinSdkSettings settings;
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private final AppLovinCmpService cmpService = new AppLovinCmpService();
    private String mediationProvider;
    private String userIdentifier;

    private AppLovinSdk(AppLovinSdkSettings settings) {
        this.settings = settings;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(new AppLovinSdkSettings(context));
        }
        return instance;
    }

    /** The given settings become the ones the SDK runs with. */
    public static synchronized AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(settings);
        } else {
            instance.settings = settings;
        }
        return instance;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        final AppLovinSdk sdk = getInstance(context);
        // Answers right away from a fixed local configuration, with no server round trip as the
        // real SDK makes.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(sdk.configuration));
    }

    /**
     * Stored only: nothing in this stub reads it.
     */
    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinCmpService getCmpService() {
        return cmpService;
    }
}
