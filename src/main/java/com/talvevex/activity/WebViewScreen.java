/*
 * Asks the get_page web service for the address of the page named by isFor and loads that address
 * into the WebView, showing the loader while the request runs. The request is sent only when
 * Constants.isInternetAvailable reports a connection; otherwise a toast appears and the WebView
 * stays empty. The OnAsyncLoader callbacks show the loader in onStart, hide it in onStop, and
 * parse the JSON reply in onResult.
 */
package com.talvevex.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.utils.Constants;
import com.talvevex.utils.JSONHelper;
import com.talvevex.utils.OnAsyncLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the terms and conditions or the privacy policy page, as the "isFor" extra says
 * (Constants.termsAndConditions or Constants.privacyPolicy).
 */
public class WebViewScreen extends AppCompatActivity {

    Toolbar toolBar;
    WebView webView;
    CircularFillableLoaders progressView;
    String isFor = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_screen);
        toolBar = findViewById(R.id.toolBar);
        webView = findViewById(R.id.webView);
        progressView = findViewById(R.id.progressView);
        isFor = getIntent().getStringExtra("isFor");

        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Any other isFor value, null included, gets the privacy policy title, while the request
        // still sends isFor unchanged.
        if (Constants.termsAndConditions.equals(isFor)) {
            getSupportActionBar().setTitle("Terms and Conditions");
        } else {
            getSupportActionBar().setTitle("Privacy Policy");
        }
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (Constants.isInternetAvailable(this)) {
            getPage();
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    void getPage() {
        HashMap<String, String> params = new HashMap<>();
        // Concatenating with "" turns a null isFor into the text "null" instead of putting a null
        // value in the map.
        params.put("page", "" + isFor);

        new JSONHelper(this, "https://www.service-host.example/webservice/get_page", params, new OnAsyncLoader() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String response) {
                Log.e("page", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The page loads only when status is present and true. A false or missing
                    // status shows the server's message if there is one; otherwise nothing is
                    // shown.
                    if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                        webView.loadUrl(jsonObject.getString("url"));
                    } else if (jsonObject.has("message")) {
                        Toast.makeText(WebViewScreen.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or a true status with no "url" key, is only logged
                    // and leaves the page blank.
                    e.printStackTrace();
                }
            }

            @Override
            public void onStop() {
                progressView.setVisibility(View.GONE);
            }
        });
    }
}
