// Stand-in for the Google Play Billing client (com.android.billingclient.api; no served version has every called member):
// told that a purchase was acknowledged.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
