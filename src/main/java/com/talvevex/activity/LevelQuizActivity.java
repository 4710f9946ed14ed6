/*
 * Runs the placement test as a loop between showQuestion and submitAnswer. The first question
 * comes from the launching intent. Next reads the checked radio button's text and posts it with
 * the current questionId. The reply either goes back into showQuestion with the next question, or
 * starts PlacementResultActivity and finishes this screen. questionId is the only state carried
 * between rounds: showQuestion writes it and submitAnswer reads it.
 */
package com.talvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.utils.Constants;
import com.talvevex.utils.JSONHelper;
import com.talvevex.utils.OnAsyncLoader;
import com.talvevex.utils.PrefUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the placement test one question at a time. The "firstQuestion" extra is the JSON object
 * of getplacementTest's result[0]; each answer is sent and the reply holds the next question, or
 * the level once the test is completed.
 */
public class LevelQuizActivity extends AppCompatActivity {

    Toolbar toolBar;
    TextView txtQuestionNo, txtQuestion;
    RadioGroup radioGroup;
    Button btnNext;
    CircularFillableLoaders progressView;
    /**
     * Stays empty when the first question lacks question_id; in that case showQuestion stops
     * before building any options, so Next has nothing checked and never submits it.
     */
    String questionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_quiz);
        Initialization();

        try {
            // A malformed first question is only logged, leaving the screen with whatever fields
            // were set before the failing key.
            showQuestion(new JSONObject(getIntent().getStringExtra("firstQuestion")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void Initialization() {
        toolBar = findViewById(R.id.toolBar);
        txtQuestionNo = findViewById(R.id.txtQuestionNo);
        txtQuestion = findViewById(R.id.txtQuestion);
        radioGroup = findViewById(R.id.radioGroup);
        btnNext = findViewById(R.id.btnNext);
        progressView = findViewById(R.id.progressView);

        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Placement Test");
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked, getCheckedRadioButtonId returns -1, findViewById(-1)
                // returns null, and the toast asks for a choice.
                RadioButton checked = findViewById(radioGroup.getCheckedRadioButtonId());
                if (checked == null) {
                    Toast.makeText(LevelQuizActivity.this, "Please select an answer", Toast.LENGTH_SHORT).show();
                } else if (Constants.isInternetAvailable(LevelQuizActivity.this)) {
                    // The answer sent is the option text exactly as it arrived in options, not its
                    // position.
                    submitAnswer(checked.getText().toString());
                } else {
                    Toast.makeText(LevelQuizActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows one question of the reply shape: question_id, question, options, question_no and
     * total_questions.
     */
    void showQuestion(JSONObject object) throws JSONException {
        questionId = object.getString("question_id");
        txtQuestionNo.setText("Question " + object.getInt("question_no") + " of " + object.getInt("total_questions"));
        txtQuestion.setText(object.getString("question"));

        // Clearing first resets the group's remembered checked id, which removing the buttons
        // alone does not do.
        radioGroup.clearCheck();
        radioGroup.removeAllViews();
        JSONArray options = object.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            RadioButton radioButton = new RadioButton(this);
            // Each button needs an id for RadioGroup to track the checked one. generateViewId
            // never repeats, so a removed button's id cannot match a new button.
            radioButton.setId(View.generateViewId());
            radioButton.setText(options.getString(i));
            radioGroup.addView(radioButton);
        }
        // On the last question, for example question_no 10 of total_questions 10, the label reads
        // Submit; the click handler behaves the same for either label.
        btnNext.setText(object.getInt("question_no") == object.getInt("total_questions") ? "Submit" : "Next");
    }

    void submitAnswer(String answer) {
        String userId = PrefUtils.getStringPref(Constants.userIdKey, this);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        // The id of the question now on screen, as written by showQuestion.
        params.put("question_id", questionId);
        params.put("answer", answer);

        new JSONHelper(this, "https://www.service-host.example/webservice/submitplacementanswer", params, new OnAsyncLoader() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String response) {
                Log.e("level_answer", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                        // Only result[0] is read. It holds either is_completed true with result
                        // and text, or the next question's fields in the shape showQuestion
                        // expects.
                        JSONObject object = jsonObject.getJSONArray("result").getJSONObject(0);
                        // is_completed must be in every reply; if it is missing, getBoolean
                        // throws, the catch only logs, and the current question stays on screen.
                        if (object.getBoolean("is_completed")) {
                            startActivity(new Intent(LevelQuizActivity.this, PlacementResultActivity.class)
                                    .putExtra("result", object.getString("result"))
                                    .putExtra("text", object.getString("text")));
                            // Finishing removes the quiz from the back stack, so going back from
                            // the result does not return to the completed test.
                            finish();
                        } else {
                            showQuestion(object);
                        }
                    } else if (jsonObject.has("message")) {
                        Toast.makeText(LevelQuizActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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
}
