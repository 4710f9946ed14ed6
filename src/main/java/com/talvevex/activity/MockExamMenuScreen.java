/*
 * Menu with a single card, listening, which starts ListeningTestActivity after a connectivity
 * check and otherwise shows a toast. The back arrow in the toolbar returns to the previous screen.
 */
package com.talvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.talvevex.R;
import com.talvevex.utils.Constants;

/**
 * Menu of the mock exams. The "exams" extra tells where it was opened from: "0" from the mock
 * exams card, "3" from the weekly material's quiz; it only chooses the title.
 */
public class MockExamMenuScreen extends AppCompatActivity {

    Toolbar toolBar;
    CardView cardListening;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mock_exam_menu);
        Initialization();
    }

    public void Initialization() {
        toolBar = findViewById(R.id.toolBar);
        cardListening = findViewById(R.id.cardListening);

        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // "3".equals(...) is false for a missing (null) extra, so null, "0" and any other value
        // all get the Mock Exams title.
        if ("3".equals(getIntent().getStringExtra("exams"))) {
            getSupportActionBar().setTitle("Weekly Quiz");
        } else {
            getSupportActionBar().setTitle("Mock Exams");
        }
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cardListening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at tap time rather than at creation, so the card works
                // as soon as a connection returns, without reopening the menu.
                if (Constants.isInternetAvailable(MockExamMenuScreen.this)) {
                    startActivity(new Intent(MockExamMenuScreen.this, ListeningTestActivity.class));
                } else {
                    Toast.makeText(MockExamMenuScreen.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
