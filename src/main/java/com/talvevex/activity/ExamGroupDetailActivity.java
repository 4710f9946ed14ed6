/*
 * Shows the details of one exam, received as a JSON string under the "exam" extra, and lets the
 * user book it. The Book button opens BookExamGroupActivity for a result tagged with
 * REQUEST_PAYMENT_DONE. When that screen returns RESULT_OK, onActivityResult closes this one as
 * well.
 */
package com.talvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.talvevex.R;
import com.talvevex.model.ExamGroupModel;

public class ExamGroupDetailActivity extends AppCompatActivity {
    Toolbar toolbar_top;
    TextView txtCourse, txtDesc, txtDate, txtClosingDate, txtResultDate, txtTime, txtPrice, txtBook;
    ExamGroupModel exam;

    /**
     * Request code that ties the booking launch to its answer in onActivityResult; it only has to
     * differ from other request codes this activity uses.
     */
    public static final int REQUEST_PAYMENT_DONE = 3498;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_group_detail);

        toolbar_top = findViewById(R.id.toolBar);
        txtCourse = findViewById(R.id.txtCourse);
        txtDesc = findViewById(R.id.txtDesc);
        txtDate = findViewById(R.id.txtDate);
        txtClosingDate = findViewById(R.id.txtClosingDate);
        txtResultDate = findViewById(R.id.txtResultDate);
        txtTime = findViewById(R.id.txtTime);
        txtPrice = findViewById(R.id.txtPrice);
        txtBook = findViewById(R.id.txtBook);

        if (getIntent() != null) {
            // Gson parses the extra into the model, and each label below prefixes one field; the
            // price gets a pound sign, so a price of 25 shows as "Price: £25".
            exam = new Gson().fromJson(getIntent().getStringExtra("exam"), ExamGroupModel.class);
            txtCourse.setText("Exam Title: " + exam.getCourse());
            txtDesc.setText("Description: " + exam.getDescription());
            txtDate.setText("Exam Date: " + exam.getExam_date());
            txtClosingDate.setText("Closing Date: " + exam.getRegistration_closing_date());
            txtResultDate.setText("Result Date: " + exam.getResult_date());
            txtTime.setText("Time: " + exam.getTime());
            txtPrice.setText("Price: \u00a3" + exam.getPrice());

            txtBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes exam.toString() under the same "exam" key, so the booking screen
                    // receives whatever that method produces, not the JSON this screen was given.
                    startActivityForResult(new Intent(ExamGroupDetailActivity.this, BookExamGroupActivity.class).putExtra("exam", exam.toString()), REQUEST_PAYMENT_DONE);
                }
            });
        }

        // The toolbar setup only needs toolbar_top, which is assigned above, so it can run after
        // the fields are filled.
        toolBar();
    }

    private void toolBar() {
        setSupportActionBar(toolbar_top);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar_top.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for the booking request closes this screen; a cancel or any other code
        // keeps it open.
        if (requestCode == REQUEST_PAYMENT_DONE && resultCode == RESULT_OK)
            finish();
    }
}
