package com.talvevex.activity;

import android.os.Bundle;

/**
 * DescriptionActivity's practice book: ReadBooksActivity showing the PDF its "url" extra names.
 */
public class PracticsBookRead extends ReadBooksActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("pdf", getIntent().getStringExtra("url"));
        super.onCreate(savedInstanceState);
    }
}
