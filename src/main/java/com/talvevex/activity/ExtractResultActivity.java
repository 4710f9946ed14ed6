/*
 * Fetches and shows one listening test's result. onCreate binds the views and the toolbar, then
 * requests the result only when a connection is available. JSONHelper calls onStart and onStop
 * around the request and hands the raw reply to onResult. A reply with status true is parsed again
 * by Gson into ExtractResultModel and rendered by showResult, which fills both part scores and
 * builds one row per answer slot. Other replies only show the server's message, if one is present.
 */
package com.talvevex.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.model.ExtractResultModel;
import com.talvevex.utils.Constants;
import com.talvevex.utils.JSONHelper;
import com.talvevex.utils.OnAsyncLoader;
import com.talvevex.utils.PrefUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of a listening test, the "test_id" extra: part A and part B, then each of the 24
 * answers given beside its key. Test1/2/3ExtractResultActivity are this screen.
 */
public class ExtractResultActivity extends AppCompatActivity {

    /**
     * Bound in onCreate before any request starts, so the JSONHelper callbacks can use them.
     */
    Toolbar toolbar_top;
    TextView txtPartA, txtPartB;
    LinearLayout layoutAnswers;
    CircularFillableLoaders progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_result);
        toolbar_top = findViewById(R.id.toolbar_top);
        txtPartA = findViewById(R.id.txtPartA);
        txtPartB = findViewById(R.id.txtPartB);
        layoutAnswers = findViewById(R.id.layoutAnswers);
        progressView = findViewById(R.id.progressView);

        setSupportActionBar(toolbar_top);
        // Not null here, because the toolbar was installed as the action bar on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Result");
        toolbar_top.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Without a connection only a toast appears; nothing is requested and no retry follows, so
        // the screen keeps its layout's initial state.
        if (Constants.isInternetAvailable(this)) {
            getResult();
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    void getResult() {
        // The user id saved in shared preferences under Constants.userIdKey is sent with the test
        // id as request parameters.
        String userId = PrefUtils.getStringPref(Constants.userIdKey, this);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("test_id", "" + getIntent().getStringExtra("test_id"));

        new JSONHelper(this, "https://www.service-host.example/webservice/getsampletestresult", params, new OnAsyncLoader() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String response) {
                // Logs the full raw reply at error level under the tag test_result.
                Log.e("test_result", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // status must be present and true. getBoolean also accepts the strings "true"
                    // and "false", and any other value throws a JSONException, which only prints a
                    // stack trace.
                    if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                        // The reply is parsed twice: once as a JSONObject for the status check,
                        // then by Gson into the full model.
                        showResult(new Gson().fromJson(response, ExtractResultModel.class));
                    } else if (jsonObject.has("message")) {
                        Toast.makeText(ExtractResultActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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

    void showResult(ExtractResultModel model) {
        txtPartA.setText("Part A: " + model.getPart_a());
        txtPartB.setText("Part B: " + model.getPart_b());
        // Old rows are cleared before the null check, so a result without results still leaves no
        // rows from an earlier call.
        layoutAnswers.removeAllViews();
        if (model.getResults() == null) {
            return;
        }
        for (ExtractResultModel.Result result : model.getResults()) {
            // Each result carries 24 answer fields and 24 key fields. Packing them into parallel
            // arrays lets one loop build the rows, with answers[i] paired with keys[i].
            String[] answers = {result.getText1(), result.getText2(), result.getText3(), result.getText4(),
                    result.getText5(), result.getText6(), result.getText7(), result.getText8(),
                    result.getText9(), result.getText10(), result.getText11(), result.getText12(),
                    result.getText13(), result.getText14(), result.getText15(), result.getText16(),
                    result.getText17(), result.getText18(), result.getText19(), result.getText20(),
                    result.getText21(), result.getText22(), result.getText23(), result.getText24()};
            String[] keys = {result.getText1_ans(), result.getText2_ans(), result.getText3_ans(), result.getText4_ans(),
                    result.getText5_ans(), result.getText6_ans(), result.getText7_ans(), result.getText8_ans(),
                    result.getText9_ans(), result.getText10_ans(), result.getText11_ans(), result.getText12_ans(),
                    result.getText13_ans(), result.getText14_ans(), result.getText15_ans(), result.getText16_ans(),
                    result.getText17_ans(), result.getText18_ans(), result.getText19_ans(), result.getText20_ans(),
                    result.getText21_ans(), result.getText22_ans(), result.getText23_ans(), result.getText24_ans()};
            // Numbering restarts at 1 for each result object, so two results give rows 1 to 24
            // twice, 48 rows in all.
            for (int i = 0; i < answers.length; i++) {
                // The row is inflated against layoutAnswers with attachToRoot false, so it gets
                // that parent's layout params and is then added explicitly.
                View row = LayoutInflater.from(this).inflate(R.layout.item_extract_result, layoutAnswers, false);
                ((TextView) row.findViewById(R.id.txtNumber)).setText((i + 1) + ".");
                ((TextView) row.findViewById(R.id.txtAnswer)).setText(answers[i] == null ? "" : answers[i]);
                ((TextView) row.findViewById(R.id.txtKey)).setText(keys[i] == null ? "" : keys[i]);
                layoutAnswers.addView(row);
            }
        }
    }
}
