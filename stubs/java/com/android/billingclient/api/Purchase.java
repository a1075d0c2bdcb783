/*
 * Stand-in for the Play billing client (com.android.billingclient), whose served versions lack the
 * calls the app makes. The store answers unpaid: no purchases, and a purchase flow ends without
 * one, unless a test's own call to BillingClient.recordPurchaseForTest has recorded a purchase.
 */
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    private final String sku;
    private final String purchaseToken;
    private final String packageName;

    Purchase(String sku, String purchaseToken, String packageName) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.packageName = packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The store records completed purchases only. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    public static final class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
