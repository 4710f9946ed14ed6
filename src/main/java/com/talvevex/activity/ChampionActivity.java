/*
 * Offers two course choices as cards: the online card opens CourseListActivity and the in-person
 * card opens PersonCoursesActivity. Each card checks connectivity when tapped and, when offline,
 * shows a No Internet Connection toast instead of navigating. The toolbar's up arrow behaves like
 * the back button.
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

public class ChampionActivity extends AppCompatActivity {

    Toolbar toolBar;
    CircularFillableLoaders progressView;
    CardView cardOnlineCourse, cardInPersonCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_champion);

        Initialization();

    }

    /**
     * Binds the views and wires the toolbar and both card clicks; it must run after setContentView
     * so that findViewById can find them.
     */
    public void Initialization() {
        toolBar = findViewById(R.id.toolBar);
        cardOnlineCourse = findViewById(R.id.cardOnlineCourse);
        cardInPersonCourse = findViewById(R.id.cardInPersonCourse);
        progressView = findViewById(R.id.progressView);

        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        cardOnlineCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time rather than once at creation, so the result reflects the
                // connection at the moment of the click.
                if (Constants.isInternetAvailable(ChampionActivity.this)) {
                    Intent intent = new Intent(ChampionActivity.this, CourseListActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(ChampionActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
        cardInPersonCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.isInternetAvailable(ChampionActivity.this)) {
                    Intent intent = new Intent(ChampionActivity.this, PersonCoursesActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(ChampionActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
