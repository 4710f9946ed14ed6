/*
 * Home screen that wires four cards, each starting one activity with startActivity. It holds no
 * state beyond its view references. Only the tips card adds an extra: from with the value home.
 */
package com.talvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.talvevex.R;

/**
 * The app's start: one card per hub. The screens opened check the connection themselves.
 */
public class HomeActivity extends AppCompatActivity {

    Toolbar toolBar;
    CardView cardCourses, cardExams, cardDownloadMaterial, cardTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Must run after setContentView, because findViewById searches the inflated layout and
        // would return null for every view before it.
        Initialization();
    }

    public void Initialization() {
        toolBar = findViewById(R.id.toolBar);
        cardCourses = findViewById(R.id.cardCourses);
        cardExams = findViewById(R.id.cardExams);
        cardDownloadMaterial = findViewById(R.id.cardDownloadMaterial);
        cardTips = findViewById(R.id.cardTips);

        // The toolbar becomes the action bar. No up arrow is enabled here, unlike the other
        // screens, since this is the starting screen.
        setSupportActionBar(toolBar);

        cardCourses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, CoursesActivity.class));
            }
        });

        cardExams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, ExamAndBoostersActivity.class));
            }
        });

        cardDownloadMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, DownloadMaterialActivity.class));
            }
        });

        cardTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only card that adds an extra: from is set to home.
                startActivity(new Intent(HomeActivity.this, TipsActivity.class).putExtra("from", "home"));
            }
        });
    }
}
