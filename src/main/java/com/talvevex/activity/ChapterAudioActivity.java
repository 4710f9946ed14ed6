/*
 * Lists the audio items of one book chapter, chosen by the "chapter_id" intent extra. onCreate
 * binds the views through setId and then takes one of two paths. If the device is online, getData
 * posts to the chapter audio web service through JSONHelper. If it is offline, it shows the
 * no-internet layout with a retry button. The parsed response fills audioModelArrayList, and
 * setAdapter shows it as a list or as the empty screen. Tapping an item opens either
 * VideoPlayActivity or AudioPlayActivity, depending on whether the item has a PDF. The mPlayer
 * field is created only by showAudioPlayerDialog, and onResume and onPause use it only when it is
 * non-null.
 */
package com.talvevex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.adapter.ChapterAudioAdapter;
import com.talvevex.model.ChapterAudioModel;
import com.talvevex.utils.Constants;
import com.talvevex.utils.JSONHelper;
import com.talvevex.utils.OnAsyncLoader;
import com.talvevex.utils.PrefUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.VideoInfo;

public class ChapterAudioActivity extends AppCompatActivity {

    Toolbar toolBar;
    RecyclerView recyclerView;
    /**
     * layoutMain, layoutError, layoutNoInternet and emptyScreen are the states the screen switches
     * between by changing visibility.
     */
    LinearLayout emptyScreen,layoutNoInternet,layoutMain,rootLayout,layoutError;
    Button btnRetry;
    CircularFillableLoaders progressView;

