/*
 * Shows the seats of one online course and lets the user register an empty seat. The course is
 * found by fetching the full course list again and taking the entry at the "position" intent
 * extra. That entry fills the tutor label, the seat list and the tutor dialog. Tapping an empty
 * seat starts RegistrationActivity for a result. An OK result for REQUEST_SHEET fetches again,
 * which rebuilds the seat list. The tutor dialog is created once in findViewById and is dismissed
 * in onDestroy.
 */
package com.talvevex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.adapter.SheetListAdapter;
import com.talvevex.model.CourseListModel;
import com.talvevex.utils.Constants;
import com.talvevex.utils.JSONHelper;
import com.talvevex.utils.OnAsyncLoader;
import com.talvevex.utils.PrefUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseSheetActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to refresh the seats after a registration.
     */
    public static final int REQUEST_SHEET = 2284;
    public static final String EMPTY_SLOT = "Register Seat";

    RecyclerView rcv_testRound;
    Toolbar toolbar_top;
    SheetListAdapter adapter;
    CircularFillableLoaders progressView;
    ProgressDialog dialog;
    TextView txtName, txtDesc, txtTutor;
    ImageView imgClose;
    CardView cardTutor;

    String TAG = getClass().getSimpleName();
    Activity context = this;
    /**
     * Null until the first successful fetch; the tutor card click checks it, so taps before then
     * do nothing.
     */
    CourseListModel.Result selectedCourse;
    /**
     * Index into the fetched course list; the default 0 selects the first course when no extra is
     * given.
     */
    int selectedPosition = 0;
    Dialog tutorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_sheet);

        findViewById();
        toolBar();

         if(getIntent() != null) {
            // Set after findViewById has already started the fetch; the result handler reads it
            // only when it runs.
            selectedPosition = getIntent().getIntExtra("position", 0);
        }
    }

    private void findViewById() {
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);

        // get id..................................
        cardTutor = findViewById(R.id.cardTutor);
        rcv_testRound = findViewById(R.id.rcv_testRound);
        toolbar_top = findViewById(R.id.toolbar_top);
        txtTutor = findViewById(R.id.tv_tutor);
        progressView = findViewById(R.id.progressView);

        // set recyclerView...........................................
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getApplicationContext());
        rcv_testRound.setLayoutManager(linearLayoutManager);
        rcv_testRound.setItemAnimator(new DefaultItemAnimator());

        getCourseList();

        // Built once and reused; each tap on the tutor card fills its texts from selectedCourse
        // before showing it.
        tutorDialog = new Dialog(context);
        tutorDialog.setContentView(R.layout.dialog_tutor);
        txtName = tutorDialog.findViewById(R.id.txtName);
        txtDesc = tutorDialog.findViewById(R.id.txtDesc);
        imgClose = tutorDialog.findViewById(R.id.imgClose);

        cardTutor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCourse != null) {
                    txtName.setText(selectedCourse.getTutor_name());
                    txtDesc.setText(selectedCourse.getTutor_description());

                    tutorDialog.show();
                }
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorDialog.dismiss();
            }
        });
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

    private void setAdapter() {
        // selectedCourse is non-null here because setAdapter is called only right after it is
        // assigned from the response.
        adapter = new SheetListAdapter(selectedCourse.getSheet(), this, new OnClickItemListener() {
            @Override
            public void onItemClick(View v, int p, CourseListModel.Result.Sheet sheet) {
                // Only unoccupied seats can be registered
                if (sheet.getName().isEmpty()) {
                    // Passes the course id, the registration fee, the price and the seat's table
                    // id, and waits for a result under REQUEST_SHEET.
                    startActivityForResult(new Intent(CourseSheetActivity.this, RegistrationActivity.class)
                            .putExtra("online_courses_id", selectedCourse.getId())
                            .putExtra("fee", selectedCourse.getRegister_fee())
                            .putExtra("price", selectedCourse.getPrice())
                            .putExtra("table_sheet_id", sheet.getTable_sheet_id()), REQUEST_SHEET);
                }
            }
        });
        rcv_testRound.setAdapter(adapter);
    }

    void getCourseList() {
        // Offline, only a toast appears; this method runs again only through a later registration
        // result.
        if (Constants.isInternetAvailable(this)) {
            String userId = PrefUtils.getStringPref(Constants.userIdKey, this);
            HashMap<String, String> params = new HashMap<>();
            Log.v("XXX", "userId: "+userId);
            params.put("user_id", userId);
            // The same course list service as the previous screen, with the progress view shown in
            // onStart and hidden in onStop.
            new JSONHelper(context, "https://www.service-host.example/webservice/get_online_course", params, new OnAsyncLoader() {
                @Override
                public void onResult(String s) {
                    try {
                        JSONObject object = new JSONObject(s);
                        // A missing or false status leaves the screen unchanged and shows no
                        // message.
                        if (object.has("status") &&
                                object.getBoolean("status")) {
                            if (object.has("result")) {
                                Gson gson = new Gson();
                                CourseListModel responseBody = gson.fromJson(object.toString(), CourseListModel.class);
                                // The index refers to a freshly fetched list. An index past its
                                // end is caught below and leaves the screen as it was.
                                selectedCourse = responseBody.getResult().get(selectedPosition);
                                // The tutor label is filled only after a course has been selected
                                // from the response.
                                txtTutor.setText("Tutor: " + selectedCourse.getTutor_name());
                                setAdapter();
                            }
                        }
                    } catch (JSONException | IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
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
        } else {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled registration or any other request code leaves the current seat list in
        // place.
        if (requestCode == REQUEST_SHEET && resultCode == RESULT_OK) {
            getCourseList();
        }
    }

    @Override
    protected void onDestroy() {
        // The tutor dialog may still be showing, so it is dismissed before the activity is torn
        // down.
        tutorDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Seat click callback; the handler in setAdapter uses only the sheet, not the view or the
     * position.
     */
    public interface OnClickItemListener {
        void onItemClick(View v, int p, CourseListModel.Result.Sheet sheet);
    }
}
