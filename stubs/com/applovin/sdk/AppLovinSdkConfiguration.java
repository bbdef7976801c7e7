// Stand-in for the AppLovin SDK (com.applovin.sdk): what the SDK learned at initialisation.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {

    public enum ConsentFlowUserGeography {
        UNKNOWN, GDPR, OTHER
    }

    /** The device's country, taken from the default locale (no server tells it here). */
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /** No consent server is asked, so the user is not placed in a GDPR region. */
    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return ConsentFlowUserGeography.OTHER;
    }
}
