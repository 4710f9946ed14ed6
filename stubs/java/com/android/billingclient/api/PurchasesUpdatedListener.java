// Stand-in for the Google Play Billing client (com.android.billingclient.api; no served version has every called member):
// told how a billing flow ended (purchases is null when nothing was bought).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
