// Stand-in for Play Billing (com.android.billingclient.api): no store is reachable here.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
