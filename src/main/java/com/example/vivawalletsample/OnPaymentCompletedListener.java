package com.example.vivawalletsample;

public interface OnPaymentCompletedListener {

    /**
     * Called on the main thread once the payment API says the order is paid.
     */
    void onPaymentSuccess();
}
