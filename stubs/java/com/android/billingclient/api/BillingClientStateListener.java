// Stand-in for the Google Play Billing client (com.android.billingclient.api; no served version has every called member):
// told when the client has connected.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
