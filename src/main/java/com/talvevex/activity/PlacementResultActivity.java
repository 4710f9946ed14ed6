/*
 * Shows the outcome of a placement test from the "result" and "text" intent extras. A non-empty
 * result fills the star and level labels, shows their group and a follow-up message; an empty one
 * hides the group and shows a referral message instead.
 */
package com.talvevex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;

import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;

public class PlacementResultActivity extends AppCompatActivity {
    Activity context;
    Toolbar toolBar;
    TextView txtStar, txtLevel, txtBottom;
    CircularFillableLoaders progressView;
    String TAG = getClass().getSimpleName();
    Group groupLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placement_result);
        context = this;
        setId();
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (getIntent() != null) {
            setResultScreen(getIntent().getStringExtra("result"), getIntent().getStringExtra("text"));
        }
    }

    /**
     * Callers must supply a non-null "result" extra, since isEmpty is called on it directly; text
     * is only used when result is non-empty.
     */
    private void setResultScreen(String result, String text) {
        if (!result.isEmpty()) {
            txtStar.setText(result);
            txtLevel.setText(text);
            txtBottom.setText("The OET is a suitable test for you and we will be in touch with you shortly to discuss your options.");
            // Toggling the constraint group shows or hides all its member views together.
            groupLevel.setVisibility(View.VISIBLE);
        } else {
            txtBottom.setText("Unfortunately, at this time, we are unable to assist you with OET preparation. \nWe recommend TTI School of English for General English courses.");
            groupLevel.setVisibility(View.GONE);
        }
    }


    /**
     * Must run after setContentView, since findViewById searches the inflated layout, and before
     * setSupportActionBar, which needs toolBar.
     */
    void setId() {
        toolBar = findViewById(R.id.toolBar);
        txtStar = findViewById(R.id.txtStar);
        txtLevel = findViewById(R.id.txtLevel);
        txtBottom = findViewById(R.id.txtBottom);
        groupLevel = findViewById(R.id.groupLevel);
        progressView = findViewById(R.id.progressView);
    }

}
