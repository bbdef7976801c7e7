// Stand-in for Play Billing (com.android.billingclient.api): no store is reachable here.
package com.android.billingclient.api;

import java.util.List;

/**
 * A product the store sells, with its price. The stand-in store sells nothing, so
 * queryProductDetailsAsync never hands one out.
 */
public class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(String productId, String productType, OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails,
                   List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        this.productId = productId;
        this.productType = productType;
        this.oneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /** For an INAPP product. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    /** For a SUBS product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static class PricingPhase {
        private final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
