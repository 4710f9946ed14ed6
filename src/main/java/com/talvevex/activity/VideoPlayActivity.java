/*
 * Reads the media url and the sound-only flag from the launching intent in onCreate, then builds a
 * player in onStart and releases it in onStop. Release saves the position, so the next onStart
 * resumes where playback stopped. Which view is shown and which view is given the player both
 * follow isAudio, so those two choices must stay in step.
 */
package com.talvevex.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.talvevex.R;

/**
 * Plays the "audio" extra's url. With "video" = "audio" only the controls show (sound only);
 * otherwise the video surface with its controls. The player lives from onStart to onStop.
 */
public class VideoPlayActivity extends AppCompatActivity {

    Toolbar toolBar;
    PlayerView playerView;
    PlayerControlView playerControlView;
    SimpleExoPlayer simpleExoPlayer;
    /**
     * Replaced in onCreate by the intent extra, which is null when the extra is absent. Both
     * onStart and onStop check for null or empty before touching the player.
     */
    String audio = "";
    boolean isAudio = false;
    /**
     * Milliseconds. It starts at 0, so the first start plays from the beginning, and only
     * releaseExoplayer updates it. It is not written to the saved-state bundle, so it survives a
     * stop and start but not a recreated activity.
     */
    private long playbackPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        toolBar = findViewById(R.id.toolBar);
        playerView = findViewById(R.id.playerView);
        playerControlView = findViewById(R.id.playerControlView);
        audio = getIntent().getStringExtra("audio");
        // equals is called on the literal, so a missing "video" extra gives false and the video
        // layout instead of an exception.
        isAudio = "audio".equals(getIntent().getStringExtra("video"));

        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(isAudio ? "Audio" : "Video");
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        playerView.setVisibility(isAudio ? View.GONE : View.VISIBLE);
        playerControlView.setVisibility(isAudio ? View.VISIBLE : View.GONE);
    }

    private void initializeExoplayer() {
        simpleExoPlayer = new SimpleExoPlayer.Builder(this).build();
        // The progressive source fetches the url as one file over HTTP, with a user agent built
        // from the package name.
        DataSource.Factory dataSourceFactory =
                new DefaultHttpDataSourceFactory(Util.getUserAgent(this, getPackageName()));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(audio));
        simpleExoPlayer.prepare(mediaSource);
        if (isAudio) {
            playerControlView.setPlayer(simpleExoPlayer);
        } else {
            playerView.setPlayer(simpleExoPlayer);
        }
        // The seek happens before play, so a restart after onStop resumes at the saved position:
        // stopped at 42000 ms, it starts again at 42000 ms.
        simpleExoPlayer.seekTo(playbackPosition);
        simpleExoPlayer.setPlayWhenReady(true);
    }

    private void releaseExoplayer() {
        // The position must be read before release, because the next onStart builds a new player
        // and seeks to this value.
        playbackPosition = simpleExoPlayer.getCurrentPosition();
        simpleExoPlayer.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (audio != null && !audio.isEmpty()) {
            initializeExoplayer();
        }
    }

    @Override
    protected void onStop() {
        // Same test as onStart, so release runs only when a player was built; an empty or missing
        // url skips both.
        if (audio != null && !audio.isEmpty())
            releaseExoplayer();
        super.onStop();
    }
}
