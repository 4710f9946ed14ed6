/*
 * Loads tips from the server and shows them one per page in a ViewPager with previous and next
 * buttons. The "from" extra picks both title and endpoint: "home" and "notification" load tips,
 * while anything else loads subscription text. A "notification" launch also supplies a tipId that
 * the pager jumps to. onCreate must call toolBar before getTips, because toolBar sets tipId and
 * setAdapter reads it. Without a connection, only the no-internet layout is shown and no request
 * is made.
 */
package com.talvevex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.annimon.stream.Stream;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.Transformations.HingeTransformation;
import com.talvevex.adapter.CustomPagerAdapter;
import com.talvevex.model.TipsModel;
import com.talvevex.utils.Constants;
import com.talvevex.utils.JSONHelper;
import com.talvevex.utils.OnAsyncLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsActivity extends AppCompatActivity {

    String TAG = this.getClass().getSimpleName();
    Activity context = this;
    LinearLayout rootLayout, layoutMain, layoutNoInternet,errorLayout;
    Toolbar toolbar_top;
    CircularFillableLoaders layoutLoading;
    ViewPager viewPager;
    /**
     * Filled by getTips and handed to the pager adapter. Items are only appended, never cleared,
     * so the list is loaded once per creation.
     */
    ArrayList<TipsModel> tipsModelArrayList = new ArrayList<>();
    private CardView btnPrevious;
    private CardView btnNext;
    /**
     * Stays empty unless the screen was opened from a notification; a non-empty value makes
     * setAdapter open the matching tip's page.
     */
    String tipId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        findViewById();
        toolBar();


        if(Constants.isInternetAvailable(context)){
            layoutLoading.setVisibility(View.VISIBLE);
            getTips();
        }
        else {
            layoutMain.setVisibility(View.GONE);
            layoutLoading.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            layoutNoInternet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes no arguments, so it is a separate overload of the framework method; the calls with an
     * id inside it resolve to Activity.findViewById.
     */
    private void findViewById() {
        rootLayout = findViewById(R.id.rootLayout);
        layoutMain = findViewById(R.id.layoutMain);
        toolbar_top = findViewById(R.id.toolbar_top);
        layoutNoInternet = findViewById(R.id.layoutNoInternet);
        layoutLoading = findViewById(R.id.layoutLoading);
        errorLayout = findViewById(R.id.errorLayout);

        btnPrevious = findViewById(R.id.btn_previous);
        btnNext = findViewById(R.id.btn_next);
        viewPager = findViewById(R.id.viewpager);
    }

    private void toolBar() {
        setSupportActionBar(this.toolbar_top);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // hasExtra is checked first so a missing "from" never reaches equals. A notification
        // launch sets no title at all.
        if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("home")) {
            getSupportActionBar().setTitle("Updated OET Tips");
        } else if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("notification")) {
            // tipId is stored here and read later in setAdapter, after the tips have loaded.
            tipId = getIntent().getStringExtra("tipId");
        } else {
            getSupportActionBar().setTitle("Subscriber Tips");
        }


        this.toolbar_top.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Only the endpoint name changes: gettips for home or notification launches, and
     * get_subscription_text otherwise. The params are null, so no form fields are sent.
     */
    void getTips() {

        String url = "https://api.exam-prep-service.example/webservice/";
        if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("home")) {
            url = url + "gettips";
        } else if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("notification")) {
            url = url + "gettips";
        } else {
            url = url + "get_subscription_text";
        }

        new JSONHelper(context, url, null, new OnAsyncLoader() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A false or missing status, or a missing "result", leaves the list empty and
                    // never builds the adapter.
                    if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                        if (jsonObject.has("result")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject obj = jsonArray.getJSONObject(j);
                                TipsModel tipsModel = new TipsModel();
                                // Both keys are optional; a tip missing either key just leaves
                                // that field unset on the model.
                                if (obj.has("id")) {
                                    tipsModel.setId(obj.getString("id"));
                                }
                                if (obj.has("message")) {
                                    tipsModel.setMessage(obj.getString("message"));
                                }
                                tipsModelArrayList.add(tipsModel);
                            }
                            setAdapter();
                        }
                    }
                } catch (JSONException e) {
                    // For malformed JSON the error layout is shown. Entries parsed before the
                    // failure stay in the list, but no adapter is built.
                    e.printStackTrace();
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStart() {
                layoutLoading.setVisibility(View.VISIBLE);
                layoutMain.setVisibility(View.GONE);
            }

            @Override
            public void onStop() {
                // Hides the loader and shows the main layout once loading ends.
                layoutLoading.setVisibility(View.GONE);
                layoutMain.setVisibility(View.VISIBLE);
            }
        });

    }

    void setAdapter() {
        HingeTransformation transformation = new HingeTransformation();
        CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(context, tipsModelArrayList);
        viewPager.setAdapter(customPagerAdapter);
        // The true flag makes ViewPager draw pages in reverse order while HingeTransformation
        // animates each swipe.
        viewPager.setPageTransformer(true, transformation);

        // Finds the first index whose id equals tipId ignoring case. For example, ids 4, 7 and 9
        // with tipId "7" open page 1. If no tip matches, or a matched id is absent, the exception
        // is caught and the pager stays on page 0.
        if (!tipId.isEmpty() && tipsModelArrayList != null) {
            try {
                viewPager.setCurrentItem(Stream.range(0, tipsModelArrayList.size()).filter(f -> tipsModelArrayList.get(f).getId().equalsIgnoreCase(tipId)).findFirst().get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != tipsModelArrayList.size()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first page Previous does nothing; otherwise it moves back one page.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });
    }
}