    String TAG = getClass().getSimpleName();
    /**
     * Passed as the Activity to the internet check, JSONHelper, the preferences, the adapter and
     * the player.
     */
    Activity context = this;
    /**
     * Replaced rather than cleared on each parsed response, so setAdapter always works from the
     * list of the latest successful call.
     */
    ArrayList<ChapterAudioModel> audioModelArrayList=new ArrayList<>();
    String AudioURL="";
    /**
     * Stays null until showAudioPlayerDialog runs, which is why onResume and onPause check it
     * first.
     */
    private MediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_audio);

        // Must run before setSupportActionBar and the listeners below, because toolBar and the
        // layouts are null until setId assigns them.
        setId();

        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (Constants.isInternetAvailable(context)){
            getData();
        }else {
            layoutMain.setVisibility(View.GONE);
            layoutError.setVisibility(View.GONE);
            layoutNoInternet.setVisibility(View.VISIBLE);

            // recreate restarts the activity, so onCreate checks the connection again and calls
            // getData once the device is online.
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recreate();
                }
            });
        }
    }

    /**
     * Binds every view field from activity_chapter_audio; the other methods assume these are
     * already set.
     */
    void setId(){
        layoutMain=findViewById(R.id.layoutMain);
        rootLayout=findViewById(R.id.rootLayout);
        layoutNoInternet=findViewById(R.id.layoutNoInternet);
        layoutError=findViewById(R.id.errorLayout);
        btnRetry=findViewById(R.id.btnRetry);

        toolBar=findViewById(R.id.toolBar);
        recyclerView=findViewById(R.id.recyclerView);
        progressView=findViewById(R.id.progressView);
        emptyScreen=findViewById(R.id.emptyScreen);
    }
    /**
     * Posts the stored user id and the chapter id. The response replaces the item list; a false
     * status or a response that fails to parse shows the error layout instead.
     */
    void getData(){
        String userId = PrefUtils.getStringPref(Constants.userIdKey, context);
        Log.d("chapter", getIntent().getStringExtra("chapter_id"));
       HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        // Concatenating with "" sends the text "null" when the extra is missing, instead of
        // putting a null value in the map.
        params.put("chapter_id", ""+getIntent().getStringExtra("chapter_id"));

        // The progress view is shown in onStart and hidden in onStop, so it covers the request
        // whether the result parses or not.
        new JSONHelper(context, "https://www.service-host.example/webservice/get_book_chapter_audio", params,new OnAsyncLoader() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String result) {
                try {
                    JSONObject mainJson=new JSONObject(result);
                    // When "result" is absent, the status is not checked at all and the list keeps
                    // what it already held, which is empty on first load.
                    if (mainJson.has("result")){

                        if (mainJson.has("status") && mainJson.getBoolean("status")){
                            if (mainJson.has("result")){
                                JSONArray jsonArray=mainJson.getJSONArray("result");

                                // A fresh list for each response, so a repeated call does not
                                // append to the earlier items.
                                audioModelArrayList=new ArrayList<>();

                                for (int i =0;i< jsonArray.length();i++){
                                    ChapterAudioModel chapterAudioModel=new ChapterAudioModel();
                                    JSONObject jobj= jsonArray.optJSONObject(i);

                                    // Each field is set only when its key is present; an absent
                                    // key leaves the model's own default for that field.
                                    if (jobj.has("id")){
                                        chapterAudioModel.setId(jobj.getString("id"));
                                    }
                                    if (jobj.has("title")){
                                        chapterAudioModel.setTitle(jobj.getString("title"));
                                    }
                                    if (jobj.has("audio_file")){
                                        chapterAudioModel.setAudio_file(jobj.getString("audio_file"));
                                    }
                                    if (jobj.has("pdf_file")){
                                        chapterAudioModel.setPdf_file(jobj.getString("pdf_file"));
                                    }
                                    if (jobj.has("video_id")){
                                        chapterAudioModel.setVideo_id(jobj.getString("video_id"));
                                    }
                                    Log.d("pdf", chapterAudioModel.getPdf_file());
                                    audioModelArrayList.add(chapterAudioModel);
                                }
                            }
                        }else {
                            // A false or missing status hides the list and shows the error layout,
                            // and returns before setAdapter.
                            layoutMain.setVisibility(View.GONE);
                            layoutError.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    layoutMain.setVisibility(View.GONE);
                    layoutError.setVisibility(View.VISIBLE);
                    return;
                }
                // Runs on success and when the response has no "result". An empty list then
                // switches to the empty screen and hides layoutMain.
                setAdapter();
            }

            @Override
            public void onStop() {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Picks the view from the list size. With zero items it shows emptyScreen, and with three
     * items it builds an adapter that has three rows.
     */
    void setAdapter(){
        if (audioModelArrayList.size()==0){
            emptyScreen.setVisibility(View.VISIBLE);
            layoutMain.setVisibility(View.GONE);
        }else {
            emptyScreen.setVisibility(View.GONE);
            layoutMain.setVisibility(View.VISIBLE);

            ChapterAudioAdapter adapter=new ChapterAudioAdapter(audioModelArrayList, context, new OnClickItemListener() {
                @Override
                public void onItemClick(ChapterAudioModel audioModel) {
                    // Logs the text after the last dot of the audio path. For "ch1/part.mp3" it
                    // logs "mp3", and with no dot, lastIndexOf gives -1 so the whole path is
                    // logged.
                    Log.v("XXXX", "Extension: "+audioModel.getAudio_file().substring( audioModel.getAudio_file().lastIndexOf(".") + 1));
                    // Items without a PDF open in the video player in audio mode
                    if (audioModel.getPdf_file().length()==0){
                        startActivity(new Intent(ChapterAudioActivity.this,VideoPlayActivity.class)
                                .putExtra("audio",audioModel.getAudio_file())
                                .putExtra("video","audio"));
                    }else {
                        // Any non-empty PDF path leads here, and AudioPlayActivity receives both
                        // the audio path and the PDF path.
                        startActivity(new Intent(ChapterAudioActivity.this, AudioPlayActivity.class)
                                .putExtra("audio", audioModel.getAudio_file())
                                .putExtra("pdf", audioModel.getPdf_file()));
                    }
                }
            });

            // A new layout manager and adapter are attached on every call, replacing any earlier
            // ones.
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        }
    }
    /**
     * Builds a non-cancelable dialog with play, pause and close buttons around a new MediaPlayer
     * that streams url.
     */
    private void showAudioPlayerDialog(String url) {

        final Dialog mDialog = new Dialog(this);
        mDialog.setCancelable(false);
        mDialog.setContentView(R.layout.audio_player);

        ImageButton btnPlay =mDialog.findViewById(R.id.btnPlay);
        ImageButton btnPause =mDialog.findViewById(R.id.btnPause);
        ImageButton btnClose =mDialog.findViewById(R.id.btnClose);

        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    mPlayer.setDataSource(url);
                    // prepareAsync returns at once, and playback begins in the prepared listener
                    // once the stream is ready.
                    mPlayer.prepareAsync();
                    mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayer.stop();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog cannot be cancelled by back or outside taps, so close is the way out;
                // it stops playback before dismissing.
                mPlayer.stop();
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check is needed because mPlayer exists only after showAudioPlayerDialog has
        // been called.
        if(mPlayer != null){
            mPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mPlayer != null){
            mPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Plays a URL with GiraffePlayer, using a fixed "Title", a visible top bar and portrait
     * orientation when full screen.
     */
    void playVideo(String videoUrl){
        VideoInfo current = new VideoInfo(videoUrl)
                .setTitle("Title")
                .setAspectRatio(0)
                .setShowTopBar(true)
                .setPortraitWhenFullScreen(true);
        GiraffePlayer.play(context, current);
    }

    /**
     * The adapter calls this with the tapped item's model; the handler in setAdapter chooses the
     * player from that model.
     */
    public interface OnClickItemListener{
        void onItemClick(ChapterAudioModel audioModel);
    }
}
