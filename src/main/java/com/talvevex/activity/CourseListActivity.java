/*
 * Lists the online courses for the stored user id. onCreate first calls findViewById, which builds
 * the progress dialog and the RecyclerView and starts the fetch when online. It then calls
 * toolBar, which sets the title and up navigation. The web service response is parsed with Gson
 * into CourseListModel, and its result list feeds CourseListAdapter. A tap opens
 * CourseSheetActivity with only the row position, which that screen uses as an index into its own
 * fetch of the same course list.
 */
package com.talvevex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.adapter.CourseListAdapter;
import com.talvevex.model.CourseListModel;
import com.talvevex.utils.Constants;
import com.talvevex.utils.JSONHelper;
import com.talvevex.utils.OnAsyncLoader;
import com.talvevex.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseListActivity extends AppCompatActivity {

    RecyclerView rcv_testRound;
    Toolbar toolbar_top;
    CourseListAdapter adapter;
    CircularFillableLoaders progressView;
    ProgressDialog dialog;

    String TAG = getClass().getSimpleName();
    Activity context = this;
    /**
     * Replaced by the parsed list on success; it is cleared before fetching so no earlier items
     * remain.
     */
    ArrayList<CourseListModel.Result> courseList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);

        // findViewById binds the views and may start the request, and toolBar then sets up the
        // action bar.
        findViewById();
        toolBar();
    }

    /**
     * This no-argument private method sits beside the framework's findViewById(int); calls inside
     * it that pass an id go to the framework method.
     */
    private void findViewById() {
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);

        // get id..................................
        rcv_testRound = findViewById(R.id.rcv_testRound);
        toolbar_top = findViewById(R.id.toolbar_top);
        progressView = findViewById(R.id.progressView);

        // set recyclerView...........................................
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this.getApplicationContext());
        rcv_testRound.setLayoutManager(linearLayoutManager);
        rcv_testRound.setItemAnimator(new DefaultItemAnimator());

        // Offline, only a toast appears and the list stays empty, because this screen has no
        // retry.
        if (Constants.isInternetAvailable(context)) {
            courseList.clear();
            getCourseList();
        } else {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void toolBar() {
        setSupportActionBar(toolbar_top);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Online Courses");

        toolbar_top.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    void getCourseList() {
        String userId = PrefUtils.getStringPref(Constants.userIdKey, this);

        HashMap<String, String> params = new HashMap<>();

        Log.v("XXX", "userId: "+userId);
        params.put("user_id", userId);

        // The progress view is shown in onStart and hidden in onStop around the request.
        new JSONHelper(context, "https://www.service-host.example/webservice/get_online_course", params, new OnAsyncLoader() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String result) {
                try {
                    JSONObject mainJson = new JSONObject(result);
                    Log.e("online courses", "result: " + result);

                    if (mainJson.has("status") && mainJson.getBoolean("status")) {

                        // If status is true but "result" is missing, nothing is parsed and the
                        // list stays as it was.
                        if (mainJson.has("result")) {
                            Gson gson = new Gson();
                            // Gson parses the whole response again from its string form, so
                            // CourseListModel must mirror the top-level keys, including "result".
                            CourseListModel responseBody = gson.fromJson(mainJson.toString(), CourseListModel.class);
                            courseList = responseBody.getResult();

                            setAdapter();
                        }
                    } else {
                        // A missing or false status shows the server message and closes the
                        // screen. If "message" is absent, getString throws, the catch below
                        // tells the user, and the screen stays open.
                        Toast.makeText(context, mainJson.getString("message"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any parse failure keeps the screen open and only shows this toast.
                    Toast.makeText(context, "Could not load the courses", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStop() {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void setAdapter() {
        // Each call builds a new adapter over the current courseList.
        adapter = new CourseListAdapter(courseList, this, new OnClickItemListener() {
            @Override
            public void onItemClick(View v, int p, CourseListModel.Result courseListData) {
                // Only the position is passed, so the sheet screen depends on its own fetch
                // returning the courses in the same order as this list.
                startActivity(new Intent(CourseListActivity.this, CourseSheetActivity.class)
                        .putExtra("position", p)
                );
            }
        });
        rcv_testRound.setAdapter(adapter);
    }

    /**
     * Row click callback; the handler in setAdapter uses only the position p.
     */
    public interface OnClickItemListener {
        void onItemClick(View v, int p, CourseListModel.Result courseListData);
    }
}
