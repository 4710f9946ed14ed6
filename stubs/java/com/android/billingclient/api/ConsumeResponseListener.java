// Stand-in for the Google Play Billing client (com.android.billingclient.api; no served version has every called member):
// told that a purchase was consumed, with its token.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
