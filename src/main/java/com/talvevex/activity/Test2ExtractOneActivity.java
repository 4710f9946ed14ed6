/*
 * Plays the first audio clip of a test once it is ready, collects twelve typed answers numbered 1
 * to 12, and submits them with status "1" to a web service. On a successful reply it opens
 * Test2ExtractTwoActivity but stays open beneath it. That later screen closes it by broadcasting
 * the action "Finish" to the FinishReceiver registered here. The player follows the activity
 * lifecycle: it is started once prepared, paused in onPause, resumed or prepared again in
 * onResume, and released in onDestroy. The prepared and stopped flags tie together the Next
 * handler, onResume and the prepare listener.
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

public class Test2ExtractOneActivity extends AppCompatActivity {

    Toolbar toolbar_top;
    CircularFillableLoaders progressView;
    TextView txtNext;
    EditText edt1, edt2, edt3, edt4, edt5, edt6, edt7, edt8, edt9, edt10, edt11, edt12;
    ImageButton btnPlay;

    private MediaPlayer mPlayer;
    /**
     * prepared is set only by the prepare listener and stays false if the source could not be set.
     * stopped records that Next has stopped the player, which then needs a fresh prepare before it
     * can play again.
     */
    private boolean prepared, stopped;

    FileInputStream fis = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2_extract_one);
        Initialization();
        toolBar();
    }

    public void Initialization() {

        finishReceiver = new FinishReceiver();
        // The receiver is registered before anything else and stays registered for the life of the
        // activity, until onDestroy unregisters it. A "Finish" broadcast therefore closes this
        // screen even while another screen covers it.
        registerReceiver(finishReceiver, new IntentFilter("Finish"));
        toolbar_top = findViewById(R.id.toolbar_top);
        progressView = findViewById(R.id.progressView);
        txtNext = findViewById(R.id.txtNext);
        edt1 = findViewById(R.id.edt1);
        edt2 = findViewById(R.id.edt2);
        edt3 = findViewById(R.id.edt3);
        edt4 = findViewById(R.id.edt4);
        edt5 = findViewById(R.id.edt5);
        edt6 = findViewById(R.id.edt6);
        edt7 = findViewById(R.id.edt7);
        edt8 = findViewById(R.id.edt8);
        edt9 = findViewById(R.id.edt9);
        edt10 = findViewById(R.id.edt10);
        edt11 = findViewById(R.id.edt11);
        edt12 = findViewById(R.id.edt12);
        btnPlay = findViewById(R.id.btnPlay);
        btnPlay.setClickable(false);
        // The play button cannot be tapped and only shows the pause icon; audio starts from the
        // prepare listener and the lifecycle methods.
        btnPlay.setImageResource(android.R.drawable.ic_media_pause);

        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            // A missing "audio1" extra becomes the text "null" through the concatenation, and that
            // text is handed to the player as its source.
            mPlayer.setDataSource("" + getIntent().getStringExtra("audio1"));
            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    // Because the listener stays attached, it also starts playback after the
                    // re-prepare that onResume issues when the user comes back after Next.
                    mp.start();
                }
            });
        } catch (IOException e) {
            // On failure no prepare is started, so prepared stays false and onResume never calls
            // start.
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
                // Without a connection nothing is sent, the clip keeps playing and Next stays
                // enabled.
                if (Constants.isInternetAvailable(Test2ExtractOneActivity.this)) {
                    mPlayer.stop();
                    stopped = true;
                    // Disabling Next blocks a second submission while the request runs; onStop or
                    // a false status enables it again.
                    txtNext.setClickable(false);
                    submitExtractOne();
                } else {
                    Toast.makeText(Test2ExtractOneActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    private void toolBar() {
        //toolbar
        setSupportActionBar(toolbar_top);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Extract 1");

        toolbar_top.setNavigationOnClickListener((view) -> {
            onBackPressed();

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The clip is stopped as this screen closes; onDestroy then stops it again and releases
        // it.
        mPlayer.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A player stopped by Next is prepared again and starts once prepared.
        if (stopped) {
            // prepared is cleared so a resume that comes before the new prepare completes cannot
            // call start on a player still preparing. The clip then plays again from its start.
            stopped = prepared = false;
            mPlayer.prepareAsync();
        } else if (mPlayer != null && prepared)
            mPlayer.start();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing clip is paused. A clip still preparing, or one stopped by Next, is left
        // as it is.
        if (mPlayer.isPlaying())
            mPlayer.pause();
    }

    /**
     * Created and registered in Initialization and unregistered in onDestroy.
     */
    private FinishReceiver finishReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayer.stop();
        mPlayer.release();
        // Unregistering pairs with the registration in Initialization, so the receiver does not
        // outlive the activity it finishes.
        unregisterReceiver(finishReceiver);
    }



    private final class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter already limits delivery to "Finish"; on that action the outer activity is
            // finished, and onDestroy then releases its player and unregisters this receiver.
            if (intent.getAction().equals("Finish")) {
                Test2ExtractOneActivity.this.finish();
            }
        }
    }

    void submitExtractOne() {

        // All values are strings. Each answer is trimmed, so blank fields are sent as empty
        // strings.
        String userId = PrefUtils.getStringPref(Constants.userIdKey, Test2ExtractOneActivity.this);
        HashMap<String, String> params = new HashMap<>();

        Log.v("XXX", "userId: " + userId);

        params.put("user_id", userId);
        params.put("test_id", "" + getIntent().getStringExtra("test_id"));
        params.put("text1", "" + edt1.getText().toString().trim());
        params.put("text2", "" + edt2.getText().toString().trim());
        params.put("text3", "" + edt3.getText().toString().trim());
        params.put("text4", "" + edt4.getText().toString().trim());
        params.put("text5", "" + edt5.getText().toString().trim());
        params.put("text6", "" + edt6.getText().toString().trim());
        params.put("text7", "" + edt7.getText().toString().trim());
        params.put("text8", "" + edt8.getText().toString().trim());
        params.put("text9", "" + edt9.getText().toString().trim());
        params.put("text10", "" + edt10.getText().toString().trim());
        params.put("text11", "" + edt11.getText().toString().trim());
        params.put("text12", "" + edt12.getText().toString().trim());
        // Status "1" marks the first extract; the second extract screen sends "2" with answers 13
        // to 24 to the same endpoint.
        params.put("status", "1");

        new JSONHelper(Test2ExtractOneActivity.this, "https://www.sample-service.example/webservice/submitsampletest", params, new OnAsyncLoader() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success needs a "status" key holding true. Any other body, or a non-boolean
                    // value, is logged through JSONException, told to the user and leaves this
                    // screen open.
                    if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                        Log.v("XXX", "json");
                        // This screen does not finish here. It stays beneath the next screen until
                        // that screen broadcasts "Finish" on its own success, so pressing back
                        // from there returns here and onResume prepares the first clip again.
                        startActivity(new Intent(Test2ExtractOneActivity.this, Test2ExtractTwoActivity.class)
                                .putExtra("test_id", "" + getIntent().getStringExtra("test_id"))
                                .putExtra("audio1", "" + getIntent().getStringExtra("audio1"))
                                .putExtra("audio2", "" + getIntent().getStringExtra("audio2")));


                    } else {
                        // A false status gives no message; only Next is enabled again so the user
                        // can retry.
                        txtNext.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Test2ExtractOneActivity.this, "Could not submit your answers, please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                // The progress view stays visible until onStop hides it.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {
                progressView.setVisibility(View.GONE);
                // Next is enabled here too, so it is clickable again if the user comes back to
                // this screen after a successful submit.
                txtNext.setClickable(true);
            }
        });
    }

}
