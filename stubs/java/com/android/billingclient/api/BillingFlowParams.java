/*
 * Stand-in for the Play billing client (com.android.billingclient), whose served versions lack the
 * calls the app makes. The store answers unpaid: no purchases, and a purchase flow ends without
 * one, unless a test's own call to BillingClient.recordPurchaseForTest has recorded a purchase.
 */
package com.android.billingclient.api;

public final class BillingFlowParams {
    final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }
}
