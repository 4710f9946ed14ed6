/*
 * Offers two cards. One opens BookListScreen when a connection is available; the other buys or
 * reuses a subscription through Google Play Billing before opening MaterialActivity.
 * Initialization builds the BillingClient with this activity as its PurchasesUpdatedListener and
 * starts the connection, and the setup callback sets isConnected, which startPaymentFlow requires.
 * Tapping the weekly-updates card fetches a product id from a web service through JSONHelper.
 * startPaymentFlow then either opens MaterialActivity for an already acknowledged purchase or
 * queries the SKU and launches the billing flow, whose result arrives in onPurchasesUpdated, where
 * new purchases are acknowledged before navigating.
 */
package com.talvevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.utils.Constants;
import com.talvevex.utils.JSONHelper;
import com.talvevex.utils.OnAsyncLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadMaterialActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Held so the anonymous listeners can pass this activity to JSONHelper and launchBillingFlow.
     */
    Activity context = this;
    Toolbar toolBar;
    CardView cardBooks, cardWeeklyUpdates;
    BillingClient billingClient;
    CircularFillableLoaders progressView;
    /**
     * Set to true only by an OK billing setup result. startPaymentFlow silently does nothing until
     * then, so weekly-updates taps made before setup completes are dropped.
     */
    boolean isConnected = false;
    /**
     * SKU details returned by the subscription query; written in the query callback just before
     * the billing flow is launched.
     */
    SkuDetails skuDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_material);
        Initialization();
    }

    public void Initialization() {
        toolBar = findViewById(R.id.toolBar);
        cardBooks = findViewById(R.id.cardBooks);
        cardWeeklyUpdates = findViewById(R.id.cardWeeklyUpdates);
        progressView = findViewById(R.id.progressView);

        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // setListener(this) routes every purchase result from launched billing flows to
        // onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();

        // The connection is asynchronous: onCreate returns before onBillingSetupFinished runs, so
        // isConnected stays false for a short window after the screen opens.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResultSetup) {
                int responseCode = billingResultSetup.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.v("XXX", "Billinng Success");
                    isConnected = true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.v("XXX", "Billing Client Disconnected");
            }
        });

        cardBooks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.isInternetAvailable(DownloadMaterialActivity.this)) {
                    Intent intent = new Intent(DownloadMaterialActivity.this, BookListScreen.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(DownloadMaterialActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cardWeeklyUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProductId();
            }
        });
    }

    /**
     * progressView is shown in onStart and hidden in onStop around the request. Only a response
     * with status true and a product_id field goes on to startPaymentFlow, and malformed JSON is
     * only printed.
     */
    private void getProductId() {
        JSONHelper jsonHelper = new JSONHelper(context, "https://www.learning-portal.example/webservice/subscription_product_id", null, new OnAsyncLoader() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // has() is checked before getBoolean because getBoolean throws JSONException
                    // for a missing key; a missing or false status ends here with no message to
                    // the user.
                    if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                        if (jsonObject.has("product_id")) {
                            startPaymentFlow(jsonObject.getString("product_id"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStop() {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void startPaymentFlow(String productId) {
        // If billing setup has not reported OK yet, the method returns without any feedback to the
        // user.
        if (isConnected) {
            List<String> skuList = new ArrayList<>();
            // The id is lowercased both for the SKU query and for matching owned purchases; for
            // example, a server value "Weekly_Plan" is looked up as "weekly_plan".
            skuList.add("" + productId.toLowerCase());
            Log.v("XXX", "productId: " + productId);
            Log.v("XXX", "" + skuList.size());
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            // queryPurchases reads the cached subscription purchases synchronously, so an owned,
            // acknowledged subscription skips the billing UI entirely.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            if (purchasesResult.getPurchasesList() != null) {
                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                    if (purchase.getSku().equals(productId.toLowerCase()) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // A purchased but unacknowledged entry does not return here; control falls
                        // through to launching billing, whose result is handled in
                        // onPurchasesUpdated.
                        if (purchase.isAcknowledged()) {
                            startActivity(new Intent(DownloadMaterialActivity.this, MaterialActivity.class));
                            return;
                        }
                    }
                }
                // Runs only when the purchases list is non-null. The first returned SKU is used,
                // and an empty or null list launches nothing.
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            skuDetails = skuDetailsList.get(0);
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                            BillingResult responseCode = billingClient.launchBillingFlow(context, flowParams);
                            Log.v("XXXX", "skuDetailsList:get:  " + skuDetailsList.get(0));
                        }
                    }
                });
            }
        }
    }

    private void consumePurchases() {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getPurchasesList() != null) {
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                        Log.e("consume", billingResult.getResponseCode() + " " + outToken);
                    }
                });
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            Log.v("XXX", "onPurchaseUpdate:: " + list.get(0).getOrderId());
            for (Purchase purchase : list) {
                try {
                    // Only PURCHASED entries that are not yet acknowledged get acknowledged, so
                    // pending purchases are skipped. MaterialActivity opens from each
                    // acknowledgement callback whatever its result code.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged()) {
                            Log.v("XXX", "isAckowledge");
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    startActivity(new Intent(DownloadMaterialActivity.this, MaterialActivity.class));
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Cancellation is only logged; the user stays on this screen.
            Log.v("XXX", "If Else Error: " + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already owned subscription goes straight to MaterialActivity without being
            // acknowledged here.
            startActivity(new Intent(DownloadMaterialActivity.this, MaterialActivity.class));
        } else {
            Log.v("XXX", "Else Error: " + billingResult.getResponseCode());
            Log.v("XXX", "Else Error: " + billingResult.getDebugMessage());
        }
    }
}
