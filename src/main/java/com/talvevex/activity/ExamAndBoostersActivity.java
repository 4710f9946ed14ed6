/*
 * Shows three cards, each of which opens a menu screen only when Constants.isInternetAvailable
 * passes, and otherwise shows a short "No Internet Connection" toast. The mock exam card passes
 * the extra "exams" as "0" to MockExamMenuScreen, while the grammar booster and placement test
 * cards start their screens with no extras. onCreate sets the layout before Initialization so the
 * view lookups find the inflated views, and the toolbar's up arrow calls onBackPressed.
 */
package com.talvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.utils.Constants;

public class ExamAndBoostersActivity extends AppCompatActivity {

    Toolbar toolBar;
    CardView cardOETMockExams, cardGrammarBoosters, cardPlacementTest;
    CircularFillableLoaders progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_boosters);
        Initialization();
    }

    public void Initialization() {
        toolBar = findViewById(R.id.toolBar);
        cardOETMockExams = findViewById(R.id.cardOETMockExams);
        cardGrammarBoosters = findViewById(R.id.cardGrammarBoosters);
        cardPlacementTest = findViewById(R.id.cardPlacementTest);
        progressView = findViewById(R.id.progressView);

        // setSupportActionBar must run before getSupportActionBar so that the up arrow is enabled
        // on this toolbar.
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cardOETMockExams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at tap time, so losing the connection after the screen
                // opened still blocks navigation.
                if (Constants.isInternetAvailable(ExamAndBoostersActivity.this)) {
                    // The extra is the String "0", not an int, so the receiving screen has to read
                    // it with getStringExtra to see it.
                    Intent intent = new Intent(ExamAndBoostersActivity.this, MockExamMenuScreen.class).putExtra("exams", "0");
                    startActivity(intent);
                } else {
                    Toast.makeText(ExamAndBoostersActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cardGrammarBoosters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Constants.isInternetAvailable(ExamAndBoostersActivity.this)) {
                    Intent intent = new Intent(ExamAndBoostersActivity.this, GrammarBoosterMenuScreen.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(ExamAndBoostersActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        cardPlacementTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Constants.isInternetAvailable(ExamAndBoostersActivity.this)) {
                    // Opens the placement test menu directly, whereas the level card on the
                    // courses screen goes through PlacementTest.start instead.
                    Intent intent = new Intent(ExamAndBoostersActivity.this, PlacementTestExamMenuScreen.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(ExamAndBoostersActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

}
