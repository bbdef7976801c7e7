// Stand-in for Play Billing (com.android.billingclient.api): no store is reachable here, so every
// answer is "unpaid". A purchase is reported only when a test calls reportPurchases or
// setOwnedPurchases itself.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers come posted on the main looper, like the store's replies.
 */
public class BillingClient {

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        /**
         * Ignores enablePendingPurchases and accepts a null listener; Play Billing's build throws
         * on either.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Clients whose connection is set up and not ended. */
    private static final List<BillingClient> connected = new ArrayList<>();
    /** What queryPurchasesAsync answers, by product type; empty unless a test set it. */
    private static final Map<String, List<Purchase>> owned = new HashMap<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test hook: reports the purchases to the listener of every connected client, as the store
     * does after a purchase flow (posted on the main looper).
     */
    public static void reportPurchases(final List<Purchase> purchases) {
        for (final BillingClient client : new ArrayList<>(connected)) {
            post(() -> client.listener.onPurchasesUpdated(ok(), new ArrayList<>(purchases)));
        }
    }

    /** Test hook: the purchases queryPurchasesAsync answers for the product type (INAPP or SUBS). */
    public static void setOwnedPurchases(String productType, List<Purchase> purchases) {
        owned.put(productType, new ArrayList<>(purchases));
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always succeeds; onBillingServiceDisconnected is never called here.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            connected.add(this);
            stateListener.onBillingSetupFinished(ok());
        });
    }

    public void endConnection() {
        ready = false;
        connected.remove(this);
    }

    /**
     * Always OK; Play Billing answers per feature and device.
     */
    public BillingResult isFeatureSupported(String feature) {
        return ok();
    }

    /** The stand-in store sells nothing: no product has details. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        post(() -> responseListener.onProductDetailsResponse(ok(), new ArrayList<>()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        List<Purchase> purchases = owned.get(params.productType);
        final List<Purchase> answer = purchases == null ? new ArrayList<>() : new ArrayList<>(purchases);
        post(() -> responseListener.onQueryPurchasesResponse(ok(), answer));
    }

    /** No store to pay in: nothing is bought. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "No store in this build");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        post(() -> responseListener.onAcknowledgePurchaseResponse(ok()));
    }

    /** A consumed purchase is no longer owned. */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        for (List<Purchase> purchases : owned.values()) {
            purchases.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        }
        post(() -> responseListener.onConsumeResponse(ok(), params.purchaseToken));
    }
}
