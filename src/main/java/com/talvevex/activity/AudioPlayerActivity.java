/*
 * Shows a PDF in a WebView through an online document viewer while an ExoPlayer control bar plays
 * audio, with both addresses read from the launching intent. onCreate binds the views, reads the
 * extras and starts the page load. The player is built in onStart and released in onStop only when
 * an audio address exists.
 */
package com.talvevex.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.model.ChapterAudioModel;

public class AudioPlayerActivity extends AppCompatActivity {
    String TAG = this.getClass().getSimpleName();
    Activity context = AudioPlayerActivity.this;
    String audio = "", pdf = "";
    Toolbar toolBar;
    CircularFillableLoaders progressView;
    WebView webView;
    PlayerControlView playerControlView;
    SimpleExoPlayer simpleExoPlayer;
    /**
     * This value carries across stop and start cycles of one instance. It is not written to the
     * saved state bundle, so a recreated activity starts again at 0.
     */
    private long playbackPosition=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        setId();
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        });
        setWebView();
    }

    void setId() {

        toolBar = findViewById(R.id.toolBar);
        progressView = findViewById(R.id.progressView);
        webView = findViewById(R.id.webView);
        progressView = findViewById(R.id.progressView);
        playerControlView = findViewById(R.id.playerControlView);
        if (getIntent() != null) {
            // getStringExtra returns null when the extra is absent, which is why onStart and
            // onStop check audio for null as well as empty.
            audio = getIntent().getStringExtra("audio");
            pdf = getIntent().getStringExtra("pdf");
            Log.e("audio url", "" + audio);
        }

    }

    private void setWebView() {

        webView.getSettings().setJavaScriptEnabled(true);
        // Uri.encode escapes the PDF address so its own query characters stay inside the url
        // parameter.
        webView.loadUrl("https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(pdf));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The loader is hidden only at 100 percent, and any lower progress value shows it
                // again.
                progressView.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void initializeExoplayer(){
        simpleExoPlayer = new SimpleExoPlayer.Builder(this).build();
        DataSource.Factory dataSourceFactory =
                new DefaultHttpDataSourceFactory(Util.getUserAgent(this, getPackageName()));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(audio));
        simpleExoPlayer.prepare(mediaSource);
        playerControlView.setPlayer(simpleExoPlayer);
        // The seek runs after prepare and restores the position that releaseExoplayer saved; on
        // the first start it is 0.
        simpleExoPlayer.seekTo(playbackPosition);
        simpleExoPlayer.setPlayWhenReady(true);
    }

    private void releaseExoplayer(){
        // The position has to be read before release. A new player is built on the next onStart
        // and resumes from here.
        playbackPosition = simpleExoPlayer.getCurrentPosition();
        simpleExoPlayer.release();
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (audio!=null && !audio.isEmpty()){
            initializeExoplayer();
        }
    }

    @Override
    protected void onStop() {
        // This uses the same test as onStart, so release only runs when a player was created.
        if (audio!=null && !audio.isEmpty())
            releaseExoplayer();
        super.onStop();
    }

    public interface OnClickItemListener {
        public void onItemClick(ChapterAudioModel chapterAudioModel);

    }
}
