/*
 * A menu screen with a toolbar back arrow and two text entries. One opens MockExamMenuScreen with
 * "exams" set to "3", and the other opens TipsActivity with "from" set to "material".
 */
package com.talvevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talvevex.R;

public class MaterialActivity extends AppCompatActivity {

    Activity context = this;
    TextView txtQuiz,txtTips;
    Toolbar toolbar_top;
    String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);
        // Binding comes first because toolBar reads toolbar_top.
        findViewById();
        toolBar();
    }

    private void toolBar() {
        //setting up the toolbar
        setSupportActionBar(toolbar_top);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("New Week Material");
        toolbar_top.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //back button press
                onBackPressed();
            }
        });
    }

    /**
     * A private no-argument overload that binds the views and attaches both click handlers; calls
     * with an id still reach the framework method.
     */
    private void findViewById() {
        txtQuiz=findViewById(R.id.txtQuiz);
        txtTips=findViewById(R.id.txtTips);
        toolbar_top=findViewById(R.id.toolbar_top);

        txtQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MockExamMenuScreen.class).putExtra("exams", "3"));
            }
        });
        txtTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, TipsActivity.class).putExtra("from", "material"));
            }
        });

    }
}
