// Stand-in for the AppLovin SDK (com.applovin.sdk): what the SDK learned at initialisation.
package com.applovin.sdk;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppLovinSdkConfiguration {

    public enum ConsentFlowUserGeography {
        UNKNOWN, GDPR, OTHER
    }

    /** The device's country, taken from the default locale (no server tells it here). */
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /** Countries of the European Economic Area, where the GDPR applies. */
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "IS", "LI", "NO");

    /** No consent server is asked: the region follows the device's country (GDPR within the EEA). */
    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return EEA.contains(getCountryCode()) ? ConsentFlowUserGeography.GDPR : ConsentFlowUserGeography.OTHER;
    }
}
