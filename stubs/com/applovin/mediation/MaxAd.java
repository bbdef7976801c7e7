// Stand-in for the AppLovin MAX SDK (com.applovin.mediation): an ad the network served.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    String getNetworkName();

    double getRevenue();
}
