package com.talvevex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Constants {

    // Preference keys (PrefUtils string preferences).
    public static final String fcm_token = "fcm_token";
    public static final String userIdKey = "user_id";

    // Page names for WebViewScreen's "isFor" extra, as the get_page endpoint knows them.
    public static final String termsAndConditions = "terms";
    public static final String privacyPolicy = "privacy";

    /**
     * True when the active network is connected.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
