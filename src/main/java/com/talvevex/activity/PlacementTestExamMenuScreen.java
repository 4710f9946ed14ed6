/*
 * Single-card screen whose card calls PlacementTest.start with this activity and this screen's
 * loader view; the toolbar's back arrow returns to the previous screen.
 */
package com.talvevex.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.utils.PlacementTest;

/**
 * The placement test entry of the exams hub: its card starts the test as CoursesActivity's level
 * card does.
 */
public class PlacementTestExamMenuScreen extends AppCompatActivity {

    Toolbar toolBar;
    CardView cardStartTest;
    /**
     * Handed to PlacementTest.start together with the activity; this screen never changes its
     * visibility itself.
     */
    CircularFillableLoaders progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placement_test_menu);
        Initialization();
    }

    public void Initialization() {
        toolBar = findViewById(R.id.toolBar);
        cardStartTest = findViewById(R.id.cardStartTest);
        progressView = findViewById(R.id.progressView);

        setSupportActionBar(toolBar);
        // Only the up arrow is set; no title is set here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cardStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap calls start; this screen makes no connection check of its own before
                // the call.
                PlacementTest.start(PlacementTestExamMenuScreen.this, progressView);
            }
        });
    }
}
