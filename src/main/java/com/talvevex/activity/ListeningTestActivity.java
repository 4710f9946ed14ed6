/*
 * Shows the user's listening sample tests and either opens one or sells it. On each resume it
 * clears the list, fetches the tests for the stored user id and rebuilds the adapter. Tapping a
 * paid row opens a result screen or an extract screen, chosen by row position. Tapping an unpaid
 * row opens a purchase dialog that saves that row's id, audio URLs and position in fields. It then
 * starts the payment flow. When the flow reports success, onPaymentSuccess calls PaymentAPI, which
 * reads those fields to record the purchase and open the matching extract screen.
 */
package com.talvevex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.vivawalletsample.OnPaymentCompletedListener;
import com.example.vivawalletsample.VivaWalletPayment;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.adapter.ListeningPartAAdapter;
import com.talvevex.model.ListeningPartModel;
import com.talvevex.utils.Constants;
import com.talvevex.utils.JSONHelper;
import com.talvevex.utils.OnAsyncLoader;
import com.talvevex.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListeningTestActivity extends AppCompatActivity implements OnPaymentCompletedListener {

    ListeningPartAAdapter adapter;
    RecyclerView rcv_testRound;
    /**
     * Indeterminate, non-cancelable progress dialog that is handed to the payment flow and
     * dismissed here once the server confirms the purchase.
     */
    ProgressDialog dialog;
    Toolbar toolbar_top;
    CircularFillableLoaders progressView;
    String TAG = getClass().getSimpleName();
    /**
     * Row position of the test in the last purchase dialog shown; PaymentAPI maps 0, 1 and 2 to
     * the Test1, Test2 and Test3 extract screens.
     */
    int Position;
    Activity context = this;
    private List<ListeningPartModel> listeningPartModelList = new ArrayList<>();
    /**
     * TestID, Audio1 and Audio2 hold the id and audio URLs from the last purchase dialog, so
     * PaymentAPI can use them after the asynchronous payment callback.
     */
    String TestID = "";
    String Audio1 = "";
    String Audio2 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening_test);
        // Views must be bound before toolBar runs, because toolBar uses toolbar_top.
        findViewById();
        toolBar();
    }

    /**
     * A private no-argument overload; calls with an id still reach the framework's
     * findViewById(int).
     */
    private void findViewById() {
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        rcv_testRound = findViewById(R.id.rcv_testRound);
        toolbar_top = findViewById(R.id.toolbar_top);
        progressView = findViewById(R.id.progressView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rcv_testRound.setLayoutManager(linearLayoutManager);
        rcv_testRound.setItemAnimator(new DefaultItemAnimator());
    }

    private void toolBar() {
        setSupportActionBar(toolbar_top);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Listening Part A");
        toolbar_top.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The fetch runs on every resume, so the list also reloads after returning from a test or
        // purchase screen and picks up new payment state.
        if (Constants.isInternetAvailable(context)){
            // Clearing first keeps repeated resumes from adding the same tests twice, because
            // onResult appends to this list.
            listeningPartModelList.clear();
            getListeningTests();
        }else {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts the stored user id and fills listeningPartModelList from the response's "result"
     * array, one model per entry. If "status" is missing or false, or there is no "result",
     * nothing is added and an empty list is shown.
     */
    void getListeningTests() {
        String userId = PrefUtils.getStringPref(Constants.userIdKey, ListeningTestActivity.this);
        HashMap<String, String> params = new HashMap<>();
        Log.v("XXX", "userId: " + userId);

        params.put("user_id", userId);

        new JSONHelper(context, "https://www.exam-prep.example/webservice/getsampletest", params, new OnAsyncLoader() {
            @Override
            public void onResult(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status")) {
                        if (jsonObject.getBoolean("status")) {
                            if (jsonObject.has("result")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    ListeningPartModel listeningPartModel = new ListeningPartModel();
                                    // Each key is optional; a missing key leaves that model field
                                    // at its default value rather than failing the whole row.
                                    if (obj.has("id")) {
                                        listeningPartModel.setId(obj.getString("id"));
                                    }
                                    if (obj.has("payment")) {
                                        listeningPartModel.setPayment(obj.getBoolean("payment"));
                                    }
                                    if (obj.has("test_name")) {
                                        listeningPartModel.setTest_name(obj.getString("test_name"));
                                    }
                                    if (obj.has("price")) {
                                        listeningPartModel.setPrice(obj.getString("price"));
                                    }
                                    if (obj.has("product_id")) {
                                        listeningPartModel.setProduct_id(obj.getString("product_id"));
                                    }
                                    if (obj.has("audio_id_1")) {
                                        listeningPartModel.setAudio_id_1(obj.getString("audio_id_1"));
                                    }
                                    if (obj.has("audio_id_2")) {
                                        listeningPartModel.setAudio_id_2(obj.getString("audio_id_2"));
                                    }
                                    if (obj.has("audio_url_1")) {
                                        listeningPartModel.setAudio_url_1(obj.getString("audio_url_1"));
                                    }
                                    if (obj.has("audio_url_2")) {
                                        listeningPartModel.setAudio_url_2(obj.getString("audio_url_2"));
                                    }
                                    if (obj.has("video_url_1")) {
                                        listeningPartModel.setVideo_url_1(obj.getString("video_url_1"));
                                    }
                                    if (obj.has("video_url_2")) {
                                        listeningPartModel.setVideo_url_2(obj.getString("video_url_2"));
                                    }
                                    if (obj.has("is_already_set")) {
                                        listeningPartModel.setIs_already_set(obj.getBoolean("is_already_set"));
                                    }
                                    listeningPartModelList.add(listeningPartModel);
                                }

                            }
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Could not load the tests, please try again", Toast.LENGTH_SHORT).show();
                }
                // Runs after a clean parse and also after a JSONException, so rows parsed before a
                // malformed entry are still shown. A new adapter replaces the old one on each
                // load.
                setAdapter();

            }

            @Override
            public void onStart() {

                // The loader is made visible in onStart and hidden in onStop; the same pair
                // appears in PaymentAPI.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {

                progressView.setVisibility(View.GONE);
            }
        });

    }

    private void setAdapter() {
        // Routes each tap by two flags on the row. isPayment false opens the purchase dialog.
        // isPayment and is_already_set both true open the result screen. isPayment true with
        // is_already_set false opens the extract screen with both audio URLs. Only positions 0 to
        // 2 start a screen.
        adapter = new ListeningPartAAdapter(listeningPartModelList, context, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ListeningPartModel listeningPartModel) {
                Log.v("XXXX", "ad pos: " + position);

                if (listeningPartModel.isPayment()) {

                    if (listeningPartModel.is_already_set()) {
                        if (position == 0) {
                            // The `"" +` prefix turns a null id into the text "null" rather than
                            // leaving the extra null.
                            startActivity(new Intent(context, Test1ExtractResultActivity.class).putExtra("test_id", "" + listeningPartModel.getId()));
                        } else if (position == 1) {
                            startActivity(new Intent(context, Test2ExtractResultActivity.class).putExtra("test_id", "" + listeningPartModel.getId()));
                        } else if (position == 2) {
                            startActivity(new Intent(context, Test3ExtractResultActivity.class).putExtra("test_id", "" + listeningPartModel.getId()));
                        }

                    } else {

                        Log.v("XXX", "test: " + listeningPartModel.getAudio_url_1());
                        Log.v("XXX", "test: " + listeningPartModel.getId());

                        // Example: a paid row at position 1 that is not yet set opens
                        // Test2ExtractOneActivity with its id and both audio URLs as extras.
                        if (position == 0) {
                            context.startActivity(new Intent(context, Test1ExtractOneActivity.class).putExtra("test_id", "" + listeningPartModel.getId())
                                    .putExtra("audio1", "" + listeningPartModel.getAudio_url_1()).putExtra("audio2", "" + listeningPartModel.getAudio_url_2()));
                        } else if (position == 1) {
                            context.startActivity(new Intent(context, Test2ExtractOneActivity.class).putExtra("test_id", "" + listeningPartModel.getId())
                                    .putExtra("audio1", "" + listeningPartModel.getAudio_url_1()).putExtra("audio2", "" + listeningPartModel.getAudio_url_2()));
                        } else if (position == 2) {
                            context.startActivity(new Intent(context, Test3ExtractOneActivity.class).putExtra("test_id", "" + listeningPartModel.getId())
                                    .putExtra("audio1", "" + listeningPartModel.getAudio_url_1()).putExtra("audio2", "" + listeningPartModel.getAudio_url_2()));
                        }
                    }

                } else {
                    // Passes the row data on, so the dialog can store it for the payment flow that
                    // follows.
                    showTestInfoDialog(view, listeningPartModel.getTest_name(), listeningPartModel.getPrice(), listeningPartModel.getId(), listeningPartModel.getAudio_url_1(), listeningPartModel.getAudio_url_2(), position);

                }
            }

        });

        rcv_testRound.setAdapter(adapter);
    }

    /**
     * Records the purchase on the server with the user id and the TestID saved by
     * showTestInfoDialog. When "status" is true it dismisses the progress dialog and opens the
     * extract screen chosen by Position, using the same mapping as a tap on an already paid row. A
     * false status or a parse error opens nothing.
     */
    void PaymentAPI() {

        String userId = PrefUtils.getStringPref(Constants.userIdKey, ListeningTestActivity.this);
        HashMap<String, String> params = new HashMap<>();
        Log.v("XXX", "userId: " + userId);

        params.put("user_id", userId);
        params.put("test_id", TestID);

        new JSONHelper(context, "https://www.exam-prep.example/webservice/sampletestpayment", params, new OnAsyncLoader() {
            @Override
            public void onResult(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status")) {
                        if (jsonObject.getBoolean("status")) {

                            dialog.dismiss();
                            if (Position == 0) {
                                context.startActivity(new Intent(context, Test1ExtractOneActivity.class).putExtra("test_id", "" + TestID)
                                        .putExtra("audio1", "" + Audio1).putExtra("audio2", "" + Audio2));
                            } else if (Position == 1) {
                                context.startActivity(new Intent(context, Test2ExtractOneActivity.class).putExtra("test_id", "" + TestID)
                                        .putExtra("audio1", "" + Audio1).putExtra("audio2", "" + Audio2));
                            } else if (Position == 2) {
                                context.startActivity(new Intent(context, Test3ExtractOneActivity.class).putExtra("test_id", "" + TestID)
                                        .putExtra("audio1", "" + Audio1).putExtra("audio2", "" + Audio2));
                            }

                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStart() {

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {

                progressView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Builds and shows the purchase dialog for one test, then stores that test's data in the
     * shared fields. Buy starts the payment flow; the two link texts open web pages.
     */
    private void showTestInfoDialog(View view, String name, String price, String testId, String Url1, String Url2, int position) {
        ViewGroup viewGroup = view.findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(context).inflate(R.layout.test_info_dilog, viewGroup, false);

        Button btn_buy = dialogView.findViewById(R.id.btn_buy);
        TextView tv_dialogTitle = dialogView.findViewById(R.id.tv_dialogTitle);

        TextView tv_termAndCondition = dialogView.findViewById(R.id.tv_termAndCondition);
        CircularFillableLoaders progressView = dialogView.findViewById(R.id.progressView);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the view's existing paint flags and adds an
        // underline.
        tv_termAndCondition.setPaintFlags(tv_termAndCondition.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);
        TextView tv_privacyPolicy = dialogView.findViewById(R.id.tv_privacyPolicy);
        TextView priceDialog = dialogView.findViewById(R.id.tv_price);
        // The price string is shown as sent by the server, prefixed with a pound sign.
        priceDialog.setText("£" + price);
        tv_privacyPolicy.setPaintFlags(tv_privacyPolicy.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);
        tv_dialogTitle.setText(name);
        //setting the view of the builder to our custom view that we already inflated
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final android.app.AlertDialog alertDialog = builder.create();
        // A transparent window background lets the inflated layout's own background be the only
        // one drawn.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        alertDialog.show();
        // Stored in fields because the buy click and the payment callback both come after this
        // method returns. Each newly shown dialog overwrites the values from the previous one.
        TestID = testId;
        Audio1 = Url1;
        Audio2 = Url2;
        Position = position;
        Log.v("XXX", "pos: " + Position);

        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at click time, and the dialog is dismissed only when the
                // flow can start.
                if (Constants.isInternetAvailable(context)){
                    alertDialog.dismiss();
                    Log.v("XXX", "buy clicked");
                    String userName = PrefUtils.getStringPref("user_name", getApplicationContext());
                    ArrayList<String> tags = new ArrayList<>();
                    tags.add("Android");
                    tags.add("OET Nusre");
                    tags.add("Listening Part ");
                    // The amount is the price times 100, for example "12.50" becomes 1250.0, so
                    // the price string must parse as a number. This activity is passed as the
                    // OnPaymentCompletedListener, and the progress dialog goes with it.
                    VivaWalletPayment.initPaymentFlow(getSupportFragmentManager(), Double.parseDouble(price)*100, userName, tags, dialog, ListeningTestActivity.this);

                }else {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }


            }
        });
        // Opens WebViewScreen with the terms key; the privacy link below does the same with the
        // privacy key.
        tv_termAndCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Constants.isInternetAvailable(context)){
                    alertDialog.dismiss();
                    context.startActivity(new Intent(context, WebViewScreen.class).putExtra("isFor", Constants.termsAndConditions));
                }else {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }


            }
        });
        tv_privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Constants.isInternetAvailable(context)){
                    alertDialog.dismiss();
                    context.startActivity(new Intent(context, WebViewScreen.class).putExtra("isFor", Constants.privacyPolicy));
                }else {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    /**
     * Callback from the payment flow. Server registration goes through PaymentAPI, which also
     * opens the purchased test.
     */
    @Override
    public void onPaymentSuccess() {
        //we will call the service here
        Log.e("payment success", "success");
        if (Constants.isInternetAvailable(this)){
            PaymentAPI();
        }else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The adapter calls this with the tapped view, its adapter position and the row's model;
     * setAdapter supplies the only implementation shown.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position, ListeningPartModel listeningPartModel);
    }


}
