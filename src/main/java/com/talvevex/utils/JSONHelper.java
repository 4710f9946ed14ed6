/*
 * Turns one call into one form POST. The constructor derives the endpoint and starts a thread,
 * post sends the body built by encode and reads the whole reply as a string, and the thread hands
 * that string back through the main looper. Nothing is shared between calls: each request gets its
 * own thread and its own connection.
 */
package com.talvevex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts params form-encoded to a web service endpoint and hands the reply to an OnAsyncLoader.
 * Starts on construction: onStart runs at once on the calling (main) thread, the request runs on a
 * background thread, then onResult and onStop run on the main thread, in that order. A failed
 * request (no connection, non-2xx reply) hands onResult "".
 * The endpoint is the url's part after "webservice/", appended to the JVM system property
 * webservice.url when set, else to Config.BASE_URL.
 */
public class JSONHelper {

    private static final String TAG = "JSONHelper";
    private static final String WEBSERVICE = "webservice/";

    public JSONHelper(Context context, String url, HashMap<String, String> params, OnAsyncLoader loader) {
        loader.onStart();
        // The property is read on each construction, so a change to it applies to later requests.
        // Example: a url ending in webservice/getplacementTest posts to the base plus
        // getplacementTest.
        final String endpoint = System.getProperty("webservice.url", Config.BASE_URL)
                + url.substring(url.indexOf(WEBSERVICE) + WEBSERVICE.length());
        // Bound to the main looper rather than the caller's, so onResult and onStop land on the
        // main thread whichever thread constructed the helper.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = post(endpoint, params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A JSONException thrown by onResult is logged here instead of escaping,
                        // so onStop still runs and can hide any progress shown in onStart.
                        try {
                            loader.onResult(body);
                        } catch (JSONException e) {
                            Log.e(TAG, "Could not parse the reply of " + endpoint, e);
                        }
                        loader.onStop();
                    }
                });
            }
        }).start();
    }

    private static String post(String endpoint, HashMap<String, String> params) {
        HttpURLConnection connection = null;
        try {
            // The body is encoded to bytes before the connection opens, so its exact length is
            // known for fixed-length streaming.
            byte[] form = encode(params).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(endpoint).openConnection();
            connection.setRequestMethod("POST");
            // Connecting may take 15 s and each read 30 s; a timeout is an IOException and ends in
            // "" like any other failure.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends a Content-Length equal to the encoded byte count instead of buffering or
            // chunking the body.
            connection.setFixedLengthStreamingMode(form.length);
            OutputStream out = connection.getOutputStream();
            out.write(form);
            out.close();

            int code = connection.getResponseCode();
            // getInputStream would throw for an error status, so any code outside 200 to 299 is
            // logged and turned into "" here.
            if (code < 200 || code > 299) {
                Log.e(TAG, endpoint + " answered HTTP " + code);
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies the reply in 8 KB chunks until end of stream. Decoding happens once at the
            // end, so a UTF-8 character split across two chunks stays whole.
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Request to " + endpoint + " failed", e);
            return "";
        } finally {
            // Runs on every path, including the early return and the catch, so the connection is
            // always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Joins the entries with &, URL-encoding each key and value as UTF-8; a null value is sent as
     * empty and a null map gives an empty body. Example: {user_id: "7"} becomes user_id=7. HashMap
     * order decides the pair order.
     */
    private static String encode(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }
}
