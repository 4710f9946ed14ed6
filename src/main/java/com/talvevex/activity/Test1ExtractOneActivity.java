/*
 * Plays an audio clip named in the launching intent and collects twelve typed answers, which it
 * posts with the stored user id and the test id to a web service. The player is prepared
 * asynchronously on creation and starts itself when ready. The prepared and stopped flags let
 * onPause and onResume pause and restart it, and the Next button stops it before submitting. A
 * reply whose status is true opens the second extract screen, and a "Finish" broadcast closes this
 * one.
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

public class Test1ExtractOneActivity extends AppCompatActivity {
    CircularFillableLoaders progressView;
    EditText edt1, edt2, edt3, edt4, edt5, edt6, edt7, edt8, edt9, edt10, edt11, edt12;
    Toolbar toolbar_top;
    TextView txtNext;
    private FinishReceiver finishReceiver;
    private MediaPlayer mPlayer;
    /**
     * prepared becomes true only when asynchronous preparation completes, so onResume starts a
     * ready player. stopped records that Next called stop(), after which the player must be
     * prepared again before it can play.
     */
    private boolean prepared, stopped;
    FileInputStream fis = null;
    ImageButton btnPlay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_one);
        Initialization();
        toolBar();
    }
    /*
     * Intialization of views
     * */
    public void Initialization(){
        finishReceiver = new FinishReceiver();
        // Any broadcast with the action "Finish" closes this screen. The receiver stays registered
        // until onDestroy unregisters it.
        registerReceiver(finishReceiver, new IntentFilter("Finish"));
        toolbar_top =findViewById(R.id.toolbar_top);
        progressView = findViewById(R.id.progressView);
        txtNext=findViewById(R.id.txtNext);
        edt1=findViewById(R.id.edt1);
        edt2=findViewById(R.id.edt2);
        edt3=findViewById(R.id.edt3);
        edt4=findViewById(R.id.edt4);
        edt5=findViewById(R.id.edt5);
        edt6=findViewById(R.id.edt6);
        edt7=findViewById(R.id.edt7);
        edt8=findViewById(R.id.edt8);
        edt9=findViewById(R.id.edt9);
        edt10=findViewById(R.id.edt10);
        edt11=findViewById(R.id.edt11);
        edt12=findViewById(R.id.edt12);
        btnPlay = findViewById(R.id.btnPlay);
        btnPlay.setClickable(false);
        // The pause icon reflects that playback begins by itself once the clip is prepared.
        btnPlay.setImageResource(android.R.drawable.ic_media_pause);
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try{
            // Appending "" turns a missing extra into the string "null" rather than passing null
            // to setDataSource.
            mPlayer.setDataSource(getIntent().getStringExtra("audio1")+"");
            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer player) {
                    // Setting prepared here lets onResume restart playback later. Starting at once
                    // plays the clip without any tap from the user.
                    prepared = true;
                    player.start();
                }
            });
        }catch (IOException e){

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
                // With no connection, playback and the button are left untouched. Otherwise Next
                // is disabled so repeated taps cannot send the answers twice, until onStop or a
                // failed status enables it again.
                if (Constants.isInternetAvailable(Test1ExtractOneActivity.this)) {
                    mPlayer.stop();
                    stopped = true;
                    txtNext.setClickable(false);
                    submitExtractOne();
                }
                else{
                    Toast.makeText(Test1ExtractOneActivity.this,"No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /*
     * Toolbar actionbar
     * */
    private void toolBar(){
        setSupportActionBar(toolbar_top);
        // This works only because setSupportActionBar was called first, which makes the toolbar
        // the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Extract 1");
        toolbar_top.setNavigationOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stopping here keeps the clip from playing while the activity closes. The player is
        // released later in onDestroy.
        mPlayer.stop();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A player stopped by Next is prepared again and starts once prepared.
        // The null check keeps resume from failing if the player was never created.
        if(stopped) {
            stopped = prepared = false;
            mPlayer.prepareAsync();
        } else if(mPlayer != null && prepared)
            mPlayer.start();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // pause keeps the playback position, so the start call in onResume continues from where
        // the clip was paused.
        if(mPlayer.isPlaying())
            mPlayer.pause();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped before release. Unregistering the receiver matches its
        // registration in Initialization.
        mPlayer.stop();
        mPlayer.release();
        unregisterReceiver(finishReceiver);
    }
    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action even though the filter admits only "Finish".
            if (intent.getAction().equals("Finish")) {
                finish();
            }
        }
    }
    //----------------------------------Extract One--------------------------------
    void submitExtractOne() {

        // The user id comes from shared preferences under Constants.userIdKey and is sent as
        // user_id.
        String userId = PrefUtils.getStringPref(Constants.userIdKey, this);
        HashMap<String, String> map = new HashMap<>();
        Log.v("XXX", "userId: " + userId);
        map.put("user_id", userId);
        // A missing test_id extra is sent as the string "null" because of the appended "".
        map.put("test_id", getIntent().getStringExtra("test_id")+"");
        // Each answer is trimmed, so a field holding "  cat " is sent as "cat". An empty field is
        // sent as an empty string.
        map.put("text1", edt1.getText().toString().trim()+"");
        map.put("text2", edt2.getText().toString().trim()+"");
        map.put("text3", edt3.getText().toString().trim()+"");
        map.put("text4", edt4.getText().toString().trim()+"");
        map.put("text5", edt5.getText().toString().trim()+"");
        map.put("text6", edt6.getText().toString().trim()+"");
        map.put("text7", edt7.getText().toString().trim()+"");
        map.put("text8", edt8.getText().toString().trim()+"");
        map.put("text9", edt9.getText().toString().trim()+"");
        map.put("text10", edt10.getText().toString().trim()+"");
        map.put("text11", edt11.getText().toString().trim()+"");
        map.put("text12", edt12.getText().toString().trim()+"");
        // status is always sent as "1" from this screen.
        map.put("status", "1");
        // The callbacks tie the request to the UI: onStart shows the loader, onStop hides it and
        // enables Next again, and onResult reads the reply.
        new JSONHelper(Test1ExtractOneActivity.this, "https://www.sample-app.example/webservice/submitsampletest", map,new OnAsyncLoader() {
            @Override
            public void onResult(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A reply without "status" counts as failure. getBoolean also accepts the
                    // strings "true" and "false", but any other value throws a JSONException,
                    // which is logged and told to the user.
                    if(jsonObject.has("status") && jsonObject.getBoolean("status")){
                        Log.v("XXX","json");
                        // The test id and both audio extras are passed on so the next screen can
                        // continue the same test. Missing extras become "null" here as well.
                        startActivity(new Intent(Test1ExtractOneActivity.this,Test1ExtractTwoActivity.class)
                                .putExtra("test_id",getIntent().getStringExtra("test_id")+"")
                                .putExtra("audio1",getIntent().getStringExtra("audio1")+"")
                                .putExtra("audio2",getIntent().getStringExtra("audio2")+""));
                    }else{
                        // A false or missing status only enables Next again, so the user can
                        // resend the same answers.
                        txtNext.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or whose status is not a boolean, ends here
                    // with a message asking the user to try again.
                    Toast.makeText(Test1ExtractOneActivity.this,"Could not submit your answers, please try again", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {
                progressView.setVisibility(View.GONE);
                txtNext.setClickable(true);

            }
        });
    }
}
