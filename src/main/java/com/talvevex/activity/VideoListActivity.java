/*
 * Loads a list of videos from the web service and shows them in a RecyclerView through
 * ExamTipsAdapter, with this activity as the click listener. Subclasses change only getEndpoint
 * and getScreenTitle: onCreate uses the title and getVideos uses the endpoint, so an override
 * reaches the shared flow. onResult rebuilds the list from the reply's result array, sets a fresh
 * adapter and toggles the empty message. onItemClick branches on isPlay, either playing the video
 * in GiraffePlayer or opening DescriptionActivity.
 */
package com.talvevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.adapter.ExamTipsAdapter;
import com.talvevex.model.ExamTipsModel;
import com.talvevex.utils.Constants;
import com.talvevex.utils.ItemClickListener;
import com.talvevex.utils.JSONHelper;
import com.talvevex.utils.OnAsyncLoader;
import com.talvevex.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.VideoInfo;

/**
 * Lists videos from the web service. A row opens DescriptionActivity for the video, its play
 * control plays it. GrammarBoosterMenuScreen is this screen with another endpoint and title.
 */
public class VideoListActivity extends AppCompatActivity implements ItemClickListener {

    Toolbar toolBar;
    RecyclerView recyclerView;
    TextView emptyScreen;
    CircularFillableLoaders progressView;
    /**
     * Captures the activity at construction; it is used wherever a Context or Activity is needed,
     * including inside anonymous classes, where this would mean the inner object.
     */
    Activity context = this;
    /**
     * Replaced by a new list on every reply, so each adapter gets its own list rather than one
     * mutated later.
     */
    ArrayList<ExamTipsModel> examTipsModelArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        toolBar = findViewById(R.id.toolBar);
        recyclerView = findViewById(R.id.recyclerView);
        emptyScreen = findViewById(R.id.emptyScreen);
        progressView = findViewById(R.id.progressView);

        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A virtual call made during onCreate, so a subclass override such as Grammar Boosters
        // supplies the title.
        getSupportActionBar().setTitle(getScreenTitle());
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        if (Constants.isInternetAvailable(context)) {
            getVideos();
        } else {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Path segment appended to the service base; for example, getgrammarbooster in
     * GrammarBoosterMenuScreen.
     */
    protected String getEndpoint() {
        return "getvideos";
    }

    protected String getScreenTitle() {
        return "Videos";
    }

    void getVideos() {
        String userId = PrefUtils.getStringPref(Constants.userIdKey, context);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);

        // Only user_id is sent; the endpoint alone decides which list comes back.
        new JSONHelper(context, "https://www.service-host.example/webservice/" + getEndpoint(), params, new OnAsyncLoader() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String response) {
                Log.e("videos", response);
                // Reset before parsing, so a false status, a missing result or a JSON error each
                // end with an empty list and the empty message shown.
                examTipsModelArrayList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status") && jsonObject.getBoolean("status") && jsonObject.has("result")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            ExamTipsModel examTipsModel = new ExamTipsModel();
                            // Each field is copied only when its key is present; a missing key
                            // leaves the model's default in place.
                            if (obj.has("id")) {
                                examTipsModel.setId(obj.getString("id"));
                            }
                            if (obj.has("title")) {
                                examTipsModel.setTitle(obj.getString("title"));
                            }
                            if (obj.has("description")) {
                                examTipsModel.setDescription(obj.getString("description"));
                            }
                            if (obj.has("url")) {
                                examTipsModel.setUrl(obj.getString("url"));
                            }
                            examTipsModelArrayList.add(examTipsModel);
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException partway through the array keeps the items parsed before it:
                    // if the third entry is malformed, the first two are still shown.
                    e.printStackTrace();
                }
                // Runs after the try/catch, so the empty message and adapter are updated on every
                // reply, successful or not.
                emptyScreen.setVisibility(examTipsModelArrayList.isEmpty() ? View.VISIBLE : View.GONE);
                recyclerView.setAdapter(new ExamTipsAdapter(examTipsModelArrayList, context, VideoListActivity.this));
            }

            @Override
            public void onStop() {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, boolean isPlay, ExamTipsModel item) {
        if (isPlay) {
            // Plays from the tapped item's url with its title, showing the top bar and staying
            // portrait in full screen.
            VideoInfo videoInfo = new VideoInfo(item.getUrl())
                    .setTitle(item.getTitle())
                    .setAspectRatio(0)
                    .setShowTopBar(true)
                    .setPortraitWhenFullScreen(true);
            GiraffePlayer.play(context, videoInfo);
        } else {
            // A tap outside the play control opens the description with isFromVideo set to true
            // and chapterlistsize passed as the String "0", not as an int.
            startActivity(new Intent(context, DescriptionActivity.class)
                    .putExtra("title", item.getTitle())
                    .putExtra("url", item.getUrl())
                    .putExtra("description", item.getDescription())
                    .putExtra("isFromVideo", true)
                    .putExtra("chapterlistsize", "0"));
        }
    }
}
