/*
 * Runs a two-request payment flow against a JSON payment API. initPaymentFlow shows the caller's
 * progress dialog and posts the order on a background thread. Back on the main thread it opens
 * CheckoutDialog with the returned orderCode. The dialog's Pay button posts the charge on another
 * background thread and again handles the reply on the main thread. post performs both HTTP calls
 * and turns every failure into null, so callers branch only on null and on the reply's fields.
 * notCompleted is the shared exit for every unpaid ending.
 */
package com.example.vivawalletsample;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Payment flow on the payment API: creates an order from an OrderRequest, shows its checkout (the
 * amount and a Pay button), charges the order on Pay and calls onPaymentSuccess only when the API
 * answers paid. Otherwise the progress dialog and the checkout close and the user is told the
 * payment was not completed.
 * The API's address is the JVM system property payment.api.url (ending with a slash).
 */
public class VivaWalletPayment {

    /**
     * Tag for post's log lines; inside CheckoutDialog the nested class's own TAG hides this one,
     * but post belongs to the outer class and uses this one.
     */
    private static final String TAG = "VivaWalletPayment";

    /**
     * @param amount in minor currency units (cents)
     * @param dialog shown while the flow runs; dismissed when it ends, paid or not
     */
    public static void initPaymentFlow(final FragmentManager fragmentManager, final double amount, String email,
                                       ArrayList<String> tags, final ProgressDialog dialog,
                                       final OnPaymentCompletedListener listener) {
        // The dialog is up before the worker thread starts; it is dismissed either through
        // notCompleted or after a paid charge.
        dialog.show();
        // Serialising happens on the calling thread, so only the finished JSON string crosses into
        // the worker thread.
        final String order = new Gson().toJson(new OrderRequest(amount, email, tags));
        // post blocks on the network, which Android forbids on the main thread, so it runs on a
        // worker thread; this handler brings the reply back to the main looper for the dialog,
        // toast and fragment work.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final JSONObject reply = post(apiUrl() + "orders", order);
            mainHandler.post(() -> {
                // A null reply (network error, non-2xx status, unparsable body) and a reply
                // without orderCode end the same way; no checkout exists yet, so null is passed.
                if (reply == null || !reply.has("orderCode")) {
                    notCompleted(dialog, null);
                    return;
                }
                // optLong coerces the value, so a present but non-numeric orderCode becomes 0
                // instead of throwing.
                CheckoutDialog checkout = CheckoutDialog.newInstance(reply.optLong("orderCode"), amount);
                // Both fields are set before show(), so they are in place before Pay or a cancel
                // can fire.
                checkout.progressDialog = dialog;
                checkout.listener = listener;
                checkout.show(fragmentManager, CheckoutDialog.TAG);
            });
        }).start();
    }

    /**
     * Read on every call, so a changed property applies to the next request, and the default
     * applies when it is unset. Paths are appended directly: a base ending in api/ gives
     * api/orders.
     */
    private static String apiUrl() {
        return System.getProperty("payment.api.url", "https://payment-api.example/api/");
    }

    /**
     * Closes the progress dialog and, when one is given, the checkout, then shows a long toast
     * using the progress dialog's context. onCancel passes null because its dialog is already
     * closing.
     */
    private static void notCompleted(ProgressDialog dialog, @Nullable DialogFragment checkout) {
        dialog.dismiss();
        if (checkout != null) {
            checkout.dismiss();
        }
        Toast.makeText(dialog.getContext(), "Payment not completed", Toast.LENGTH_LONG).show();
    }

    /**
     * POSTs a JSON body; returns the JSON reply, or null when the request fails or is not 2xx.
     */
    @Nullable
    private static JSONObject post(String url, String json) {
        // Declared before the try so that finally can disconnect any connection that was opened,
        // including when an exception follows openConnection.
        HttpURLConnection connection = null;
        try {
            // Encoding first gives the exact byte count that fixed-length streaming needs.
            byte[] body = json.getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Connect timeout is 15 s and read timeout is 30 s; when either expires it raises an
            // IOException, which the catch below turns into null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Sends a Content-Length of body.length without buffering the body. For charge's empty
            // body this is 0 bytes.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            // Only 200 to 299 pass. For example, 404 is logged and gives null, while 204 passes
            // but its empty body then fails JSON parsing and also gives null.
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                Log.e(TAG, url + " answered HTTP " + code);
                return null;
            }
            InputStream in = connection.getInputStream();
            // The whole body is collected before decoding, so a multi-byte UTF-8 character split
            // across two 8 KiB reads still decodes correctly.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            // The reply has to be a JSON object; a top-level array or an empty body throws a
            // JSONException, which is caught below.
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Request to " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The order's checkout: its amount and a Pay button that asks the payment API to charge it.
     */
    public static class CheckoutDialog extends DialogFragment {

        /**
         * Fragment tag passed to show() by initPaymentFlow.
         */
        static final String TAG = "viva_checkout";
        private static final String ARG_ORDER_CODE = "orderCode";
        private static final String ARG_AMOUNT = "amount";

        /**
         * Assigned by initPaymentFlow right after newInstance; charge and onCancel both
         * dereference them.
         */
        ProgressDialog progressDialog;
        OnPaymentCompletedListener listener;

        /**
         * The fragment framework recreates fragments through a public no-argument constructor,
         * which is why the order code and amount travel in the arguments Bundle rather than as
         * constructor parameters.
         */
        public CheckoutDialog() {
        }

        static CheckoutDialog newInstance(long orderCode, double amount) {
            Bundle args = new Bundle();
            args.putLong(ARG_ORDER_CODE, orderCode);
            args.putDouble(ARG_AMOUNT, amount);
            CheckoutDialog checkout = new CheckoutDialog();
            checkout.setArguments(args);
            return checkout;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.viva_checkout, container, false);
            TextView txtAmount = view.findViewById(R.id.txtCheckoutAmount);
            // The amount is in cents: 1999 / 100 gives 19.99, shown as "Amount: 19.99". Locale.US
            // keeps the dot as the decimal separator on every device locale.
            txtAmount.setText(String.format(Locale.US, "Amount: %.2f", requireArguments().getDouble(ARG_AMOUNT) / 100));
            final Button btnPay = view.findViewById(R.id.btnCheckoutPay);
            btnPay.setOnClickListener(v -> {
                // Disabling the button before the request stops a second tap from starting a
                // second charge. It is never re-enabled, because both outcomes close the checkout.
                btnPay.setEnabled(false);
                charge(requireArguments().getLong(ARG_ORDER_CODE));
            });
            return view;
        }

        private void charge(final long orderCode) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                // The order code goes into the path, so code 42 gives orders/42/charge. The empty
                // body is sent as zero bytes.
                final JSONObject reply = post(apiUrl() + "orders/" + orderCode + "/charge", "");
                mainHandler.post(() -> {
                    // optBoolean yields false when paid is missing, so a missing key, false, or a
                    // null reply all go to the unpaid branch.
                    if (reply != null && reply.optBoolean("paid")) {
                        // Both dialogs close before the listener runs, so onPaymentSuccess starts
                        // with no payment UI on screen.
                        dismiss();
                        progressDialog.dismiss();
                        listener.onPaymentSuccess();
                    } else {
                        notCompleted(progressDialog, this);
                    }
                });
            }).start();
        }

        /**
         * Called only when the user cancels the dialog; a programmatic dismiss() does not cancel
         * it, so neither the paid path nor notCompleted's own dismiss comes back through here.
         */
        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
            // Closed without paying (back or a touch outside).
            notCompleted(progressDialog, null);
        }
    }
}
