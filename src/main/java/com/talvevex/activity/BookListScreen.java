/*
 * Shows the signed-in user's books and lets them open or buy one. onResume fetches the book list
 * with JSONHelper and parses it into BookListModel objects with their chapters. setAdapter then
 * binds them to the RecyclerView, switching between the list, empty, error and no-internet
 * layouts. Tapping a free or already paid book calls the book payment endpoint at once. A priced
 * book first shows a purchase dialog whose Buy button starts the payment flow, and
 * onPaymentSuccess then makes the same call. selectedModel carries the tapped book across these
 * asynchronous steps, and a successful call opens DescriptionActivity for its file.
 */
package com.talvevex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.example.vivawalletsample.OnPaymentCompletedListener;
import com.example.vivawalletsample.VivaWalletPayment;
import com.google.android.material.snackbar.Snackbar;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.adapter.BookListAdapter;
import com.talvevex.model.BookChapterModel;
import com.talvevex.model.BookListModel;
import com.talvevex.utils.Constants;
import com.talvevex.utils.JSONHelper;
import com.talvevex.utils.OnAsyncLoader;
import com.talvevex.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPaymentCompletedListener so the payment flow started from the buy dialog can report
 * a completed payment back through onPaymentSuccess.
 */
public class BookListScreen extends AppCompatActivity implements OnPaymentCompletedListener {

    String TAG = getClass().getSimpleName();
    Activity context = this;

