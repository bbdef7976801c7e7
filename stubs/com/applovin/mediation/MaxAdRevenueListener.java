// Stand-in for the AppLovin MAX SDK (com.applovin.mediation): revenue paid for an impression.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
