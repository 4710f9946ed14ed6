/*
 * Runs the booking form for one exam group: it shows the exam passed in as JSON, gathers candidate
 * details, and charges the displayed total through the Viva Wallet flow before recording the
 * booking. Control runs from the Book button through validate() into
 * VivaWalletPayment.initPaymentFlow, which reports back via onPaymentSuccess(). That calls
 * submitExamAPI(), and a successful reply stores order_id and triggers callPaymentAPI(), whose
 * success closes the activity with RESULT_OK. The radio answers live in the isBefore, isUpcoming
 * and isAcc flags. The "Total Payable £" text in txtTotal is the single record of the amount: both
 * the charge and the final_total request field parse it back.
 */
package com.talvevex.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;

import com.example.vivawalletsample.OnPaymentCompletedListener;
import com.example.vivawalletsample.VivaWalletPayment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.model.ExamGroupModel;
import com.talvevex.model.LocationModel;
import com.talvevex.utils.Constants;
import com.talvevex.utils.JSONHelper;
import com.talvevex.utils.OnAsyncLoader;
import com.talvevex.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BookExamGroupActivity extends AppCompatActivity implements OnPaymentCompletedListener {
    EditText edtCandidateNumber, edtFName, edtLName, edtPhoneNumber, edtEmail, edtNights;
    TextView txtStatic, txtCourse, txtDate, txtLocation, txtExamDate, txtTotal, txtBook, lblTerms;
    CheckBox chkTerms;
    RadioGroup rgBefore, rgUpcoming, rgAcc;
    /**
     * All three flags start false, since boolean fields default to false; only isAcc has an
     * explicit initializer. Each flag changes only in its radio group's listener.
     */
    boolean isBefore, isUpcoming, isAcc = false;
    Group groupExamDate, groupAcc;
    Toolbar toolbar_top;
    ExamGroupModel exam;
    LocationModel selectedLocation;
    /**
     * Reused across date picks; onDateSet overwrites only year, month and day, so the time of day
     * stays from when the activity was created.
     */
    Calendar selectedDate = Calendar.getInstance();
    CircularFillableLoaders progressView;
    ProgressDialog dialog;
    /**
     * Stays empty until submit_exam returns an order id, which callPaymentAPI() then sends to
     * exam_payment.
     */
    String order_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_exam_group);
        toolbar_top = findViewById(R.id.toolBar);

        txtStatic = findViewById(R.id.txtStatic);
        txtCourse = findViewById(R.id.txtCourse);
        txtDate = findViewById(R.id.txtDate);
        edtCandidateNumber = findViewById(R.id.edtCandidateNumber);
        txtLocation = findViewById(R.id.txtLocation);
        edtFName = findViewById(R.id.edtFName);
        edtLName = findViewById(R.id.edtLName);
        edtPhoneNumber = findViewById(R.id.edtPhoneNumber);
        edtEmail = findViewById(R.id.edtEmail);
        rgBefore = findViewById(R.id.rgBefore);
        rgUpcoming = findViewById(R.id.rgUpcoming);
        txtExamDate = findViewById(R.id.txtExamDate);
        rgAcc = findViewById(R.id.rgAcc);
        edtNights = findViewById(R.id.edtNights);
        txtTotal = findViewById(R.id.txtTotal);
        lblTerms = findViewById(R.id.lblTerms);
        chkTerms = findViewById(R.id.chkTerms);
        txtBook = findViewById(R.id.txtBook);
        groupExamDate = findViewById(R.id.groupExamDate);
        groupAcc = findViewById(R.id.groupAcc);
        progressView = findViewById(R.id.progressView);
        // Non-cancelable, indeterminate dialog that is handed to the payment flow; this class
        // never shows it itself.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        Linkify.addLinks(txtStatic, Linkify.WEB_URLS);
        Linkify.addLinks(txtStatic, Linkify.ALL);
        // FROM_HTML_MODE_COMPACT exists only from API 24 (N); older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            lblTerms.setText(Html.fromHtml(getResources().getString(R.string.txt_terms), Html.FROM_HTML_MODE_COMPACT));
        else
            lblTerms.setText(Html.fromHtml(getResources().getString(R.string.txt_terms)));
        Linkify.addLinks(lblTerms, Linkify.ALL);
        // Without LinkMovementMethod the links in the terms label would be drawn but would not
        // respond to taps.
        lblTerms.setMovementMethod(LinkMovementMethod.getInstance());

        if (getIntent() != null) {
            // A missing "exam" extra gives null here, and setData() then leaves the labels
            // untouched.
            exam = new Gson().fromJson(getIntent().getStringExtra("exam"), ExamGroupModel.class);
            setData();
            txtBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        rgBefore.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any label other than "yes", in any letter case, counts as No. The same
                // comparison is used in all three radio groups.
                if (((RadioButton) findViewById(checkedId)).getText().toString().equalsIgnoreCase("yes")) {
                    isBefore = true;
                } else {
                    isBefore = false;
                }
            }
        });
        rgUpcoming.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (((RadioButton) findViewById(checkedId)).getText().toString().equalsIgnoreCase("yes")) {
                    // Shows the exam-date row only when an upcoming exam is declared; validate()
                    // requires a date only in that case.
                    groupExamDate.setVisibility(View.VISIBLE);
                    isUpcoming = true;
                } else {
                    groupExamDate.setVisibility(View.GONE);
                    isUpcoming = false;
                }
            }
        });
        rgAcc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (((RadioButton) findViewById(checkedId)).getText().toString().equalsIgnoreCase("yes")) {
                    groupAcc.setVisibility(View.VISIBLE);
                    isAcc = true;
                    // Setting "1" fires the nights TextWatcher, so the total immediately becomes
                    // price plus one night.
                    edtNights.setText("1");
                } else {
                    groupAcc.setVisibility(View.GONE);
                    isAcc = false;
                    // Resets the total to the bare exam price. edtNights keeps its text, and
                    // createBookExamRequest() sends it whatever the answer.
                    txtTotal.setText("Total Payable £" + String.format(Locale.US, "%.2f", (Double.parseDouble(exam.getPrice()))));
                }
            }
        });
        txtLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing null sends no parameters. onStart and onStop toggle the circular loader
                // around the request.
                new JSONHelper(BookExamGroupActivity.this, "https://www.exam-booking.example/webservice/get_exam_location", null, new OnAsyncLoader() {
                    @Override
                    public void onResult(String strResult) {
                        Log.e("examgroup_list", strResult);
                        progressView.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(strResult);
                            // The picker opens only when status is true and a result array is
                            // present; any other reply just hides the loader.
                            if (jsonObject.has("status") && jsonObject.getBoolean("status") && jsonObject.has("result")) {
                                List<LocationModel> location = new Gson().fromJson(jsonObject.getJSONArray("result").toString(), new TypeToken<List<LocationModel>>() {
                                }.getType());
                                showLocationDialog(location);
                            }
                        } catch (JSONException e) {
                            progressView.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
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
        });
        txtExamDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        edtNights.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String val = editable.toString();
                // Cleared input falls back to the base price rather than failing to parse an empty
                // string.
                if (val.isEmpty()) {
                    txtTotal.setText("Total Payable £" + String.format(Locale.US, "%.2f", (Double.parseDouble(exam.getPrice()))));
                } else {
                    // Each night adds 44 to the price. For example, price "120" with "3" nights
                    // gives 120 + 3 × 44 = 252, shown as "Total Payable £252.00". Locale.US keeps
                    // the decimal point a dot so Double.parseDouble can read it back later.
                    txtTotal.setText("Total Payable £" + String.format(Locale.US, "%.2f", (Double.parseDouble(exam.getPrice()) + (Double.parseDouble(val) * 44))));
                }
            }
        });
        txtBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validate() shows its own toast on the first missing field, so nothing further is
                // needed on failure.
                if (validate()) {
                    if (Constants.isInternetAvailable(BookExamGroupActivity.this)) {
                        String name = PrefUtils.getStringPref("user_name", getApplicationContext());

                        // custom fields passed to the payment flow
                        ArrayList<String> tags = new ArrayList<>();
                        tags.add("Android");
                        tags.add("OET Nurse");
                        tags.add("Book Exam Group");

                        // The amount is whatever follows "£" in the total label, times 100 to give
                        // minor units. For example, "£252.00" becomes 25200.0. Changing the
                        // label's format also changes what gets charged. This activity is passed
                        // as the listener that receives onPaymentSuccess().
                        VivaWalletPayment.initPaymentFlow(getSupportFragmentManager(), Double.parseDouble(txtTotal.getText().toString().substring(txtTotal.getText().toString().indexOf("£") + 1)) * 100, name, tags, dialog, BookExamGroupActivity.this);
                    } else {
                        Toast.makeText(BookExamGroupActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        toolBar();
    }

    /**
     * Each LocationModel is rendered through the adapter's default toString() view. A tap stores
     * the model so its id can go into the booking request later.
     */
    private void showLocationDialog(List<LocationModel> location) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Location");
        final ArrayAdapter<LocationModel> adapter = new ArrayAdapter<>(this, android.R.layout.simple_selectable_list_item);
        adapter.clear();
        adapter.addAll(location);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedLocation = adapter.getItem(which);
                txtLocation.setText(selectedLocation.getLocation_name());
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Fills the header labels and the starting total from the exam price. Parsing fails if the
     * price is not numeric.
     */
    private void setData() {
        if (exam != null) {
            txtCourse.setText("Exam Title: " + exam.getCourse());
            txtDate.setText("Exam Date: " + exam.getExam_date());
            txtTotal.setText("Total Payable £" + String.format(Locale.US, "%.2f", (Double.parseDouble(exam.getPrice()))));
        }
    }

    /**
     * Checks fields top to bottom and stops at the first failure, focusing that field. The exam
     * date and nights are required only when their radio answer is Yes. Location is checked by
     * label text, not by selectedLocation.
     */
    private boolean validate() {
        if (edtCandidateNumber.getText().toString().isEmpty()) {
            Toast.makeText(BookExamGroupActivity.this, "Please enter candidate number", Toast.LENGTH_SHORT).show();
            edtCandidateNumber.requestFocus();
            return false;
        }
        if (txtLocation.getText().toString().isEmpty()) {
            Toast.makeText(BookExamGroupActivity.this, "Please select test location", Toast.LENGTH_SHORT).show();
            txtLocation.requestFocus();
            return false;
        }
        if (edtFName.getText().toString().isEmpty()) {
            Toast.makeText(BookExamGroupActivity.this, "Please enter first name", Toast.LENGTH_SHORT).show();
            edtFName.requestFocus();
            return false;
        }
        if (edtLName.getText().toString().isEmpty()) {
            Toast.makeText(BookExamGroupActivity.this, "Please enter last name", Toast.LENGTH_SHORT).show();
            edtLName.requestFocus();
            return false;
        }
        if (edtPhoneNumber.getText().toString().isEmpty()) {
            Toast.makeText(BookExamGroupActivity.this, "Please enter phone number", Toast.LENGTH_SHORT).show();
            edtPhoneNumber.requestFocus();
            return false;
        }
        if (edtEmail.getText().toString().isEmpty()) {
            Toast.makeText(BookExamGroupActivity.this, "Please enter email address", Toast.LENGTH_SHORT).show();
            edtEmail.requestFocus();
            return false;
        }
        // Runs only after the empty check, so an empty address gets the "enter email" message, not
        // the format one.
        if (!isEmailValid(edtEmail.getText().toString())) {
            Toast.makeText(this, "Please enter valid Customer Email", Toast.LENGTH_SHORT).show();
            edtEmail.requestFocus();
            return false;
        }
        if (isUpcoming && txtExamDate.getText().toString().isEmpty()) {
            Toast.makeText(BookExamGroupActivity.this, "Please enter exam date", Toast.LENGTH_SHORT).show();
            txtExamDate.requestFocus();
            return false;
        }
        if (isAcc && edtNights.getText().toString().isEmpty()) {
            Toast.makeText(BookExamGroupActivity.this, "Please enter number of nights", Toast.LENGTH_SHORT).show();
            edtNights.requestFocus();
            return false;
        }
        if (!chkTerms.isChecked()) {
            Toast.makeText(BookExamGroupActivity.this, "Please check terms", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public boolean isEmailValid(String email) {
        String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Builds the submit_exam parameters from the current form state. It reads selectedLocation and
     * exam directly, so both must be set. Yes/No fields come from the radio flags, and final_total
     * uses the same text after "£" that was charged.
     */
    public HashMap<String, String> createBookExamRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", PrefUtils.getStringPref(Constants.userIdKey, BookExamGroupActivity.this));
        params.put("exam_id", exam.getId());
        params.put("candidate_number", edtCandidateNumber.getText().toString());
        params.put("location_id", selectedLocation.getId());
        params.put("first_name", edtFName.getText().toString());
        params.put("last_name", edtLName.getText().toString());
        params.put("phone", edtPhoneNumber.getText().toString());
        params.put("email", edtEmail.getText().toString());
        params.put("exam_before", isBefore ? "Yes" : "No");
        params.put("exam_upcoming", isUpcoming ? "Yes" : "No");
        params.put("exam_date", txtExamDate.getText().toString());
        params.put("accommodation_need", isAcc ? "Yes" : "No");
        params.put("number_of_nights", edtNights.getText().toString());
        params.put("final_total", txtTotal.getText().toString().substring(txtTotal.getText().toString().indexOf("£") + 1));
        return params;
    }

    /**
     * Called only after the payment flow reports success, which is why its failure toasts say
     * payment was received.
     */
    public void submitExamAPI() {
        Log.e("request", new Gson().toJson(createBookExamRequest()));
        new JSONHelper(this, "https://www.exam-booking.example/webservice/submit_exam", createBookExamRequest(), new OnAsyncLoader() {
            @Override
            public void onResult(String strResult) throws JSONException {
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                        Log.v("XX", "order_id: " + jsonObject.getString("order_id"));
                        // Stored in the field because callPaymentAPI() reads it rather than taking
                        // a parameter.
                        order_id = "" + jsonObject.getString("order_id");

                        if (Constants.isInternetAvailable(BookExamGroupActivity.this)) {
                            callPaymentAPI();
                        } else {
                            Toast.makeText(BookExamGroupActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(BookExamGroupActivity.this, "Payment received, but the booking could not be completed. Please contact us.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(BookExamGroupActivity.this, "Payment received, but the booking could not be completed. Please contact us.", Toast.LENGTH_LONG).show();
                }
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
     * Second step after submit_exam: it links the stored order_id to the payment. The activity
     * finishes only on status true; a false status leaves the screen open with no message.
     */
    public void callPaymentAPI() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", PrefUtils.getStringPref(Constants.userIdKey, BookExamGroupActivity.this));
        params.put("order_id", order_id);

        new JSONHelper(BookExamGroupActivity.this, "https://www.exam-booking.example/webservice/exam_payment", params, new OnAsyncLoader() {
            @Override
            public void onResult(String strResult) throws JSONException {
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                        Toast.makeText(BookExamGroupActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                        // Tells the launching screen the booking went through before this activity
                        // closes.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(BookExamGroupActivity.this, "Payment received, but the booking could not be completed. Please contact us.", Toast.LENGTH_LONG).show();
                }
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
     * The picker opens on today and blocks earlier days through setMinDate.
     */
    public void showDatePicker() {
        Calendar cur_cal = Calendar.getInstance();
        //create a dialog with year,month and date fields
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedyear, int monthOfYear, int dayOfMonth) {
                selectedDate.set(selectedyear, monthOfYear, dayOfMonth);
                // monthOfYear is zero-based, and Calendar.set expects the same. So month index 2
                // is formatted as "03" in the dd-MM-yyyy text that validate() checks and the
                // request sends.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                txtExamDate.setText(sdf.format(selectedDate.getTime()));
            }
        }, cur_cal.get(Calendar.YEAR), cur_cal.get(Calendar.MONTH),
                cur_cal.get(Calendar.DAY_OF_MONTH));
        dpd.setTitle("Select Exam Date");
        dpd.getDatePicker().setMinDate(cur_cal.getTimeInMillis());
        dpd.show();
    }

    /**
     * Must run after setContentView, because it installs the inflated toolbar as the action bar;
     * the up arrow acts like the back key.
     */
    private void toolBar() {
        setSupportActionBar(toolbar_top);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar_top.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
    }

    private void updateTotal() {

    }

    @Override
    public void onPaymentSuccess() {
        if (Constants.isInternetAvailable(BookExamGroupActivity.this)) {
            submitExamAPI();
        } else {
            Toast.makeText(BookExamGroupActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }
}
