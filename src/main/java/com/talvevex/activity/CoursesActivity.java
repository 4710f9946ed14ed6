package com.talvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.utils.Constants;
import com.talvevex.utils.JSONHelper;
import com.talvevex.utils.OnAsyncLoader;
import com.talvevex.utils.PrefUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CoursesActivity extends AppCompatActivity {

    Toolbar toolBar;
    CardView cardMore, cardPersonalPlan, cardChampion, cardExamGroup, cardLevel;
    CircularFillableLoaders mGeometricProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses);
        Initialization();
    }

    public void Initialization() {
        toolBar = findViewById(R.id.toolBar);
        cardMore = findViewById(R.id.cardMore);
        cardPersonalPlan = findViewById(R.id.cardPersonalPlan);
        cardChampion = findViewById(R.id.cardChampion);
        cardExamGroup = findViewById(R.id.cardExamGroup);
        cardLevel = findViewById(R.id.cardLevel);
        mGeometricProgressView = findViewById(R.id.progressView);

        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cardMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Constants.isInternetAvailable(CoursesActivity.this)) {
                    Intent intent = new Intent(CoursesActivity.this, VideoListActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(CoursesActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cardPersonalPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Constants.isInternetAvailable(CoursesActivity.this)) {
                    Intent intent = new Intent(CoursesActivity.this, PersonalPlanActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(CoursesActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cardChampion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Constants.isInternetAvailable(CoursesActivity.this)) {
                    Intent intent = new Intent(CoursesActivity.this, ChampionActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(CoursesActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cardExamGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Constants.isInternetAvailable(CoursesActivity.this)) {
                    Intent intent = new Intent(CoursesActivity.this, ExamGroupActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(CoursesActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cardLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkQuizCompleted();
            }
        });

    }

    private void checkQuizCompleted() {
        if (Constants.isInternetAvailable(this)) {
            String userId = PrefUtils.getStringPref(Constants.userIdKey, this);
            HashMap<String, String> postData = new HashMap<>();
            Log.v("XXX", "userId: " + userId);
            postData.put("user_id", userId);

            JSONHelper jsonHelper = new JSONHelper(this, "https://www.learning-portal.example/webservice/getplacementTest", postData, new OnAsyncLoader() {
                @Override
                public void onStart() {
                    mGeometricProgressView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String response) {
                    Log.e("level_question", response);

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("status") && jsonObject.getBoolean("status")) {

                            if(jsonObject.has("result")) {
                                JSONObject object = jsonObject.getJSONArray("result").getJSONObject(0);

                                if (object.getBoolean("is_completed")) {
                                    Intent intent = new Intent(CoursesActivity.this, PlacementResultActivity.class)
                                            .putExtra("result", object.getString("result"))
                                            .putExtra("text", object.getString("text"));
                                    startActivity(intent);

                                } else {
                                    Intent intent = new Intent(CoursesActivity.this, LevelQuizActivity.class).putExtra("firstQuestion", object.toString());
                                    startActivity(intent);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        mGeometricProgressView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStop() {
                    mGeometricProgressView.setVisibility(View.GONE);
                }
            });
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
}
