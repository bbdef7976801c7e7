// Stand-in for Play Billing (com.android.billingclient.api): no store is reachable here.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Made only by tests (the stand-in store sells nothing): one product, its token and state. */
public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String productId;
    private final String purchaseToken;
    private final int purchaseState;

    /**
     * Play Billing's Purchase takes JSON and a signature instead.
     */
    public Purchase(String productId, String purchaseToken, int purchaseState) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
