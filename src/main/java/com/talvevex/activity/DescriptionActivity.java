/*
 * Shows a description passed in the launching Intent, under a toolbar titled from the same Intent,
 * together with a practice button and a chapter button. getIntentData must run before the title
 * and text are set, because it fills the fields they read. When isFromVideo is true, the practice
 * button plays url in GiraffePlayer. Otherwise it opens PracticsBookRead with that url, and the
 * chapter button opens BookChapterListActivity with the title.
 */
package com.talvevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talvevex.R;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.VideoInfo;

public class DescriptionActivity extends AppCompatActivity {

   Toolbar toolBar;
    TextView txtDescription;
    Button btnPractice,btnChapter;
    String description;
    String url,title;
    boolean isFromVideo = false;
    /**
     * Captured when the activity is constructed so that the video player receives this activity as
     * its context.
     */
    Activity context=this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);
        toolBar = findViewById(R.id.toolBar);
        btnPractice=findViewById(R.id.btnPractice);
        btnChapter=findViewById(R.id.btnChapter);
        txtDescription=findViewById(R.id.txtDescription);

        getIntentData();

        toolBar.setTitle(title);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtDescription.setText(description);
        // The chapter button is hidden for video content or when the caller's chapterlistsize
        // extra is the string "0"; either condition alone is enough.
        if (isFromVideo){
            btnChapter.setVisibility(View.GONE);
        }

        if(getIntent().getStringExtra("chapterlistsize").equals("0")){
            btnChapter.setVisibility(View.GONE);
        }


        btnPractice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isFromVideo){
                    playVideo(url);
                }else {
                    Intent intent = new Intent(getApplicationContext(), PracticsBookRead.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });

        btnChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DescriptionActivity.this, BookChapterListActivity.class)
                        .putExtra("title", "" + title);
                startActivity(intent);
            }
        });

    }
    void getIntentData(){
        description=getIntent().getStringExtra("description");
         url=getIntent().getStringExtra("url");
         title=getIntent().getStringExtra("title");
         // Defaults to false, so a caller that omits the flag gets the book path, not the video
         // player.
         isFromVideo=getIntent().getBooleanExtra("isFromVideo",false);
    }
    void playVideo(String url){
        VideoInfo videoInfo=new VideoInfo(url)
                .setTitle(title)
                .setAspectRatio(0)
                .setShowTopBar(true)
                .setPortraitWhenFullScreen(true);
        GiraffePlayer.play(context, videoInfo);
    }
}
