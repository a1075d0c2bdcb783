/*
 * Stand-in for the Play billing client (com.android.billingclient), whose served versions lack the
 * calls the app makes. The store answers unpaid: no purchases, and a purchase flow ends without
 * one, unless a test's own call to BillingClient.recordPurchaseForTest has recorded a purchase.
 */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
