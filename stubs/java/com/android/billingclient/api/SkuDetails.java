// Stand-in for the Google Play Billing client (com.android.billingclient.api; no served version has every called member):
// a product, read from its JSON ({"productId", "type"}).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    /** Callers log the details: the text is their JSON. */
    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
