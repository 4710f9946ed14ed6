// Stand-in for the Google Play Billing client (com.android.billingclient.api; no served version has every called member):
// the product a billing flow is for.
package com.android.billingclient.api;

public class BillingFlowParams {

    public static class Builder {
        private SkuDetails skuDetails;

        Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }

    final SkuDetails skuDetails;

    BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