    Toolbar toolBar;
    CircularFillableLoaders progressView;
    RecyclerView recyclerView;
    LinearLayout emptyScreen;
    LinearLayout layoutNoInternet;
    LinearLayout layoutError;
    Button btnRetry;
    /**
     * Static, so the last loaded list is shared by every instance of this screen; getData replaces
     * it with a new list on each successful parse rather than clearing it in place.
     */
    static ArrayList<BookListModel> bookList = new ArrayList<>();
    /**
     * Book most recently tapped; it is set before any payment or download call and read again when
     * their asynchronous results arrive, so those calls must only run after an item click.
     */
    BookListModel selectedModel;
    LinearLayout layoutMain;
    LinearLayout rootLayout;
    BillingClient billingClient;
    SkuDetails skuDetails;
    ProgressDialog dialog;
    /**
     * Reassigned for each book while parsing, so every BookListModel keeps its own chapter list
     * instead of sharing one.
     */
    ArrayList<BookChapterModel> chapterList = new ArrayList<BookChapterModel>();
    boolean isConnected = false;
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list_screen);

        setId();
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Built once here and handed to the payment flow from the Buy button; setCancelable(false)
        // stops the user dismissing it with back or an outside tap.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Please Wait");
        dialog.setIndeterminate(true);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from DescriptionActivity or a web page reloads the
        // list along with each book's payment flag from the server.
        if (Constants.isInternetAvailable(context)) {
            getData();
        } else {
            layoutMain.setVisibility(View.GONE);
            layoutError.setVisibility(View.GONE);
            layoutNoInternet.setVisibility(View.VISIBLE);
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Recreating runs onCreate and onResume again, which repeats the connectivity
                    // check and, if online, the fetch.
                    BookListScreen.this.recreate();
                }
            });
        }
    }

    void setId() {
        layoutMain = findViewById(R.id.layoutMain);
        rootLayout = findViewById(R.id.rootLayout);
        layoutNoInternet = findViewById(R.id.layoutNoInternet);
        layoutError = findViewById(R.id.errorLayout);
        btnRetry = findViewById(R.id.btnRetry);
        toolBar = findViewById(R.id.toolBar);
        recyclerView = findViewById(R.id.recyclerView);
        progressView = findViewById(R.id.progressView);
        emptyScreen = findViewById(R.id.emptyScreen);
    }

    /**
     * Posts the stored user id to the book list endpoint; the progress loader is visible between
     * the request's onStart and onStop, and onResult parses the reply.
     */
    void getData() {
        String user_id = PrefUtils.getStringPref(Constants.userIdKey, context);
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        new JSONHelper(context, "https://www.bookstore.example/webservice/getbook", map, new OnAsyncLoader() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.i("TAG", "Book list :->" + result);

                    // If the reply has no result key, nothing is parsed or hidden and setAdapter
                    // redraws whatever bookList already holds, which is empty unless an earlier
                    // load filled it.
                    if (jsonObject.has("result")) {
                        // A missing or false status shows the error layout and returns before
                        // setAdapter.
                        if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                            if (jsonObject.has("result")) {
                                JSONArray resArray = jsonObject.getJSONArray("result");

                                // A fresh list, so books from an earlier load are not kept
                                // alongside the new ones.
                                bookList = new ArrayList<>();
                                for (int i = 0; i < resArray.length(); i++) {
                                    BookListModel model = new BookListModel();
                                    JSONObject object = resArray.optJSONObject(i);
                                    // Each field is copied only when its key is present; an absent
                                    // key leaves the model's default for that field.
                                    if (object.has("id")) {
                                        model.setId(object.getString("id"));
                                    }
                                    if (object.has("title")) {
                                        model.setTitle(object.getString("title"));
                                    }
                                    if (object.has("image")) {
                                        model.setImage(object.getString("image"));
                                    }
                                    if (object.has("pdf_file")) {
                                        model.setPdfFile(object.getString("pdf_file"));
                                    }
                                    if (object.has("price")) {
                                        model.setPrice(object.getString("price"));
                                    }
                                    if (object.has("description")) {
                                        model.setDescription(object.getString("description"));
                                    }
                                    if (object.has("payment")) {
                                        // getBoolean also accepts the strings "true" and "false"
                                        // and throws JSONException for anything else, which sends
                                        // the whole load to the error layout.
                                        model.setPayment(object.getBoolean("payment"));
                                    }
                                    if (object.has("product_id")) {
                                        model.setProduct_id(object.getString("product_id"));
                                    }
                                    // Every parsed book ends up with a non-null chapter list:
                                    // filled from the array, empty when the array is empty, or a
                                    // new empty list when the key is missing; openBookDescription
                                    // relies on this when it reads the size.
                                    if (object.has("chapter")) {
                                        JSONArray chapterarray = object.getJSONArray("chapter");
                                        chapterList = new ArrayList<BookChapterModel>();
                                        if (chapterarray.length() > 0) {
                                            for (int j = 0; j < chapterarray.length(); j++) {
                                                BookChapterModel chapterModel = new BookChapterModel();

                                                JSONObject jobj = chapterarray.getJSONObject(j);
                                                if (jobj.has("id")) {
                                                    chapterModel.setId(jobj.getString("id"));
                                                }
                                                if (jobj.has("chapter_name")) {
                                                    chapterModel.setChapter_name(jobj.getString("chapter_name"));
                                                }
                                                chapterList.add(chapterModel);
                                                model.setChapterList(chapterList);
                                                Log.v("XXX", "chapterarraylist: " + chapterList.size());
                                            }
                                        } else {
                                            model.setChapterList(chapterList);
                                        }
                                    } else {
                                        model.setChapterList(new ArrayList<BookChapterModel>());
                                    }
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
                // Reached on a successful parse and also when the result key is absent.
                setAdapter();
            }

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the empty layout for a zero-length list; otherwise it builds a new adapter and layout
     * manager on each call, so calling it again after a payment redraws the whole list.
     */
    void setAdapter() {
        if (bookList.size() == 0) {
            emptyScreen.setVisibility(View.VISIBLE);
            layoutMain.setVisibility(View.GONE);
        } else {
            emptyScreen.setVisibility(View.GONE);
            layoutMain.setVisibility(View.VISIBLE);
            BookListAdapter adapter = new BookListAdapter(bookList, context, new OnClickItemListener() {
                @Override
                public void onItemClick(BookListModel model) {
                    selectedModel = model;
                    // A book counts as free or owned when its price is null, empty or exactly "0",
                    // or its payment flag is set; the check is on the text, so a price of "0.00"
                    // still goes to the buy dialog.
                    if (model.getPrice() == null || model.getPrice().isEmpty() || (model.getPrice().equals("0")) || model.isPayment()) {
                        setPaymentStatusDoneAndDownloadFile();
                    } else {
                        showBuyBookDialog(model.getTitle(), model.getPrice());
                    }
                }
            });
            LinearLayoutManager manager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Builds the purchase dialog for the tapped book; the Buy button reads the price from
     * selectedModel rather than the price argument, which holds the same value when called from
     * the item click.
     */
    private void showBuyBookDialog(String title, String price) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The content view is passed only to supply layout parameters; attachToRoot false leaves
        // attaching the view to the dialog.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.test_info_dilog, viewGroup, false);
        Button btnBuy = dialogView.findViewById(R.id.btn_buy);
        TextView tvTitle = dialogView.findViewById(R.id.tv_dialogTitle);
        TextView tvTermsAndCond = dialogView.findViewById(R.id.tv_termAndCondition);
        TextView tvPrivacyPolicy = dialogView.findViewById(R.id.tv_privacyPolicy);
        TextView tvPrice = dialogView.findViewById(R.id.tv_price);

        tvTitle.setText(title);
        // Prefixes a pound sign, e.g. a price of "2.50" shows as £2.50.
        tvPrice.setText("\u00a3" + price);

        tvTermsAndCond.setPaintFlags(tvTermsAndCond.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacyPolicy.setPaintFlags(tvPrivacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setView(dialogView);
        android.app.AlertDialog alertDialog = builder.create();
        // A transparent window background so only the inflated layout's own background is drawn.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.isInternetAvailable(context)) {
                    Log.v("XXX", "buy clicked");
                    String userName = PrefUtils.getStringPref("user_name", getApplicationContext());
                    ArrayList<String> tags = new ArrayList<String>();
                    tags.add("Android");
                    tags.add("OET Nusre");
                    tags.add("Book Payment");
                    Log.v("xxx", userName);
                    Log.v("XXX", "buy clicked");
                    // The price text is parsed and multiplied by 100 before being passed, so
                    // "2.50" becomes 250.0; the dialog and this activity are handed over so the
                    // flow can show progress and call back onPaymentSuccess.
                    VivaWalletPayment.initPaymentFlow(getSupportFragmentManager(), (Double.parseDouble(selectedModel.getPrice()) * 100), userName, tags, dialog, BookListScreen.this);
                } else {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tvTermsAndCond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.isInternetAvailable(context)) {
                    alertDialog.dismiss();
                    // Dismisses the purchase dialog before opening WebViewScreen, whose isFor
                    // extra selects the terms page.
                    context.startActivity(new Intent(context, WebViewScreen.class).putExtra("isFor", Constants.termsAndConditions));
                } else {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.isInternetAvailable(context)) {
                    alertDialog.dismiss();
                    // Same as the terms link, with the privacy constant selecting the page.
                    context.startActivity(new Intent(context, WebViewScreen.class).putExtra("isFor", Constants.privacyPolicy));
                } else {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Posts the user id and selectedModel's id to the book payment endpoint; openBookDescription
     * is reached only through here, both for free or owned books and, via onPaymentSuccess, for
     * ones just paid for.
     */
    void setPaymentStatusDoneAndDownloadFile() {
        String user_id = PrefUtils.getStringPref(Constants.userIdKey, context);

        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("book_id", selectedModel.getId());

        new JSONHelper(context, "https://www.bookstore.example/webservice/book_payment", map, new OnAsyncLoader() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On a true status the server message is shown and the book opens only if it
                    // has a non-empty PDF file; any other status just shows the message.
                    if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                        if (jsonObject.has("message")) {
                            Snackbar.make(rootLayout, jsonObject.getString("message"), Snackbar.LENGTH_SHORT).show();
                        }
                        if (selectedModel.getPdfFile() != null && !selectedModel.getPdfFile().isEmpty()) {
                            openBookDescription(selectedModel.getPdfFile());
                        }
                    } else {
                        if (jsonObject.has("message")) {
                            Snackbar.make(rootLayout, jsonObject.getString("message"), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Redraws from the current bookList without refetching; updated payment flags
                // arrive with the next getData in onResume.
                setAdapter();
            }

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    // opens the book details screen for the given file url
    void openBookDescription(String url) {
        Intent intent = new Intent(context, DescriptionActivity.class);
        intent.putExtra("title", selectedModel.getTitle());
        intent.putExtra("url", url);
        intent.putExtra("description", selectedModel.getDescription());
        // isFromVideo is always false when DescriptionActivity is opened from this screen.
        intent.putExtra("isFromVideo", false);

        // The chapter count is sent as text, e.g. three chapters gives "3"; the else branch covers
        // zero and yields the same "0" the first branch would.
        if (selectedModel.getChapterList().size() > 0) {
            intent.putExtra("chapterlistsize", "" + selectedModel.getChapterList().size());
        } else {
            intent.putExtra("chapterlistsize", "0");
        }

        startActivity(intent);
        Log.v("XXX", "chapterlistsize: " + selectedModel.getChapterList().size() + "Bookname" + selectedModel.getTitle());
    }


    @Override
    public void onPaymentSuccess() {
        // A completed payment takes the same path as tapping a free book, recording the purchase
        // for selectedModel and then opening it.
        setPaymentStatusDoneAndDownloadFile();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }


    /**
     * Callback given to BookListAdapter so it can report which book was tapped.
     */
    public interface OnClickItemListener {
        void onItemClick(BookListModel model);
    }
}
