// Stand-in for the Google Play Billing client (com.android.billingclient.api; no served version has every called member):
// receives the looked-up products.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
