/*
 * Records one video with CameraView as soon as the camera opens, limited by a countdown whose
 * length in seconds comes from the time extra. Recording stops when the record button is tapped or
 * the countdown ends. onVideoTaken then stores the result and calls onBackPressed, which closes
 * the screen and broadcasts the file path with action "Filepath". A back press by the user sets
 * backPressed first, so the screen closes without broadcasting.
 */
package com.talvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.iwgang.countdownview.CountdownView;

import com.talvevex.R;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends AppCompatActivity implements CountdownView.OnCountdownEndListener {


    Toolbar toolBar;
    CameraView cameraView;
    private TextView recordBtn;
    // file path where to record video
    private String filepath;
    VideoResult result;
    CountdownView timer;
    boolean backPressed;
    /**
     * Static, so shared across instances; the toolbar navigation clears Filepath before finishing,
     * and YourselfID holds the introduce_id extra of the latest launch.
     */
    public static String Filepath = "";
    public static String YourselfID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        YourselfID = getIntent().getStringExtra("introduce_id");
        toolBar = findViewById(R.id.toolBar);

        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Filepath = "";
                finish();
            }
        });

        recordBtn = findViewById(R.id.btn_record);
        timer = findViewById(R.id.timer);
        // The time extra is a whole number of seconds as text, e.g. "30" starts a 30000 ms
        // countdown; a missing or non-numeric value makes parseInt throw during onCreate.
        int totalTime = Integer.parseInt(getIntent().getStringExtra("time"));
        Log.v("XXX", "time: " + totalTime);
        timer.start(totalTime * 1000);
        timer.setOnCountdownEndListener(this);
        cameraView = findViewById(R.id.cameraView);
        // Binding to this activity's lifecycle lets CameraView open and close the camera along
        // with it; onCameraOpened then begins recording.
        cameraView.setLifecycleOwner(this);
        cameraView.addCameraListener(new Listener());

        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraView.stopVideo();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Set before the super call so that onBackPressed, which the back key leads to, skips
            // the broadcast.
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                backPressed = true;
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // onVideoTaken calls this with backPressed still false and result already set, so that
        // path broadcasts the recorded file's path.
        if (!backPressed) {
            Intent i = new Intent();
            i.setAction("Filepath");
            i.putExtra("filepath", result.getFile().getPath());
            sendBroadcast(i);
        }
    }


    private class Listener extends CameraListener {

        @Override
        public void onCameraOpened(@NonNull CameraOptions options) {
            super.onCameraOpened(options);
            // Starts recording into the path computed in onResume as soon as the camera is ready,
            // so onResume must have run first.
            cameraView.takeVideo(new File(filepath));
        }

        @Override
        public void onCameraError(@NonNull CameraException exception) {
            super.onCameraError(exception);
        }


        @Override
        public void onVideoTaken(@NonNull VideoResult result) {
            super.onVideoTaken(result);
            // A Video was taken!
            CameraActivity.this.result = result;
            onBackPressed();
        }

        @Override
        public void onVideoRecordingStart() {
            super.onVideoRecordingStart();
        }

        @Override
        public void onVideoRecordingEnd() {
            super.onVideoRecordingEnd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new timestamped name on each resume, so a later recording gets a different file name
        // unless it starts within the same second.
        filepath = getVideoFilePath();
        Log.e("video path", filepath);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public String getVideoFilePath() {
        // Names the file in the app-specific external files directory as a yyyyMM_dd-HHmmss
        // timestamp followed by cameraRecorder.mp4.
        return getExternalFilesDir("") + "/" + new SimpleDateFormat("yyyyMM_dd-HHmmss").format(new Date()) + "cameraRecorder" + ".mp4";
    }

    @Override
    public void onEnd(CountdownView cv) {
        // Countdown expiry stops recording the same way the record button does, which leads to
        // onVideoTaken.
        cameraView.stopVideo();
    }
}
