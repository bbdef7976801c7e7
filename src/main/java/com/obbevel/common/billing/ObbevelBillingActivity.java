/*
 * Base activity that runs in-app purchases through the Play Billing library. onCreate calls
 * initialize, which builds the client and connects. Once setup succeeds, product details are
 * loaded into productsWithDetails, which the purchase and price methods read, and owned purchases
 * are queried. Purchases from that start query and from the purchase-update listener both go
 * through processPurchases. It grants hints or skips through saves, consumes consumable products
 * and acknowledges the others before applying their grant. The "subscription_issued" save flag
 * tracks subscription or unlimited status and is cleared at start when the store no longer reports
 * either. updateNoAds carries the ad-free state to a static flag, the saves and an ad reload.
 */
package com.obbevel.common.billing;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.ObbevelBaseActivity;
import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.ui.AutoResizeTextViewNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class ObbevelBillingActivity extends ObbevelBaseActivity {
    //IN-APP PURCHASES //IAP

    public final String BILLING_TAG = ObbevelBillingActivity.class.getName();

    /**
     * Both subscription ids are handled by the same case and count alike when deciding whether a
     * subscription is still active.
     */
    public static final String SUBSA = "subscription";
    public static final String SUBSB = "subscription_month";

    public static final String NO_ADS_PRODUCT_ID = "no_ads";
    public static final String HINTS_AND_NO_ADS_PRODUCT_ID = "20hints_noads";
    public static final String HINTS10_PRODUCT_ID = "10hints";
    public static final String HINTS25_PRODUCT_ID = "25hints";
    public static final String SKIPS5_PRODUCT_ID = "skip5";
    public static final String SKIPS10_PRODUCT_ID = "skip10";
    public static final String UNLIMMODE_PRODUCT_ID = "unlim";
    public static final String LIMITED_OFFER_PRODUCT_ID = "limited_offer";



    /**
     * Static lists filled once in the static block and shared by every instance; a new product
     * needs an entry here and a case in processPurchases.
     */
    public static ArrayList<QueryProductDetailsParams.Product> skuListInApp = new ArrayList<>();
    public static ArrayList<QueryProductDetailsParams.Product> skuListSubs = new ArrayList<>();

    protected AdHandler adHandler;

    /**
     * Keyed by product id and filled asynchronously. Until a query answers, the map is empty:
     * purchase() then does nothing and the price methods return their fallback.
     */
    public Map<String, ProductDetails> productsWithDetails = new HashMap<>();
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * activity; UI updates from billing callbacks are posted through it.
     */
    private Handler handler = new Handler();

    /**
     * When it is 1, every hint pack adds 10 extra hints; for example, the 25-hint pack gives 35.
     */
    private int sale = 0;
    public boolean noAdsPurchased = false;

    static {
        skuListInApp.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(NO_ADS_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP).build());
        skuListInApp.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(HINTS_AND_NO_ADS_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP).build());
        skuListInApp.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(HINTS10_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP).build());
        skuListInApp.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(HINTS25_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP).build());
        skuListInApp.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SKIPS5_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP).build());
        skuListInApp.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SKIPS10_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP).build());
        skuListInApp.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(UNLIMMODE_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP).build());
        skuListInApp.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(LIMITED_OFFER_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP).build());

        skuListSubs.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SUBSA)
                .setProductType(BillingClient.ProductType.SUBS).build());
        skuListSubs.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SUBSB)
                .setProductType(BillingClient.ProductType.SUBS).build());
    }

    /**
     * Any type other than INAPP gets the subscription list.
     */
    static List<QueryProductDetailsParams.Product> getProductList(String type) {
        return type.equals(BillingClient.ProductType.INAPP) ? skuListInApp : skuListSubs;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialize();

    }

    private BillingClient billingClient;
    private BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            printLog(BILLING_TAG, "onBillingServiceDisconnected");
            // With the client null, every query and purchase method returns early until initialize
            // runs again.
            billingClient = null;
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            printLog(BILLING_TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
            // Product details and owned purchases are requested only after a successful setup,
            // because both need a connected client.
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                loadPurchasesInfo();
                queryPurchases();
            }
        }
    };

    /**
     * Shared by the in-app and subscription detail queries, so both fill the same map. An error or
     * an empty list leaves earlier entries in place.
     */
    private ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
            if (billingResult == null) {
                printLog(BILLING_TAG, "onSkuDetailsResponse: null BillingResult");
                return;
            }

            int responseCode = billingResult.getResponseCode();

            if (responseCode != BillingClient.BillingResponseCode.OK) {
                printLog(BILLING_TAG, "Unsuccessful query for type: " + billingResult.getDebugMessage() + ". Error code: " + responseCode);
            } else if (productDetailsList != null && productDetailsList.size() > 0) {
                for (ProductDetails pr : productDetailsList) {
                    printLog(BILLING_TAG, "Sku :" + pr.getProductId() + "   " + pr.getProductType());
                    productsWithDetails.put(pr.getProductId(), pr);
                }
            }
        }
    };


    // The start's answers (in-app, and subscriptions where supported) are processed together,
    // so that an ended subscription is judged on all purchases at once.
    private final List<Purchase> startPurchases = new ArrayList<>();
    /**
     * Number of start purchase queries still awaiting an answer; queryPurchases sets it to 1 or 2.
     */
    private int startAnswers;

    private PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(BillingResult responseCode, List<Purchase> list) {
            startPurchases.addAll(list);
            // Only the last answer triggers processing. With subscriptions supported the count
            // starts at 2: the first answer only adds its purchases, and the second brings it to 0
            // and processes both lists together.
            if (--startAnswers == 0) processPurchases(startPurchases,true);
        }
    };


    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> list) {
            printLog(BILLING_TAG, "On Purchase updated");
            // Cancelled or failed flows, and a null list, are ignored, so nothing is granted for
            // them.
            if (responseCode != null && responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                printLog(BILLING_TAG, "On Purchase updated OK");
                processPurchases(list,false);
            }
        }
    };


        @Override
    protected void onDestroy() {
        super.onDestroy();
        printLog(BILLING_TAG, "ON_DESTROY");
        // The connection is ended only if the client still exists and is ready; after a disconnect
        // the field is already null.
        if (billingClient != null && billingClient.isReady()) {
            printLog(BILLING_TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    public void initialize() {
        printLog(BILLING_TAG, "Creating Billing client.");

        // With pending purchases enabled, a purchase that is not yet paid is reported in a state
        // other than PURCHASED, and processPurchases skips it until a later update.
        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();

        if (!billingClient.isReady()) {
            printLog(BILLING_TAG, "BillingClient: Start connection...");
            billingClient.startConnection(billingClientStateListener);
        }
    }

    /**
     * onStart is true for the combined start query and false for live purchase updates. It decides
     * whether one-off rewards are granted again and whether a lapsed subscription is revoked.
     */
    private void processPurchases(List<Purchase> purchases, boolean onStart) {
        if (purchases.size() == 0) {
            printLog(BILLING_TAG, "purchase list size: " + purchases.size());
            // On start an empty list still has to end a subscription the store no longer reports.
            if (!onStart) return;
        }

        boolean unlimIssued = false;
        boolean anyUnloadActive = false;

        // The first pass only sets flags. Only the first product id of each completed purchase is
        // examined.
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                continue;
            if(purchase.getProducts().get(0).equals(SUBSA) || purchase.getProducts().get(0).equals(SUBSB) || purchase.getProducts().get(0).equals(UNLIMMODE_PRODUCT_ID))
            { unlimIssued = true; anyUnloadActive = true;}
            if(purchase.getProducts().get(0).equals(NO_ADS_PRODUCT_ID) || purchase.getProducts().get(0).equals(HINTS_AND_NO_ADS_PRODUCT_ID))
                anyUnloadActive = true;
        }

        // This runs only at start, when the flag says a subscription was granted but no
        // subscription or unlimited purchase is reported. Ad-free is kept if a no-ads product is
        // still owned. For example, a lapsed subscription plus an owned "no_ads" clears the flag
        // but leaves ads off.
        if(onStart && saves.getBooleanParam("subscription_issued", false) && !unlimIssued) {
            saves.setBooleanParam("subscription_issued", false);
            if(!anyUnloadActive) updateNoAds(false);
        }

        // The second pass applies each completed purchase. Non-consumables apply their grant only
        // inside the acknowledgement callback, after an OK result.
        for (Purchase purchase : purchases) {

            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                printLog(BILLING_TAG, "Purchase not completed: " + purchase.getProducts().get(0) + " state: " + purchase.getPurchaseState());
                continue;
            }

            printLog(BILLING_TAG, "Process purchase: " + purchase.getProducts().get(0));

            switch (purchase.getProducts().get(0)) {
                case NO_ADS_PRODUCT_ID: {
                    //no ads
                    acknowledgeNonConsumablePurchases(purchase, ()->{
                        updateNoAds(true);
                        // At start the grant only restores ad-free status; events and hint rewards
                        // are skipped so owned products are not credited twice.
                        if(!onStart)
                            EventTracker.getInstance().trackEvent("NoAds_" + Locale.getDefault().getLanguage(), "Buy", "" + saves.getSavedTOTALGames(), 1L);
                    });
                    break;
                }
                case HINTS_AND_NO_ADS_PRODUCT_ID: {
                    //20 hints and no ads
                    acknowledgeNonConsumablePurchases(purchase, ()->{
                        updateNoAds(true);
                        if(!onStart) {
                            // Example: with sale at 1 this pack adds 20 + 10 = 30 hints; otherwise
                            // 20.
                            if (sale == 1)
                                saves.setNumberOfHints(saves.getNumberOfHints() + 20 + 10);
                            else
                                saves.setNumberOfHints(saves.getNumberOfHints() + 20);

                            // Posted through the handler so the button update runs on the
                            // handler's looper rather than the acknowledgement callback's thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateHintsButton();
                                }
                            });

                            EventTracker.getInstance().trackEvent("Hint_" + Locale.getDefault().getLanguage(), "BuyPack2", "" + saves.getSavedTOTALGames(), 1L);
                        }

                    });
                    break;
                }
                // Consumables are credited at once, before the consume result, and onStart is not
                // checked. A consumable still reported at start is therefore credited and then
                // consumed. Example: sale 1 adds 20 hints.
                case HINTS10_PRODUCT_ID: {
                    //10 hints
                    if (sale == 1)
                        saves.setNumberOfHints(saves.getNumberOfHints() + 10 + 10);
                    else
                        saves.setNumberOfHints(saves.getNumberOfHints() + 10);

                    updateHintsButton();

                    handleConsumablePurchases(purchase);
                    EventTracker.getInstance().trackEvent("Hint_" + Locale.getDefault().getLanguage(), "BuyPack1", "" + saves.getSavedTOTALGames(), 1L);
                    break;
                }
                case HINTS25_PRODUCT_ID: {
                    //25 hints
                    if (sale == 1)
                        saves.setNumberOfHints(saves.getNumberOfHints() + 25 + 10);
                    else
                        saves.setNumberOfHints(saves.getNumberOfHints() + 25);

                    updateHintsButton();

                    handleConsumablePurchases(purchase);
                    EventTracker.getInstance().trackEvent("Hint_" + Locale.getDefault().getLanguage(), "BuyPack3", "" + saves.getSavedTOTALGames(), 1L);
                    break;
                }
                // Skip packs have no sale bonus.
                case SKIPS5_PRODUCT_ID: {
                    //5 skips
                    saves.setNumberOfSkips(saves.getNumberOfSkips() + 5);

                    updateSkipsButton();
                    handleConsumablePurchases(purchase);
                    EventTracker.getInstance().trackEvent("Skip_" + Locale.getDefault().getLanguage(), "BuyPack1", "" + saves.getSavedTOTALGames(), 1L);
                    break;
                }
                case SKIPS10_PRODUCT_ID: {
                    //10 skips
                    saves.setNumberOfSkips(saves.getNumberOfSkips() + 10);

                    updateSkipsButton();
                    EventTracker.getInstance().trackEvent("Skip_" + Locale.getDefault().getLanguage(), "BuyPack1", "" + saves.getSavedTOTALGames(), 1L);
                    handleConsumablePurchases(purchase);
                    break;
                }
                // Sets the same flag as the subscriptions, so at start the unlimited product also
                // keeps or clears that flag.
                case UNLIMMODE_PRODUCT_ID: {
                    //unlim
                    acknowledgeNonConsumablePurchases(purchase, ()->{
                        saves.setBooleanParam("subscription_issued", true);
                        updateNoAds(true);
                        if(!onStart)
                            EventTracker.getInstance().trackEvent("UnlimMode", "Buy", "" + saves.getSavedTOTALGames(), 1L);
                    });
                    break;
                }

                case LIMITED_OFFER_PRODUCT_ID: {
                    // limited offer
                    acknowledgeNonConsumablePurchases(purchase, ()->{
                        updateNoAds(true);
                        // The 15 hints are given only on a new purchase, not when the offer is
                        // restored at start.
                        if(!onStart) {
                            saves.setNumberOfHints(saves.getNumberOfHints() + 15);
                            updateHintsButton();
                            EventTracker.getInstance().trackEvent("Hint_" + Locale.getDefault().getLanguage(), "SpecialOffer", "" + saves.getSavedTOTALGames(), 1L);
                        }

                    });
                    break;
                }
                case SUBSA:
                case SUBSB:{
                    //subscription
                    acknowledgeNonConsumablePurchases(purchase, ()->{
                        saves.setBooleanParam("subscription_issued", true);
                        updateNoAds(true);
                        if(!onStart) {
                            // The event name depends on the saved "SubscriptionType": 1 logs
                            // variant A, and any other value, including the default 0, logs
                            // variant B.
                            if (saves.getIntParam("SubscriptionType", 0) == 1) {
                                EventTracker.getInstance().trackEvent("SubscriptionA", "BuyPackA", "" + saves.getSavedTOTALGames(), 1L);
                            } else {
                                EventTracker.getInstance().trackEvent("SubscriptionB", "BuyPackB", "" + saves.getSavedTOTALGames(), 1L);
                            }
                        }
                    });
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }


    /**
     * Sends two detail queries, in-app then subscriptions, whose answers may arrive in either
     * order through the same listener.
     */
    public void loadPurchasesInfo() {
        // IN_APP
        if (billingClient == null) return;

        QueryProductDetailsParams queryParamsInApp = QueryProductDetailsParams
                .newBuilder().setProductList(ObbevelBillingActivity.getProductList(BillingClient.ProductType.INAPP))
                .build();

        queryProductDetails(queryParamsInApp);

        // SUBS
        QueryProductDetailsParams queryParamsSubs = QueryProductDetailsParams
                .newBuilder().setProductList(ObbevelBillingActivity.getProductList(BillingClient.ProductType.SUBS))
                .build();

        queryProductDetails(queryParamsSubs);

    }


    public void queryProductDetails(QueryProductDetailsParams queryProductDetailsParams) {
        if (billingClient == null) return;

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
    }

    private void queryPurchases() {
        if (billingClient == null) {
            return;
        }
        // The counter and the shared list are reset before either query is sent, so a repeat call
        // starts a fresh merge. The count must match the queries sent below, or processing would
        // never run or would run early.
        startAnswers = areSubscriptionsSupported() ? 2 : 1;
        startPurchases.clear();
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), purchasesResponseListener);


        if (areSubscriptionsSupported()) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), purchasesResponseListener);
        }

    }


    private boolean areSubscriptionsSupported() {
        int response = 0;
        if (billingClient == null) {
            return false;
        }

        // Subscriptions count as supported only when the feature check returns OK; any other code
        // gives false.
        response = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();

        if (response == BillingClient.BillingResponseCode.OK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The consume result is only logged; the caller has already credited the reward, and a failed
     * consume leaves the purchase to be reported again later.
     */
    private void handleConsumablePurchases(Purchase purchase) {

        ConsumeResponseListener responseListener = (billingResult, str) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                printLog(BILLING_TAG, "onConsumeResponse, Purchase Token: " + str);
            } else {
                printLog(BILLING_TAG, "onConsumeResponse: " + billingResult.getDebugMessage());
            }
        };

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        billingClient.consumeAsync(consumeParams, responseListener);
    }


    private void acknowledgeNonConsumablePurchases(Purchase purchase, Runnable runnable) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // The runnable runs only on an OK acknowledgement; on failure nothing is granted and only
        // the debug message is logged.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            {
                printLog(BILLING_TAG, "onAcknowledgePurchaseResponse OK: " + billingResult.getResponseCode());
                if(runnable!=null) runnable.run();
            } else
                printLog(BILLING_TAG, "onAcknowledgePurchaseResponse: " + billingResult.getDebugMessage());
        });
    }


    /**
     * Does nothing when the client is gone or the product's details have not been loaded yet.
     */
    private void purchase(final String id) {
        printLog(BILLING_TAG, " Purchase id. BillingClient:" + billingClient);

        if (billingClient != null && productsWithDetails.containsKey(id) && productsWithDetails.get(id) != null) {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

            ProductDetails productDetails = productsWithDetails.get(id);

            if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                // Subscriptions need an offer token; the first offer of the product is always
                // used.
                String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(offerToken).build());
            } else {
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
            }

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            billingClient.launchBillingFlow(this, billingFlowParams);
        }

    }


    public void purchaseNoAds() {
        purchase(NO_ADS_PRODUCT_ID);
    }

    public void purchase20HintsAndNoAds() {
        purchase(HINTS_AND_NO_ADS_PRODUCT_ID);
    }

    public void purchase10Hints() {
        purchase(HINTS10_PRODUCT_ID);
    }

    public void purchase5Skips() {
        purchase(SKIPS5_PRODUCT_ID);
    }

    public void purchase10Skips() {
        purchase(SKIPS10_PRODUCT_ID);
    }

    public void purchaseUnlimMode() {
        purchase(UNLIMMODE_PRODUCT_ID);
    }

    public void purchase25Hints() {
        purchase(HINTS25_PRODUCT_ID);
    }

    public void purchaseLimitedOffer() {
        purchase(LIMITED_OFFER_PRODUCT_ID);
    }


    public void purchaseSubscriptionA() {
        purchase(SUBSA);
    }

    public void purchaseSubscriptionB() {
        purchase(SUBSB);
    }


    /**
     * Empty hooks; subclasses override them to refresh their hint and skip displays after a grant.
     */
    public void updateHintsButton() {

    }

    public void updateSkipsButton() {

    }

    /**
     * Sets the static NO_AD_NO_LINKS flag, the saved ad-removed state and noAdsPurchased together,
     * then posts an ad reload so the current ads match the new state. The reload is skipped while
     * adHandler is null.
     */
    public void updateNoAds(boolean val) {
        ObbevelActivity.NO_AD_NO_LINKS = val;
        saves.setAdRemoved(val);
        noAdsPurchased = val;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adHandler != null)
                    adHandler.reloadAd();
            }
        });

    }

    public static void printLog(String tag, String s) {
        Log.d(tag, s);
    }


    public void setActualItemPrice(AutoResizeTextViewNew textField, String id) {
        // In-app products show their one-time price; subscriptions show the first pricing phase of
        // their first offer. Spaces are removed, so "US$ 4.99" becomes "US$4.99". Without details,
        // the field keeps its current text.
        String actualPrice = (productsWithDetails.get(id) != null ? (productsWithDetails.get(id).getProductType().equals(BillingClient.ProductType.INAPP) ? productsWithDetails.get(id).getOneTimePurchaseOfferDetails().getFormattedPrice().replace(" ", "") : productsWithDetails.get(id).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice().replace(" ", "")) : (String) textField.getText());
        textField.setText(actualPrice);
    }

    public String getActualItemPrice(String id, String price) {
        // Same price rule as setActualItemPrice, but the given price is returned when no details
        // are loaded for the id.
        return (productsWithDetails.get(id) != null ? (productsWithDetails.get(id).getProductType().equals(BillingClient.ProductType.INAPP) ? productsWithDetails.get(id).getOneTimePurchaseOfferDetails().getFormattedPrice().replace(" ", "") : productsWithDetails.get(id).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice().replace(" ", "")) : price);
    }

}
