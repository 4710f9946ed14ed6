/*
 * Presents a course menu of cards: four of them open another screen only when
 * Constants.isInternetAvailable reports a connection, and otherwise show a short "No Internet
 * Connection" toast. The level card instead hands this activity and its progress loader to
 * PlacementTest.start. onCreate inflates the layout before Initialization runs, because every
 * findViewById lookup there needs the inflated views. The toolbar's up arrow routes to
 * onBackPressed, so it behaves like the system back button.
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
import com.talvevex.utils.PlacementTest;

public class CoursesActivity extends AppCompatActivity {

    Toolbar toolBar;
    CardView cardMore, cardPersonalPlan, cardChampion, cardExamGroup, cardLevel;
    /**
     * Loader view looked up from the layout and passed on to PlacementTest.start; this class never
     * shows or hides it itself.
     */
    CircularFillableLoaders progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses);
        // Must follow setContentView: Initialization looks up views in the inflated layout and
        // would get null references if it ran first.
        Initialization();
    }

    /**
     * Binds the views, installs the toolbar as the action bar and wires each card's click handler;
     * it is called once from onCreate.
     */
    public void Initialization() {
        toolBar = findViewById(R.id.toolBar);
        cardMore = findViewById(R.id.cardMore);
        cardPersonalPlan = findViewById(R.id.cardPersonalPlan);
        cardChampion = findViewById(R.id.cardChampion);
        cardExamGroup = findViewById(R.id.cardExamGroup);
        cardLevel = findViewById(R.id.cardLevel);
        progressView = findViewById(R.id.progressView);

        // setSupportActionBar has to come first so that getSupportActionBar returns the
        // toolbar-backed bar on which the up arrow is enabled.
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

                // Connectivity is checked at tap time, not when the screen opens, so a connection
                // lost after the menu appeared still blocks the navigation.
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

        // This card has no connectivity check of its own; it goes straight to checkQuizCompleted.
        cardLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkQuizCompleted();
            }
        });

    }

    /**
     * Delegates to PlacementTest.start with this activity and the loader view, giving that helper
     * the screen's context and progress indicator.
     */
    private void checkQuizCompleted() {
        PlacementTest.start(this, progressView);
    }
}
