/*
 * Shows the signed-in user's exam groups in a vertical list. onCreate inflates the layout and
 * wires the views and an empty adapter through Initialization. Only when a connection is reported
 * does it post the stored user id to the exam web service through JSONHelper. The OnAsyncLoader
 * callbacks show the circular loader during the request and pass the parsed result array to the
 * adapter. A false or missing status shows the server's message and closes the screen.
 */
package com.talvevex.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.adapter.ExamGroupListAdapter;
import com.talvevex.model.ExamGroupModel;
import com.talvevex.utils.Constants;
import com.talvevex.utils.JSONHelper;
import com.talvevex.utils.OnAsyncLoader;
import com.talvevex.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamGroupActivity extends AppCompatActivity {
    Toolbar toolBar;
    RecyclerView rcv_testRound;
    CircularFillableLoaders progressView;

    ExamGroupListAdapter examGroupListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examgroup);
        // Initialization must run before setSupportActionBar and getExamGroupList, because both
        // use fields it assigns; the adapter therefore exists before any result arrives, so
        // onResult can call setData.
        Initialization();
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // With no connection no request is made and the list stays empty.
        if (Constants.isInternetAvailable(this))
            getExamGroupList();
        else
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
    }

    public void Initialization() {
        toolBar = findViewById(R.id.toolBar);
        rcv_testRound = findViewById(R.id.rcv_testRound);
        progressView = findViewById(R.id.progressView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rcv_testRound.setLayoutManager(mLayoutManager);
        rcv_testRound.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    /**
     * Reads the user id stored under Constants.userIdKey and sends it as the only "user_id"
     * parameter; the response comes back through the OnAsyncLoader callbacks, not as a return
     * value.
     */
    void getExamGroupList() {
        String userId = PrefUtils.getStringPref(Constants.userIdKey, this);
        HashMap<String, String> params = new HashMap<>();
        Log.v("XXX", "userId: " + userId);
        params.put("user_id", userId);
        new JSONHelper(this, "https://www.exam-portal.example/webservice/get_exam", params, new OnAsyncLoader() {
            @Override
            public void onResult(String result) {
                Log.e("examgroup_list", result);
                progressView.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A response counts as success only when "status" exists and is true, and even
                    // then a missing "result" key leaves the adapter unchanged. Every other
                    // response is expected to carry a "message" string; if that key is absent,
                    // getString throws JSONException, caught below, and the activity stays open
                    // with its current list.
                    if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                        if (jsonObject.has("result")) {
                            // Gson maps each element of the "result" array to an ExamGroupModel,
                            // and the cast relies on Gson building an ArrayList when the target
                            // type is a List.
                            List<ExamGroupModel> list = new Gson().fromJson(jsonObject.getJSONArray("result").toString(), new TypeToken<List<ExamGroupModel>>() {
                            }.getType());
                            examGroupListAdapter.setData((ArrayList<ExamGroupModel>) list);
                        }
                    } else {
                        Toast.makeText(ExamGroupActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    // Malformed JSON only hides the loader and leaves the list data as it was.
                    progressView.setVisibility(View.GONE);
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

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("XXXX", "Resume");
    }

    private void setAdapter() {
        examGroupListAdapter = new ExamGroupListAdapter(this);
        rcv_testRound.setAdapter(examGroupListAdapter);
    }

    /**
     * Returns at once when read-storage access is already granted; otherwise it asks for it under
     * request code 102, which a permission-result handler has to match to tell this request apart.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The rationale result is not used; the permission is requested either way
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
