/*
 * Plays the second audio extract, collects answers 13 to 24 and submits them with status 2, then
 * opens Test3ExtractResultActivity. It follows the first extract's flow: the MediaPlayer is
 * prepared from the "audio2" extra and starts by itself, Next stops it and calls submitExtractTwo,
 * and the request callbacks toggle the loader and Next. When the server returns a true status, it
 * passes on the test id and both audio extras, broadcasts "Finish" and finishes itself.
 */
package com.talvevex.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.utils.Constants;
import com.talvevex.utils.JSONHelper;
import com.talvevex.utils.OnAsyncLoader;
import com.talvevex.utils.PrefUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Test3ExtractTwoActivity extends AppCompatActivity {

    Toolbar toolbar_top;
    CircularFillableLoaders progressView;

    TextView txtNext;

    EditText edt13,edt14,edt15,edt16,edt17,edt18,edt19,edt20,edt21,edt22,edt23,edt24;

    private MediaPlayer mPlayer;
    /**
     * prepared turns true once preparation completes; stopped records that Next stopped the
     * player. onResume relies on both to decide between start and a new prepareAsync.
     */
    private boolean prepared, stopped;
    ImageButton btnPlay;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test3_extract_two);
        Initialization();
        toolBar();
    }
    public void Initialization() {
        toolbar_top = findViewById(R.id.toolbar_top);
        progressView = findViewById(R.id.progressView);
        txtNext=findViewById(R.id.txtNext);
        edt13 =findViewById(R.id.edt13);
        edt14 =findViewById(R.id.edt14);
        edt15 =findViewById(R.id.edt15);
        edt16 =findViewById(R.id.edt16);
        edt17 =findViewById(R.id.edt17);
        edt18 =findViewById(R.id.edt18);
        edt19 =findViewById(R.id.edt19);
        edt20 =findViewById(R.id.edt20);
        edt21 =findViewById(R.id.edt21);
        edt22 =findViewById(R.id.edt22);
        edt23 =findViewById(R.id.edt23);
        edt24 =findViewById(R.id.edt24);

        btnPlay=findViewById(R.id.btnPlay);
        // The play button is inert and shows the pause icon, because playback begins automatically
        // when preparation finishes.
        btnPlay.setClickable(false);
        btnPlay.setImageResource(android.R.drawable.ic_media_pause);
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // A missing "audio2" extra becomes the text "null" through the empty-string
            // concatenation, not a null argument.
            mPlayer.setDataSource(""+getIntent().getStringExtra("audio2"));
            // Preparation runs in the background. The listener below sets prepared and starts
            // playback, so the audio begins without user action.
            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    mp.start();
                }
            });
        } catch (IOException e) {
            // A failed setDataSource is only printed. prepared stays false, so onResume never
            // starts this player.
            e.printStackTrace();
        }

        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, the player keeps running and nothing is sent; only a toast tells the
                // user.
                if (Constants.isInternetAvailable(Test3ExtractTwoActivity.this)){
                    mPlayer.stop();
                    stopped = true;
                    // Disabling Next blocks duplicate submissions while the request is running. A
                    // false status or the request's onStop restores it.
                    txtNext.setClickable(false);
                    submitExtractTwo();

                }
                else {
                    Toast.makeText(Test3ExtractTwoActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    private void toolBar() {
        setSupportActionBar(toolbar_top);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Extract 2");
        this.toolbar_top.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() finishes the activity; the player is stopped here and released in
        // onDestroy.
        mPlayer.stop();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A player stopped by Next is prepared again and starts once prepared.
        if (stopped) {
            stopped = prepared = false;
            // Example: the user taps Next, leaves the app while the request is running, and comes
            // back. stopped is true, so the flags reset and extract 2 restarts from the beginning
            // once prepared.
            mPlayer.prepareAsync();
        } else if (mPlayer != null && prepared) {
            mPlayer.start();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();

        // pause is called only while audio is playing, because it is not a valid call on a stopped
        // or unprepared player.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This screen registers no receiver, so it only stops and releases the player here.
        mPlayer.stop();
        mPlayer.release();
    }

    void submitExtractTwo() {

        // The saved user id, the test id, answers 13 to 24 and status 2 form the request
        // parameters.
        String userId = PrefUtils.getStringPref(Constants.userIdKey, this);

        String url = "https://api.exam-prep-service.example/webservice/submitsampletest";
        HashMap<String, String> params = new HashMap<>();
        Log.v("XXX", "userId: "+userId);
        params.put("user_id", userId);
        params.put("test_id", ""+getIntent().getStringExtra("test_id"));

        // Answers are trimmed before sending; an empty field goes out as an empty string.
        params.put("text13", ""+edt13.getText().toString().trim());
        params.put("text14", ""+edt14.getText().toString().trim());
        params.put("text15", ""+edt15.getText().toString().trim());
        params.put("text16", ""+edt16.getText().toString().trim());
        params.put("text17", ""+edt17.getText().toString().trim());
        params.put("text18", ""+edt18.getText().toString().trim());
        params.put("text19", ""+edt19.getText().toString().trim());
        params.put("text20", ""+edt20.getText().toString().trim());
        params.put("text21", ""+edt21.getText().toString().trim());
        params.put("text22", ""+edt22.getText().toString().trim());
        params.put("text23", ""+edt23.getText().toString().trim());
        params.put("text24", ""+edt24.getText().toString().trim());

        // Status 2 marks the second extract's submission, matching status 1 from the first screen.
        params.put("status", "2");


        new JSONHelper(Test3ExtractTwoActivity.this, url, params, new OnAsyncLoader() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a true "status" moves on to the result screen; otherwise Next is simply
                    // re-enabled.
                    if( jsonObject.has("status") && jsonObject.getBoolean("status")){


                        // The result screen receives the same test id and both audio extras that
                        // this screen was given.
                        startActivity(new Intent(Test3ExtractTwoActivity.this,Test3ExtractResultActivity.class)
                                .putExtra("test_id",""+ getIntent().getStringExtra("test_id"))
                                .putExtra("audio1", ""+ getIntent().getStringExtra("audio1"))
                                .putExtra("audio2", ""+ getIntent().getStringExtra("audio2")));

                        // The "Finish" broadcast reaches the receiver in Test3ExtractOneActivity,
                        // which finishes it, and finish() then closes this screen. Neither extract
                        // screen remains beneath the result screen.
                        Intent intent = new Intent();
                        intent.setAction("Finish");
                        sendBroadcast(intent);
                        finish();
                    }
                    else {
                        txtNext.setClickable(true);

                    }

                }
                catch (JSONException e) {
                    // A response that is not JSON is logged and told to the user, who stays on
                    // this screen.
                    e.printStackTrace();
                    Toast.makeText(Test3ExtractTwoActivity.this, "Could not submit your answers, please try again", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onStart() {

                // The loader is shown while the submission runs.
                progressView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onStop() {

                // Hides the loader and restores Next, so a submission that did not move on can be
                // tried again.
                progressView.setVisibility(View.GONE);
                txtNext.setClickable(true);

            }
        });
    }
}
