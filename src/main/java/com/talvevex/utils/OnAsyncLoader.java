/*
 * Three callbacks around a load; onResult takes a string and may throw JSONException.
 */
package com.talvevex.utils;

import org.json.JSONException;

public interface OnAsyncLoader {

    void onStart();

    void onResult(String data) throws JSONException;

    void onStop();


}
