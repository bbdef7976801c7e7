// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads): the ad the stand-in network serves.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;

/** Served by no real network, so it earns nothing. */
class ServedAd implements MaxAd {
    private final String adUnitId;

    ServedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        return "stand-in";
    }

    @Override
    public double getRevenue() {
        return 0;
    }
}
