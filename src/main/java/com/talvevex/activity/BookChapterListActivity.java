/*
 * Fetches the user's books from a web service, picks the book whose title matches the launching
 * intent's "title" extra, and lists that book's chapters. onCreate binds the views through setId,
 * then either calls getData or shows a no-internet layout whose retry button recreates the
 * activity. getData parses the reply into bookList inside the loader callback and then hands off
 * to setAdapter, which copies the matching book's chapters into the RecyclerView or shows the
 * empty view. Tapping a chapter opens ChapterAudioActivity with its id, and the coloured card
 * opens ReadBooksActivity with the book's pdf. The MediaPlayer made in setId is released in
 * onDestroy.
 */
package com.talvevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.adapter.BookChapterListAdapter;
import com.talvevex.model.BookChapterModel;
import com.talvevex.model.BookListModel;
import com.talvevex.utils.Constants;
import com.talvevex.utils.JSONHelper;
import com.talvevex.utils.OnAsyncLoader;
import com.talvevex.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookChapterListActivity extends AppCompatActivity {
    String TAG = getClass().getSimpleName();
    Activity context = BookChapterListActivity.this;
    LinearLayout layoutMain, rootLayout, layoutNoInternet, layoutError, lllayout;
    Toolbar toolBar;
    RecyclerView recyclerView;
    CircularFillableLoaders progressView;
    LinearLayout emptyScreen;
    TextView title;
    Button btnRetry;
    private MediaPlayer mPlayer;
    CardView readbooks;

    /**
     * Replaced with a new list on each successful reply, so setAdapter only sees books from the
     * latest parse.
     */
    ArrayList<BookListModel> bookList = new ArrayList<>();
    /**
     * Shared field that is reassigned for each book that has a "chapter" key; each model keeps a
     * reference to the list built during its own iteration.
     */
    ArrayList<BookChapterModel> chapterList = new ArrayList<>();

    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_chapter_list);

        // Must run before the toolbar and layouts are used below, since every view field stays
        // null until setId assigns it.
        setId();

        setSupportActionBar(toolBar);
        // setSupportActionBar on the line above is what makes this action bar non-null, so the two
        // calls must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (Constants.isInternetAvailable(context)) {
            getData();
        } else {
            layoutMain.setVisibility(View.GONE);
            layoutError.setVisibility(View.GONE);
            layoutNoInternet.setVisibility(View.VISIBLE);
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // recreate runs onCreate again, which checks the connection afresh and either
                    // loads data or shows this layout once more.
                    recreate();
                }
            });
        }
    }

    void setId() {
        // Created with every setId call and released in onDestroy, so each activity instance owns
        // exactly one player.
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        layoutMain = findViewById(R.id.layoutMain);
        rootLayout = findViewById(R.id.rootLayout);
        layoutNoInternet = findViewById(R.id.layoutNoInternet);
        layoutError = findViewById(R.id.errorLayout);
        btnRetry = findViewById(R.id.btnRetry);
        toolBar = findViewById(R.id.toolBar);
        recyclerView = findViewById(R.id.recyclerView);
        progressView = findViewById(R.id.progressView);
        emptyScreen = findViewById(R.id.emptyScreen);
        readbooks = findViewById(R.id.coloredCardView);
        title = findViewById(R.id.titler);
        lllayout = findViewById(R.id.lllayout);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    void getData() {
        // The stored user id is sent as the "user_id" field of the request to the book service.
        String userId = PrefUtils.getStringPref(Constants.userIdKey, context);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", userId);
        // The loader callbacks drive the screen: onStart shows progressView, onResult parses and
        // fills the list, and onStop hides progressView again.
        new JSONHelper(context, "https://www.sample-service.example/webservice/getbook", hashMap, new OnAsyncLoader() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String dataResult) {
                try {
                    JSONObject dataObject = new JSONObject(dataResult);
                    // A reply without "result" skips all parsing and falls through to setAdapter,
                    // which then works from whatever bookList already holds.
                    if (dataObject.has("result")) {
                        // Status must be present and true; a status value that cannot be read as a
                        // boolean throws JSONException and lands in the catch below.
                        if (dataObject.has("status") && dataObject.getBoolean("status")) {
                            if (dataObject.has("result")) {
                                JSONArray jsonArray = dataObject.getJSONArray("result");
                                bookList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    final BookListModel model = new BookListModel();
                                    JSONObject innerObject = jsonArray.optJSONObject(i);

                                    if (innerObject.has("id"))
                                        model.setId(innerObject.getString("id"));
                                    if (innerObject.has("title"))
                                        model.setTitle(innerObject.getString("title"));
                                    if (innerObject.has("image"))
                                        model.setImage(innerObject.getString("image"));
                                    // Only the titled book's pdf_file paints the card and sets its
                                    // click listener, which captures the model of its own iteration.
                                    if (innerObject.has("pdf_file") && getIntent().getStringExtra("title").equals(model.getTitle())) {
                                        model.setPdfFile(innerObject.getString("pdf_file"));

                                            Random random = new Random();
                                            // nextInt(256) yields 0 to 255 for each channel, and
                                            // alpha 255 keeps the card fully opaque; for example,
                                            // draws of 12, 200 and 90 give the colour 0xFF0CC85A.
                                            int randomColorCode = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));


                                            readbooks.setVisibility(View.VISIBLE);
                                            readbooks.setCardBackgroundColor(randomColorCode);
                                            title.setText("Read Books");
                                            lllayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // The pdf value is passed on under the "pdf" extra;
                                                    // it was set on this model only when the title
                                                    // matched the intent's title.
                                                    startActivity(new Intent(getApplicationContext(), ReadBooksActivity.class)
                                                            .putExtra("pdf", model.getPdfFile()));
                                                    Log.d("xxxpdf",model.getPdfFile());
                                                }
                                            });

                                    }
                                    if (innerObject.has("price"))
                                        model.setPrice(innerObject.getString("price"));
                                    if (innerObject.has("description"))
                                        model.setDescription(innerObject.getString("description"));
                                    if (innerObject.has("payment"))
                                        model.setPayment(innerObject.getBoolean("payment"));

                                    if (innerObject.has("product_id"))
                                        model.setProduct_id(innerObject.getString("product_id"));

                                    if (innerObject.has("chapter")) {
                                        JSONArray chapterListArray = innerObject.getJSONArray("chapter");
                                        // A fresh list per book keeps one book's chapters out of
                                        // another's. An empty "chapter" array never reaches
                                        // setChapterList, so that model's list is left unset.
                                        chapterList = new ArrayList<BookChapterModel>();
                                        if (chapterListArray.length() > 0) {
                                            for (int j = 0; j < chapterListArray.length(); j++) {
                                                BookChapterModel chapterModel = new BookChapterModel();
                                                // getJSONObject throws when an entry is not an
                                                // object, which also ends in the catch and discards
                                                // the books parsed so far.
                                                JSONObject chapterObject = chapterListArray.getJSONObject(j);

                                                if (chapterObject.has("id"))
                                                    chapterModel.setId(chapterObject.getString("id"));
                                                if (chapterObject.has("chapter_name"))
                                                    chapterModel.setChapter_name(chapterObject.getString("chapter_name"));

                                                chapterList.add(chapterModel);

                                                // Called on every pass with the same list object, so
                                                // after the loop the model holds all of this book's
                                                // chapters; for example, three entries give a list
                                                // of size 3.
                                                model.setChapterList(chapterList);
                                                Log.v("XXX", "chapterarraylist: " + chapterList.size());
                                            }
                                        }
                                    }
                                    // A book is added only after all its fields parse. A
                                    // JSONException shows the error layout in place of the list.
                                    bookList.add(model);
                                }
                            }
                        } else {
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
                // Runs after success or a reply without "result", so the screen settles on either the
                // list or the empty view; a false status or a parse failure shows the error layout.
                setAdapter();
            }

            @Override
            public void onStop() {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    void setAdapter() {
        // Builds new chapter models instead of reusing the parsed ones, so the adapter gets its
        // own list.
        ArrayList<BookChapterModel> chapters = new ArrayList<>();
        for (int i = 0; i < bookList.size(); i++) {
            // Every book whose title equals the intent's "title" extra contributes its chapters,
            // so two books sharing a title would appear as one combined list.
            if (getIntent().getStringExtra("title").equals(bookList.get(i).getTitle())) {
                if (bookList.get(i).getChapterList().size() > 0) {
                    Log.v("XXX", "for > 0");
                    for (int j = 0; j < bookList.get(i).getChapterList().size(); j++) {
                        BookChapterModel model = new BookChapterModel();
                        model.setId(bookList.get(i).getChapterList().get(j).getId());
                        model.setChapter_name(bookList.get(i).getChapterList().get(j).getChapter_name());
                        chapters.add(model);
                        Log.v("XXX", "for");
                    }
                }
            }
        }
        // No matching book, or a match with no chapters, leaves chapters empty and shows
        // emptyScreen in place of the list.
        if (chapters.size() == 0) {
            emptyScreen.setVisibility(View.VISIBLE);
            layoutMain.setVisibility(View.GONE);
        } else {
            emptyScreen.setVisibility(View.GONE);
            layoutMain.setVisibility(View.VISIBLE);
            BookChapterListAdapter adapter = new BookChapterListAdapter(chapters, context, new OnClickItemListener() {
                @Override
                public void onItemClick(BookChapterModel model) {
                    // Prefixing with an empty string passes the id as a String extra under
                    // "chapter_id", which is the form the audio screen receives.
                    startActivity(new Intent(BookChapterListActivity.this, ChapterAudioActivity.class).putExtra("chapter_id", "" + model.getId()));
                }
            });
            // A new vertical LinearLayoutManager and adapter are attached each time setAdapter
            // runs, replacing any earlier ones.
            LinearLayoutManager llm = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before the superclass tears down the activity, freeing the media
        // resources allocated in setId.
        mPlayer.release();
        super.onDestroy();
    }

    /**
     * Passed to BookChapterListAdapter so that a row tap reports its BookChapterModel back here,
     * where onItemClick opens ChapterAudioActivity.
     */
    public interface OnClickItemListener {
        void onItemClick(BookChapterModel model);
    }
}
