/*
 * Plays the first audio extract, collects twelve typed answers and submits them with status 1,
 * then opens Test3ExtractTwoActivity. onCreate builds the views, prepares a MediaPlayer from the
 * "audio1" extra and wires Next. Next stops playback, sets stopped and calls submitExtractOne,
 * whose callbacks toggle the loader and Next's clickability. When the server returns a true
 * status, the next screen receives the test id and both audio extras. The player is paused,
 * restarted or prepared again across lifecycle calls, and a "Finish" broadcast, which the second
 * screen sends on success, closes this screen.
 */
package com.talvevex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Test3ExtractOneActivity extends AppCompatActivity {

    Toolbar toolbar_top;
    CircularFillableLoaders progressView;

    TextView txtNext;

    FileInputStream fis = null;


    EditText edt1,edt2,edt3,edt4,edt5,edt6,edt7,edt8,edt9,edt10,edt11,edt12;

    private MediaPlayer mPlayer;
    /**
     * prepared turns true once preparation completes; stopped records that Next stopped the
     * player. onResume uses the pair to choose between start and a fresh prepareAsync, because a
     * stopped MediaPlayer cannot simply be started again.
     */
    private boolean prepared, stopped;
    ImageButton btnPlay;

    /**
     * Listens for the "Finish" action. It is registered in Initialization and unregistered in
     * onDestroy, so those two calls must stay paired.
     */
    private  FinishReceiver finishReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test3_extract_one);
        Initialization();
        toolBar();
    }
    public void Initialization() {
        finishReceiver = new Test3ExtractOneActivity.FinishReceiver();
        registerReceiver(finishReceiver, new IntentFilter(
                "Finish"));
        toolbar_top = findViewById(R.id.toolbar_top);
        progressView = findViewById(R.id.progressView);
        txtNext=findViewById(R.id.txtNext);

        edt1 =findViewById(R.id.edt1);
        edt2 =findViewById(R.id.edt2);
        edt3 =findViewById(R.id.edt3);
        edt4 =findViewById(R.id.edt4);
        edt5 =findViewById(R.id.edt5);
        edt6 =findViewById(R.id.edt6);
        edt7 =findViewById(R.id.edt7);
        edt8 =findViewById(R.id.edt8);
        edt9 =findViewById(R.id.edt9);
        edt10 =findViewById(R.id.edt10);
        edt11 =findViewById(R.id.edt11);
        edt12 =findViewById(R.id.edt12);


        btnPlay=findViewById(R.id.btnPlay);
        // The play button is made non-clickable and shows the pause icon, because playback starts
        // by itself once preparation finishes.
        btnPlay.setClickable(false);
        btnPlay.setImageResource(android.R.drawable.ic_media_pause);
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // Concatenating with an empty string turns a missing "audio1" extra into the text
            // "null" instead of passing a null argument.
            mPlayer.setDataSource(""+getIntent().getStringExtra("audio1"));
            // Preparation runs in the background. The listener below sets prepared and starts
            // playback, so the extract plays without a tap.
            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    mp.start();
                }
            });
        } catch (IOException e) {
            // If the source cannot be set, the error is only printed. prepared then stays false,
            // so onResume never calls start on this player.
            e.printStackTrace();
        }
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection nothing is stopped or sent; the user sees a toast and can
                // tap Next again.
                if (Constants.isInternetAvailable(Test3ExtractOneActivity.this)){
                    mPlayer.stop();
                    stopped = true;
                    // Next is disabled while the request runs, so repeated taps don't send the
                    // answers twice. A false status or the request's onStop makes it clickable
                    // again.
                    txtNext.setClickable(false);

                    submitExtractOne();

                }
                else {
                    Toast.makeText(Test3ExtractOneActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }
    private void toolBar() {
        setSupportActionBar(toolbar_top);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Extract 1");
        this.toolbar_top.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() finishes the activity first; the player is then stopped here and
        // released later in onDestroy.
        mPlayer.stop();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // A player stopped by Next is prepared again and starts once prepared.
        if (stopped) {
            // Example: the user taps Next and then returns from the second screen with Back.
            // stopped is true, so both flags reset, and the prepared listener replays extract 1
            // from the beginning.
            stopped = prepared = false;
            mPlayer.prepareAsync();
        } else if (mPlayer != null && prepared) {
            mPlayer.start();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pausing only while playing leaves a stopped or still-preparing player untouched, since
        // pause is not a valid call in those states.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping and then releasing frees the player; the unregister call matches the
        // registration made in Initialization.
        mPlayer.stop();
        mPlayer.release();
        unregisterReceiver(finishReceiver);

    }
    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the "Finish" action closes this screen. Test3ExtractTwoActivity sends it after
            // a successful second submission, so the first extract closes together with the
            // second.
            if (intent.getAction().equals("Finish")) {
                finish();
            }
        }
    }

    void submitExtractOne() {

        // The user id comes from saved preferences. The request carries it together with the test
        // id, the twelve answers and status 1.
        String userId = PrefUtils.getStringPref(Constants.userIdKey, this);

        String url = "https://api.exam-prep-service.example/webservice/submitsampletest";
        HashMap<String, String> params = new HashMap<>();
        Log.v("XXX", "userId: "+userId);
        params.put("user_id", userId);
        params.put("test_id", ""+getIntent().getStringExtra("test_id"));

        // Each answer is trimmed, so leading and trailing spaces never reach the server; an empty
        // field is sent as an empty string.
        params.put("text1", ""+edt1.getText().toString().trim());
        params.put("text2", ""+edt2.getText().toString().trim());
        params.put("text3", ""+edt3.getText().toString().trim());
        params.put("text4", ""+edt4.getText().toString().trim());
        params.put("text5", ""+edt5.getText().toString().trim());
        params.put("text6", ""+edt6.getText().toString().trim());
        params.put("text7", ""+edt7.getText().toString().trim());
        params.put("text8", ""+edt8.getText().toString().trim());
        params.put("text9", ""+edt9.getText().toString().trim());
        params.put("text10", ""+edt10.getText().toString().trim());
        params.put("text11", ""+edt11.getText().toString().trim());
        params.put("text12", ""+edt12.getText().toString().trim());

        // Status 1 marks this as the first extract's submission. The second screen sends 2, with
        // fields text13 to text24.
        params.put("status", "1");


        new JSONHelper(Test3ExtractOneActivity.this, url, params, new OnAsyncLoader() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing or false "status" keeps the user here and only re-enables Next;
                    // only a true status moves on to the second extract.
                    if( jsonObject.has("status") && jsonObject.getBoolean("status")){
                        Log.v("XXX", "json");
                        // The second screen plays audio2 and submits with test_id; audio1 is
                        // forwarded as well. This screen is not finished here, so it stays
                        // underneath until the Finish broadcast arrives.
                        startActivity(new Intent(Test3ExtractOneActivity.this,Test3ExtractTwoActivity.class)
                                .putExtra("test_id",""+ getIntent().getStringExtra("test_id"))
                                .putExtra("audio1", ""+ getIntent().getStringExtra("audio1"))
                                .putExtra("audio2", ""+ getIntent().getStringExtra("audio2")));

                    }
                    else {
                        txtNext.setClickable(true);

                    }

                }
                catch (JSONException e) {
                    // A response that is not JSON is logged and told to the user, and no
                    // navigation happens.
                    e.printStackTrace();
                    Toast.makeText(Test3ExtractOneActivity.this, "Could not submit your answers, please try again", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onStart() {

                // The circular loader stays visible while the request is in progress.
                progressView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onStop() {

                // Hides the loader and makes Next clickable again, so a submission that did not
                // move on can be retried.
                progressView.setVisibility(View.GONE);
                txtNext.setClickable(true);

            }
        });
    }
}
