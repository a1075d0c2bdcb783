/*
 * Wraps the Google Play Billing client for the two subscription products. The constructor
 * registers both product ids and starts the connection. Once setup succeeds, it queries owned
 * subscriptions, reports readiness and history to the listener, and copies any completed purchase
 * onto the current Parse user, then loads product details asynchronously. purchaseSubscription
 * launches a billing flow only after those details have arrived. New purchases come back through
 * onPurchasesUpdated, are acknowledged, and then refresh the cached purchase list, notify the
 * listener and are recorded on the user.
 */
package com.dravavex.carc.Subscription;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionHandler
        implements PurchasesUpdatedListener {

    /**
     * Null until the details query returns a non-empty list, after which it keeps the last
     * non-empty list received.
     */
    public List<SkuDetails> skuDetails;
    private BillingClient billingClient;
    /**
     * Filled in the constructor with the yearly id first and the monthly id second, and sent as
     * the product list of the details query.
     */
    private List<String> skus = new ArrayList<>();
    public String annualSubscription = "carr_subscription_yearly";
    public String monthlySubscription = "carr_subscription_monthly";
    /**
     * Snapshot of owned subscriptions; null until billing setup succeeds, and refreshed again only
     * after a successful acknowledgement.
     */
    private Purchase.PurchasesResult purchaseResult;
    private SubscriptionListener subscriptionListener;

    private Activity activity;

    /**
     * The activity serves both as the client's context and as the host for the billing flow
     * screen.
     */
    public SubscriptionHandler(Activity activity, SubscriptionListener listener) {
        this.activity = activity;
        this.subscriptionListener = listener;
        skus.add(annualSubscription);
        skus.add(monthlySubscription);
        setupBillingClient();
    }

    public void purchaseSubscription(String subscriptionSku) {
        // SKU details may not have loaded yet
        if (skuDetails == null) {
            return;
        }
        // A product id that is not in the loaded details is silently ignored; only the first
        // matching detail starts a flow.
        for( SkuDetails skuDetail : skuDetails) {
            if( skuDetail.getSku().equals(subscriptionSku)) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetail)
                        .build();
                billingClient.launchBillingFlow(activity, flowParams);
                break;
            }
        }
    }

    /**
     * False until setup has finished, then true if any cached purchase is in the PURCHASED state,
     * so pending purchases do not count.
     */
    public boolean itemPurchased() {
        if (purchaseResult != null) {
            return hasCompletedPurchase(purchaseResult.getPurchasesList());
        }
        return false;
    }

    /**
     * Each completed purchase replaces the user's androidPurchase value, so with a monthly and a
     * yearly purchase in the list, the one listed last is what remains.
     */
    public void updateSubscription() {
        if (purchaseResult != null) {
            for( Purchase purchase : purchaseResult.getPurchasesList() ) {
                if (isCompleted(purchase)) {
                    updateUserWithPurchase(purchase);
                }
            }
        }
    }

    private static boolean isCompleted(Purchase purchase) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    private static boolean hasCompletedPurchase(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (isCompleted(purchase)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Registering this object as listener routes every purchase update to onPurchasesUpdated. The
     * connection is asynchronous, and its outcome arrives in onBillingSetupFinished.
     */
    private void setupBillingClient(){
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    // purchaseReady fires before the details load, so purchaseSubscription can
                    // still return without action until loadAllSKUs has filled skuDetails.
                    subscriptionListener.purchaseReady(true);
                    if (hasCompletedPurchase(purchaseResult.getPurchasesList())) {
                        // Record the existing purchase on the user if it isn't stored yet.
                        if( ParseUser.getCurrentUser().get("androidPurchase") == null ) {
                            for (Purchase purchase : purchaseResult.getPurchasesList()) {
                                if (isCompleted(purchase)) {
                                    updateUserWithPurchase(purchase);
                                }
                            }
                        }
                        // Reports true/true whether or not the user record was written on this
                        // pass.
                        subscriptionListener.purchaseHistoryComplete(true, true);
                    } else {
                        subscriptionListener.purchaseHistoryComplete(true, false);
                    }

                    // Now load all the async data we need
                    loadAllSKUs();
                } else {
                    subscriptionListener.purchaseReady(false);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Requests details for both ids as subscriptions. Only the returned list is checked, so a null
     * or empty response leaves any earlier skuDetails in place.
     */
    private void loadAllSKUs() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(BillingClient.SkuType.SUBS)
                .build();

        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    skuDetails = skuDetailsList;
                }
            }
        });
    }

    /**
     * Stores sku, purchase token and package name as a JSON object under androidPurchase on the
     * current user, then links the current installation to that user and saves the installation in
     * the background. A JSONException from the puts is only printed.
     */
    private void updateUserWithPurchase(Purchase purchase) {
        ParseUser user = ParseUser.getCurrentUser();
        JSONObject androidPurchase = new JSONObject();
        try {
            androidPurchase.put("sku", purchase.getSku());
            androidPurchase.put("token", purchase.getPurchaseToken());
            androidPurchase.put("packageName", purchase.getPackageName());
            user.put("androidPurchase", androidPurchase);

            ParseInstallation myInstallation = ParseInstallation.getCurrentInstallation();
            if( myInstallation != null ) {
                myInstallation.put("user", user);
                myInstallation.saveInBackground();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acknowledges by purchase token; on success the cache is refreshed and the listener hears
     * purchaseComplete(true) before the user record is updated.
     */
    private void acknowledgePurchase(final Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                            subscriptionListener.purchaseComplete(true);
                            updateUserWithPurchase(purchase);
                        } else {
                            subscriptionListener.purchaseComplete(false);
                        }
                    }
                });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                // Acknowledge the purchase with Google Play.
                if (isCompleted(purchase)) {
                    acknowledgePurchase(purchase);
                }
            }
        }
    }

    /**
     * purchaseReady and purchaseHistoryComplete follow connection setup, while purchaseComplete
     * follows each acknowledgement attempt, with true or false for its result.
     */
    public interface SubscriptionListener {
        void purchaseReady(boolean success);
        void purchaseComplete(boolean success);
        void purchaseHistoryComplete(boolean success, boolean hasPurchases);
    }

}
