/*
 * Plays the second audio clip of test 2 once it is ready, collects answers 13 to 24, and submits
 * them with status "2" to the same web service as the first extract screen. On a successful reply
 * it opens Test2ExtractResultActivity. It then broadcasts "Finish", which
 * Test2ExtractOneActivity's receiver answers by finishing, and closes itself. The MediaPlayer is
 * shared by the lifecycle methods and the Next handler, with the prepared and stopped flags
 * recording whether it can be started as it is or must be prepared again.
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

public class Test2ExtractTwoActivity extends AppCompatActivity {

    Toolbar toolbar_top;
    CircularFillableLoaders progressView;
    TextView txtNext;
    EditText edt13, edt14, edt15, edt16, edt17, edt18, edt19, edt20, edt21, edt22, edt23, edt24;
    ImageButton btnPlay;

    private MediaPlayer mPlayer;
    /**
     * prepared turns true only when the prepare listener runs. stopped is set by Next and tells
     * onResume to prepare the player again rather than start it.
     */
    private boolean prepared, stopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2_extract_two);
        Initialization();
        toolBar();
    }

    public void Initialization() {

        toolbar_top = findViewById(R.id.toolbar_top);
        progressView = findViewById(R.id.progressView);
        txtNext = findViewById(R.id.txtNext);
        edt13 = findViewById(R.id.edt13);
        edt14 = findViewById(R.id.edt14);
        edt15 = findViewById(R.id.edt15);
        edt16 = findViewById(R.id.edt16);
        edt17 = findViewById(R.id.edt17);
        edt18 = findViewById(R.id.edt18);
        edt19 = findViewById(R.id.edt19);
        edt20 = findViewById(R.id.edt20);
        edt21 = findViewById(R.id.edt21);
        edt22 = findViewById(R.id.edt22);
        edt23 = findViewById(R.id.edt23);
        edt24 = findViewById(R.id.edt24);
        btnPlay = findViewById(R.id.btnPlay);
        btnPlay.setClickable(false);
        // The play button is inert and shows the pause icon; playback depends only on preparation
        // and the lifecycle methods.
        btnPlay.setImageResource(android.R.drawable.ic_media_pause);
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            // A missing "audio2" extra is turned into the text "null" by the concatenation before
            // it reaches the player.
            mPlayer.setDataSource("" + getIntent().getStringExtra("audio2"));
            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    // This listener also runs after each re-prepare issued from onResume, so
                    // playback restarts without further calls.
                    mp.start();
                }
            });
        } catch (IOException e) {
            // If the source cannot be set, prepared stays false and onResume never starts the
            // player.
            e.printStackTrace();
        }

        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection nothing is sent, the clip keeps playing and Next stays
                // enabled.
                if (Constants.isInternetAvailable(Test2ExtractTwoActivity.this)) {
                    mPlayer.stop();
                    stopped = true;
                    // Next is disabled so the answers cannot be sent twice while one request runs;
                    // onStop or a false status enables it again.
                    txtNext.setClickable(false);
                    submitExtractTwo();
                } else {
                    Toast.makeText(Test2ExtractTwoActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    private void toolBar() {
        //toolbar
        setSupportActionBar(toolbar_top);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Extract 2");

        toolbar_top.setNavigationOnClickListener((view) -> {
            onBackPressed();

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The clip is stopped as the screen closes; onDestroy then releases it.
        mPlayer.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A player stopped by Next is prepared again and starts once prepared.
        if (stopped) {
            // prepared is cleared so a resume before the new prepare finishes does not start a
            // player that is still preparing.
            stopped = prepared = false;
            mPlayer.prepareAsync();
        } else if (mPlayer != null && prepared)
            mPlayer.start();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing clip is paused; the else branch of onResume restarts it later.
        if (mPlayer.isPlaying())
            mPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayer.stop();
        // The player is not recreated after release, so no method may use it after this.
        mPlayer.release();
    }

    void submitExtractTwo() {

        // Every parameter is a string, and each answer is trimmed, so a blank field is sent as an
        // empty string.
        String userId = PrefUtils.getStringPref(Constants.userIdKey, Test2ExtractTwoActivity.this);
        HashMap<String, String> params = new HashMap<>();

        Log.v("XXX", "userId: " + userId);

        params.put("user_id", userId);
        params.put("test_id", "" + getIntent().getStringExtra("test_id"));
        params.put("text13", "" + edt13.getText().toString().trim());
        params.put("text14", "" + edt14.getText().toString().trim());
        params.put("text15", "" + edt15.getText().toString().trim());
        params.put("text16", "" + edt16.getText().toString().trim());
        params.put("text17", "" + edt17.getText().toString().trim());
        params.put("text18", "" + edt18.getText().toString().trim());
        params.put("text19", "" + edt19.getText().toString().trim());
        params.put("text20", "" + edt20.getText().toString().trim());
        params.put("text21", "" + edt21.getText().toString().trim());
        params.put("text22", "" + edt22.getText().toString().trim());
        params.put("text23", "" + edt23.getText().toString().trim());
        params.put("text24", "" + edt24.getText().toString().trim());
        // Status "2" marks the second extract; Test2ExtractOneActivity sends "1" with answers 1 to
        // 12.
        params.put("status", "2");

        new JSONHelper(Test2ExtractTwoActivity.this, "https://www.sample-service.example/webservice/submitsampletest", params, new OnAsyncLoader() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success needs a "status" key holding true. A non-boolean value or a non-JSON
                    // body is logged, told to the user and leaves this screen open.
                    if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                        // The test id and both clip sources received here are forwarded, each
                        // through the same concatenation, so a missing one arrives as "null".
                        startActivity(new Intent(Test2ExtractTwoActivity.this, Test2ExtractResultActivity.class)
                                .putExtra("test_id", "" + getIntent().getStringExtra("test_id"))
                                .putExtra("audio1", "" + getIntent().getStringExtra("audio1"))
                                .putExtra("audio2", "" + getIntent().getStringExtra("audio2")));

                        // tells the earlier extract screen to close
                        Intent intent = new Intent();
                        intent.setAction("Finish");
                        // Test2ExtractOneActivity registers a receiver for "Finish" in
                        // Initialization and finishes itself on receiving it. After that, back
                        // from the result screen does not return to either extract screen.
                        Test2ExtractTwoActivity.this.sendBroadcast(intent);

                        finish();
                    } else {
                        // A false status shows no message and only enables Next again for a retry.
                        txtNext.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Test2ExtractTwoActivity.this, "Could not submit your answers, please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                // Stays visible until onStop hides it.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {
                progressView.setVisibility(View.GONE);
                // Next is enabled here as well as on a false status, so it never stays disabled
                // once the loader stops.
                txtNext.setClickable(true);
            }
        });
    }

}
