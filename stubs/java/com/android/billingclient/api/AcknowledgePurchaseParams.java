/*
 * Stand-in for the Play billing client (com.android.billingclient), whose served versions lack the
 * calls the app makes. The store answers unpaid: no purchases, and a purchase flow ends without
 * one, unless a test's own call to BillingClient.recordPurchaseForTest has recorded a purchase.
 */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
