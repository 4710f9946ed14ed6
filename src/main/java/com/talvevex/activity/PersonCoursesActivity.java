/*
 * Drives a booking form for in-person courses. It loads the course list from a web service into a
 * spinner, then recomputes a pound-sterling total whenever the course, accommodation, meal or
 * company-code inputs change, and it validates the form before taking payment. Every price
 * listener writes the shared total fields and rewrites txtTotalPayable, and the text after that
 * view's fixed 15-character prefix is later parsed as the amount to charge and submit. Control
 * runs as a fixed chain: checkValidation starts the card payment, the payment library calls back
 * onPaymentSuccess, SubmitCourseAPI posts the booking, CoursePaymentAPI sends the returned order
 * id, and the screen finishes on success.
 */
package com.talvevex.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.vivawalletsample.OnPaymentCompletedListener;
import com.example.vivawalletsample.VivaWalletPayment;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.model.PersonCourseModel;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPaymentCompletedListener so that it can pass itself to VivaWalletPayment; the
 * booking is submitted only from the onPaymentSuccess callback, never straight from the submit
 * button.
 */
public class PersonCoursesActivity extends AppCompatActivity implements OnPaymentCompletedListener {

    /**
     * Handed to the payment flow in checkValidation and not shown by this class itself; the web
     * calls use progressView instead.
     */
    ProgressDialog dialog;
    CircularFillableLoaders progressView;
    Toolbar toolBar;

    private EditText edtFirstName, edtLastName, edtPhoneNumber, edtEmail;
    private EditText edtSharedCount, edtSharedTotal;
    private EditText edtPrivateCount, edtPrivateTotal;
    private EditText edtMealCount, edtMealTotal;
    private EditText edtCode;
    private Spinner spinner;
    private CheckBox checkbox;
    private RadioGroup rdbtngrpUpcoming, rdbtngrpExam, rdbtngrpShared, rdbtngrpPrivate, rdbtngrpMeal;
    private RadioButton rdbtnupcomingYes, rdbtnupcomingNo;
    private RadioButton rdbtnexamYes, rdbtnexamNo;
    private RadioButton rdbtnSharedYes, rdbtnSharedNo;
    private RadioButton rdbtnPrivateYes, rdbtnPrivateNo;
    private RadioButton rdbtnMealYes, rdbtnMealNo;

    private TextView address, txtCourseFee, txtTotalPayable, txtSubmit, txtCalendar, txtApply;

    /**
     * Each of these holds "" until its radio group first fires. checkValidation treats "" in
     * UpcomingExam or Exam as not answered. Shared, Private and Meal are not checked, so if the
     * user never touches them they are posted as "".
     */
    private String UpcomingExam = "";
    private String Exam = "";
    private String Shared = "";
    private String Private = "";
    private String Meal = "";

    /**
     * Keeps this placeholder text until the spinner's first selection. After that, position 0 sets
     * it to "0" and any other position sets the id of the matching bookList entry. The apply-code
     * button refuses both the placeholder and "0".
     */
    private String courseId = "Select Courses";
    /**
     * Filled from the company-code response. "1" makes Company_price a flat amount to subtract and
     * "0" makes it a percentage. For any other value no branch here rewrites the total, so the
     * undiscounted figure stays on screen.
     */
    private String Company_type = "";

    /**
     * Starts at the current date. It seeds the date picker and keeps the last date chosen, so
     * reopening the picker shows that date.
     */
    final Calendar myCalendar = Calendar.getInstance();
    /**
     * The three lists are kept index-aligned with the spinner: entry 0 of categories and priceList
     * is the placeholder, and entry n+1 of each belongs to bookList entry n.
     */
    ArrayList<PersonCourseModel> bookList = new ArrayList<>();
    List<String> categories = new ArrayList<>();
    List<String> priceList = new ArrayList<>();
    /**
     * Extras in pounds: 27 per shared accommodation, 44 per private accommodation and 4.95 per
     * meal, each multiplied by the count typed in.
     */
    double shareTotal = 0, privateTotal = 0, mealTotal = 0;
    /**
     * courseTotal is the selected course fee and Company_price is the raw value from the code
     * response. discountPrice means different things by type: under type "1" it is the whole
     * payable amount after subtraction, and under type "0" it is only the amount taken off.
     */
    double courseTotal = 0, Company_price = 0, discountPrice = 0;
    /**
     * Scratch object that callCourseAPI replaces with a new instance for each course it parses.
     */
    PersonCourseModel model = new PersonCourseModel();
    /**
     * Set to true only by a successful company-code response. From then on every price listener
     * applies the discount when it rewrites the total.
     */
    boolean isCompanycode = false;
    /**
     * Filled from the submit response and then sent by CoursePaymentAPI.
     */
    String order_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_courses);
        // Runs after setContentView because every findViewById call in Initialization needs the
        // inflated layout.
        Initialization();
    }

    /**
     * Binds all views, starts the course download and attaches the listeners that keep the totals
     * and the validation state current.
     */
    public void Initialization() {
        toolBar = findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);
        // Calling getSupportActionBar is non-null here because setSupportActionBar was called on
        // the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The dialog is non-cancelable and indeterminate, so the user cannot close it while the
        // payment flow is using it.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        progressView = findViewById(R.id.progressView);

        txtApply = findViewById(R.id.txtApply);
        txtTotalPayable = findViewById(R.id.txtTotalPayable);
        txtSubmit = findViewById(R.id.txtSubmit);
        txtCalendar = findViewById(R.id.txtCalendar);
        txtCourseFee = findViewById(R.id.txtCourseFee);
        address = findViewById(R.id.address);

        edtFirstName = findViewById(R.id.edtFirstName);
        edtLastName = findViewById(R.id.edtLastName);
        edtPhoneNumber = findViewById(R.id.edtPhoneNumber);
        edtEmail = findViewById(R.id.edtEmail);
        edtSharedCount = findViewById(R.id.edtSharedCount);
        edtSharedTotal = findViewById(R.id.edtSharedTotal);
        edtPrivateCount = findViewById(R.id.edtPrivateCount);
        edtPrivateTotal = findViewById(R.id.edtPrivateTotal);
        edtMealCount = findViewById(R.id.edtMealCount);
        edtMealTotal = findViewById(R.id.edtMealTotal);
        edtCode = findViewById(R.id.edtCode);

        spinner = findViewById(R.id.spinner);
        checkbox = findViewById(R.id.checkbox);

        rdbtngrpUpcoming = findViewById(R.id.rdbtngrpUpcoming);
        rdbtngrpExam = findViewById(R.id.rdbtngrpExam);
        rdbtngrpShared = findViewById(R.id.rdbtngrpShared);
        rdbtngrpPrivate = findViewById(R.id.rdbtngrpPrivate);
        rdbtngrpMeal = findViewById(R.id.rdbtngrpMeal);

        rdbtnupcomingYes = findViewById(R.id.rdbtnupcomingYes);
        rdbtnupcomingNo = findViewById(R.id.rdbtnupcomingNo);

        rdbtnexamYes = findViewById(R.id.rdbtnexamYes);
        rdbtnexamNo = findViewById(R.id.rdbtnexamNo);

        rdbtnSharedYes = findViewById(R.id.rdbtnSharedYes);
        rdbtnSharedNo = findViewById(R.id.rdbtnSharedNo);

        rdbtnPrivateYes = findViewById(R.id.rdbtnPrivateYes);
        rdbtnPrivateNo = findViewById(R.id.rdbtnPrivateNo);

        rdbtnMealYes = findViewById(R.id.rdbtnMealYes);
        rdbtnMealNo = findViewById(R.id.rdbtnMealNo);

        // The spinner only gets an adapter in callCourseAPI's result, so without a connection it
        // stays empty for the life of this screen.
        if (Constants.isInternetAvailable(PersonCoursesActivity.this))
            callCourseAPI();
        else
            Toast.makeText(PersonCoursesActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shifts the position down by one to skip the placeholder. For example, picking
                // position 3 takes the id of bookList entry 2.
                courseId = position == 0 ? "0" : bookList.get(position - 1).getId();
                Log.v("XX", "" + courseId);

                // Uses the spinner position directly, because priceList holds "0.00" at index 0. A
                // server price of "1,250.00" was stored as "1250.00" and parses to 1250.0.
                courseTotal = Double.parseDouble(priceList.get(position));
                Log.v("XX", "" + courseTotal);
                txtCourseFee.setText("Fee " + "\u00A3" + String.format(Locale.US, "%.2f", courseTotal));
                // Recomputes the payable total from all four parts. Example: course 200 plus one
                // shared accommodation 27 is 227; a type "1" code with value 20 shows 207.00, and
                // a type "0" code with value 10 takes off 22.70 and shows 204.30.
                if (isCompanycode) {
                    if (Company_type.equals("1")) {
                        discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                        txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                    }
                    if (Company_type.equals("0")) {
                        discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                        txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal - discountPrice)));
                    }
                } else {
                    txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal)));
                }
                // "Total Payable " is 14 characters and the pound sign makes 15, so substring(15)
                // leaves only the formatted number, such as "204.30". checkValidation and
                // SubmitCourseAPI rely on the same offset, so any change to the prefix must keep
                // all three in step.
                Log.v("XXXX", "Substring: " + txtTotalPayable.getText().toString().substring(15));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // A "Yes" answer reveals the date picker field. Any other choice hides it and resets it.
        rdbtngrpUpcoming.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rdbtnupcomingYes) {
                    UpcomingExam = "Yes";
                    txtCalendar.setVisibility(View.VISIBLE);
                } else {
                    UpcomingExam = "No";

                    // Putting the placeholder back matters because checkValidation detects a
                    // missing date by comparing against exactly this text.
                    txtCalendar.setText("mm-dd-yyyy");
                    txtCalendar.setVisibility(View.GONE);
                }
            }
        });

        // Only records the answer; this choice does not affect the price.
        rdbtngrpExam.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rdbtnexamYes) {
                    Exam = "Yes";
                } else {
                    Exam = "No";
                }
            }
        });

        // Each branch sets the count box, which fires the count watcher below. The branch then
        // writes its own total text and recomputes the payable amount.
        rdbtngrpShared.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rdbtnSharedYes) {
                    Shared = "1";
                    // Setting "1" fires the watcher, which computes 1 × 27, writes "27" and sets
                    // shareTotal before the next line runs.
                    edtSharedCount.setText("1");
                    // Overwrites the watcher's "27" with "27.00", so the submitted
                    // total_accomodation reads "27.00" until the count is edited.
                    edtSharedTotal.setText("27.00");
                    shareTotal = 27;
                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal - discountPrice)));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal)));
                    }
                } else {
                    Shared = "0";
                    // Clearing the count fires the watcher's empty branch and afterTextChanged,
                    // which zero shareTotal and refresh the total before the lines below repeat
                    // that work.
                    edtSharedCount.setText("");
                    edtSharedTotal.setText("0.00");
                    shareTotal = 0;
                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal - discountPrice)));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal)));
                    }
                }
            }
        });

        // Same pattern as the shared group, but the unit price is 44.
        rdbtngrpPrivate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rdbtnPrivateYes) {
                    Private = "1";
                    edtPrivateCount.setText("1");
                    // Left as "44" without decimals, which matches the integer text the count
                    // watcher writes for a count of 1.
                    edtPrivateTotal.setText("44");
                    privateTotal = 44;
                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal - discountPrice)));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal)));
                    }
                } else {
                    Private = "0";
                    edtPrivateCount.setText("");
                    edtPrivateTotal.setText("0.00");
                    privateTotal = 0;
                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal - discountPrice)));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal)));
                    }
                }
            }
        });

        // Same pattern as the shared group, but the unit price is 4.95 and the amounts are
        // fractional.
        rdbtngrpMeal.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rdbtnMealYes) {
                    Meal = "1";
                    edtMealCount.setText("1");
                    edtMealTotal.setText("4.95");
                    mealTotal = 4.95;
                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal - discountPrice)));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal)));
                    }
                } else {
                    Meal = "0";
                    edtMealCount.setText("");
                    edtMealTotal.setText("0.00");
                    mealTotal = 0;
                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal - discountPrice)));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal)));
                    }
                }
            }
        });

        // Keeps shareTotal at count × 27 while the user edits the count. It is also fired by the
        // radio handler's setText calls.
        edtSharedCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edtSharedCount.getText().toString().trim().length() != 0) {
                    // The count must parse as an int; a count of 3 gives 81, shown as "81" with no
                    // decimals.
                    int t = Integer.parseInt(edtSharedCount.getText().toString().trim()) * 27;
                    edtSharedTotal.setText("" + t);
                    shareTotal = t;

                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal - discountPrice)));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal)));
                    }
                } else {
                    // This branch zeroes the part but does not rewrite the payable total;
                    // afterTextChanged does that for the empty case.
                    shareTotal = 0;
                    edtSharedTotal.setText("0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refreshes the payable total only when the box is empty, which completes the
                // reset begun in onTextChanged.
                if (edtSharedCount.getText().toString().trim().length() == 0) {
                    shareTotal = 0;

                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal - discountPrice)));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal)));
                    }
                }
            }
        });

        // Keeps privateTotal at count × 44, with the same two-step handling of an empty box as the
        // shared watcher.
        edtPrivateCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edtPrivateCount.getText().toString().trim().length() != 0) {
                    // A count of 2 gives 88, written as the integer text "88".
                    int t = Integer.parseInt(edtPrivateCount.getText().toString().trim()) * 44;
                    edtPrivateTotal.setText("" + t);
                    privateTotal = t;

                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal - discountPrice)));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal)));
                    }
                } else {
                    privateTotal = 0;
                    edtPrivateTotal.setText("0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtPrivateCount.getText().toString().trim().length() == 0) {
                    privateTotal = 0;

                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal - discountPrice)));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal)));
                    }
                }
            }
        });

        // Keeps mealTotal at count × 4.95. Unlike the other two watchers it stores a double and
        // writes two decimals.
        edtMealCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edtMealCount.getText().toString().trim().length() != 0) {
                    double t = Integer.parseInt(edtMealCount.getText().toString().trim()) * 4.95;
                    // Formatting with %.2f hides double rounding in the display; for example, 3 ×
                    // 4.95 shows as "14.85".
                    edtMealTotal.setText(String.format(Locale.US, "%.2f", t));
                    mealTotal = t;

                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal - discountPrice)));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal)));
                    }
                } else {
                    // As in the other watchers, the payable total for an emptied box is refreshed
                    // in afterTextChanged, not here.
                    mealTotal = 0;
                    edtMealTotal.setText("0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtMealCount.getText().toString().trim().length() == 0) {
                    mealTotal = 0;

                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal - discountPrice)));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal)));
                    }
                }
            }
        });

        // Stores the picked date in myCalendar and then shows it. DatePicker and Calendar both
        // number months from 0, so the month can be copied without adjustment.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateLabel();
            }

        };

        // Opens the picker on the date held in myCalendar, which is the current date until the
        // user picks one.
        txtCalendar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(PersonCoursesActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Submitting only validates the form; a valid form goes on to payment, and the booking
        // itself is sent after payment succeeds.
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkValidation();
            }
        });

        txtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is looked up only when the box has text and a real course is selected;
                // otherwise the tap does nothing and shows no message.
                if (edtCode.getText().toString().trim().length() != 0 && !courseId.equals("Select Courses") && !courseId.equals("0")) {
                    if (Constants.isInternetAvailable(PersonCoursesActivity.this))
                        callCompanycodeAPI();
                    else
                        Toast.makeText(PersonCoursesActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Writes the chosen date into the calendar text view, which is also the value posted as
     * exam_date.
     */
    private void updateLabel() {

        // Uppercase MM is the month in SimpleDateFormat. The output, such as "03-05-" followed by
        // the year for month index 2 and day 5, never equals the lowercase placeholder, so any
        // picked date passes validation.
        String myFormat = "MM-dd-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        txtCalendar.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Checks the fields in a fixed order and shows only the first failure; payment starts only
     * when every check passes and a connection is available.
     */
    public void checkValidation() {
        if (edtFirstName.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "Please Enter First Name", Toast.LENGTH_SHORT).show();
        } else if (edtPhoneNumber.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "Please Enter Phone Number", Toast.LENGTH_SHORT).show();
        } else if (edtEmail.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "Please Enter Email Address", Toast.LENGTH_SHORT).show();
        } else if (!isEmailValid(edtEmail.getText().toString().trim())) {
            Toast.makeText(this, "Please Enter Proper Email Address", Toast.LENGTH_SHORT).show();
        } else if (courseId.trim().equals("0")) {
            Toast.makeText(this, "Please Select Course", Toast.LENGTH_SHORT).show();
        } else if (UpcomingExam.trim().length() == 0) {
            Toast.makeText(this, "Please Select Upcoming Exam", Toast.LENGTH_SHORT).show();
        } else if (UpcomingExam.trim().equals("Yes") && txtCalendar.getText().toString().trim().equals("mm-dd-yyyy")) {
            Toast.makeText(this, "Please Select Date for Upcoming Exam", Toast.LENGTH_SHORT).show();
        } else if (Exam.trim().length() == 0) {
            Toast.makeText(this, "Please Select Plab Exam", Toast.LENGTH_SHORT).show();
        } else if (!checkbox.isChecked()) {
            Toast.makeText(this, "Please Check Terms of Use", Toast.LENGTH_SHORT).show();
        } else {
            // The amount comes from the displayed total. For example, "Total Payable £232.00"
            // gives 232.00, times 100 is 23200.0, and that value is passed to initPaymentFlow,
            // which reports back through this activity's listener.
            if (Constants.isInternetAvailable(PersonCoursesActivity.this)) {
                String userName = PrefUtils.getStringPref("user_name", getApplicationContext());
                // Fixed labels passed to the payment flow together with the stored user name.
                ArrayList<String> tags = new ArrayList<>();
                tags.add("Android");
                tags.add("OET Nurse");
                tags.add("Book in Person Course");
                // Amount is passed in minor units (pence)
                VivaWalletPayment.initPaymentFlow(getSupportFragmentManager(), Double.parseDouble(txtTotalPayable.getText().toString().substring(15)) * 100, userName, tags, dialog, this);
            } else {
                Toast.makeText(PersonCoursesActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Downloads the courses and fills bookList, categories and priceList in aligned order, then
     * attaches them to the spinner.
     */
    void callCourseAPI() {
        HashMap<String, String> mParam = new HashMap<String, String>();
        mParam.put("user_id", PrefUtils.getStringPref(Constants.userIdKey, this));

        new JSONHelper(this, "https://www.coursebooking.example/webservice/get_in_person_courses", mParam, new OnAsyncLoader() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onResult(String result) throws JSONException {
                try {

                    JSONObject mJsonRes = new JSONObject(result);
                    // A response without "result" and "status", or with a false status, leaves the
                    // lists untouched.
                    if (mJsonRes.has("result") && mJsonRes.has("status")
                            && mJsonRes.getBoolean("status")) {
                        if (mJsonRes.has("result")) {
                            JSONArray mJsonArray = mJsonRes.getJSONArray("result");
                            // Only bookList is replaced here; categories and priceList are
                            // appended to.
                            bookList = new ArrayList<>();
                            // These placeholder entries take index 0, which is why bookList
                            // entries sit one position higher in the spinner.
                            categories.add("Select Courses");
                            priceList.add("0.00");
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject mObject = mJsonArray.optJSONObject(i);
                                model = new PersonCourseModel();
                                if (mObject.has("id")) {
                                    model.setId(mObject.getString("id"));
                                }
                                if (mObject.has("course_name")) {
                                    model.setCourse_name(mObject.getString("course_name"));
                                }
                                if (mObject.has("start_date")) {
                                    model.setStart_date(mObject.getString("start_date"));
                                }
                                if (mObject.has("end_date")) {
                                    model.setEnd_date(mObject.getString("end_date"));
                                }
                                if (mObject.has("time")) {
                                    model.setTime(mObject.getString("time"));
                                }
                                if (mObject.has("price")) {
                                    model.setPrice(mObject.getString("price"));
                                }
                                // The centre location is read from the top level of the response,
                                // not from each course, so every model gets the same address and
                                // the label shows it.
                                if (mJsonRes.has("center_location")) {
                                    model.setCenterAddress(mJsonRes.getString("center_location"));
                                    address.setText(model.getCenterAddress());
                                }
                                bookList.add(model);

                                // Indexing bookList with i works because bookList was just
                                // replaced and each pass adds exactly one model. Commas are
                                // stripped so that Double.parseDouble in the spinner listener
                                // accepts prices like "1,250.00".
                                priceList.add("" + bookList.get(i).getPrice().replace(",", ""));
                                // Each spinner label is the course name followed by its start and
                                // end dates in parentheses.
                                categories.add(bookList.get(i).getCourse_name() + "(" + bookList.get(i).getStart_date() + " - " + bookList.get(i).getEnd_date() + ")");

                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This runs after the try/catch, so the adapter is set even when parsing failed;
                // the spinner then shows whatever categories holds.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(PersonCoursesActivity.this, android.R.layout.simple_spinner_item, categories);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);
            }
        });
    }

    /**
     * Sends the typed code and, on a true status, applies the discount to the current total.
     */
    void callCompanycodeAPI() {
        HashMap<String, String> mParam = new HashMap<String, String>();
        mParam.put("company_code", "" + edtCode.getText().toString().trim());

        new JSONHelper(this, "https://www.coursebooking.example/webservice/get_company_code", mParam, new OnAsyncLoader() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onResult(String result) throws JSONException {
                try {

                    JSONObject mJsonRes = new JSONObject(result);
                    if (mJsonRes.has("status")
                            && mJsonRes.getBoolean("status")) {
                        // Disables the code box and the apply button, so a code can be applied
                        // only once on this screen.
                        edtCode.setEnabled(false);
                        txtApply.setText("Applied");
                        txtApply.setClickable(false);
                        isCompanycode = true;
                        // Calling toString first lets this accept company_price whether the JSON
                        // holds it as a number or as a string.
                        Company_price = Double.parseDouble(mJsonRes.get("company_price").toString());
                        Company_type = mJsonRes.get("company_type").toString();
                        Log.v("XXX", "cp " + Company_price);
                        // Flat amount: with parts summing to 227 and a value of 20, the total
                        // shows 207.00.
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal - Company_price)));
                            Log.v("XXX", "dp " + discountPrice);
                        }
                        // Percentage: with parts summing to 227 and a value of 10, discountPrice
                        // is 22.70 and the total shows 204.30.
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable " + "\u00A3" + String.format(Locale.US, "%.2f", (courseTotal + shareTotal + privateTotal + mealTotal - discountPrice)));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the full booking, reading the form state and the displayed total. It is called only
     * from onPaymentSuccess, so the payment has already been taken when it runs.
     */
    void SubmitCourseAPI() {
        HashMap<String, String> mParam = new HashMap<String, String>();
        mParam.put("user_id", PrefUtils.getStringPref(Constants.userIdKey, this));
        mParam.put("in_person_courses_id", courseId);
        mParam.put("first_name", "" + edtFirstName.getText().toString().trim());
        mParam.put("last_name", "" + edtLastName.getText().toString().trim());
        mParam.put("phone", "" + edtPhoneNumber.getText().toString().trim());
        mParam.put("email", "" + edtEmail.getText().toString().trim());
        mParam.put("upcoming_exam", "" + UpcomingExam);
        // The exam date is sent only when the upcoming-exam answer is "Yes"; otherwise an empty
        // string is sent.
        if (UpcomingExam.equals("Yes")) {
            mParam.put("exam_date", "" + txtCalendar.getText().toString().trim());
        } else {
            mParam.put("exam_date", "");
        }
        mParam.put("exam_before", "" + Exam);
        mParam.put("accomodation", "" + Shared);
        // The quantity and total text for each extra is sent only when its flag is "1"; otherwise
        // both fields are sent as empty strings.
        if (Shared.equals("1")) {
            mParam.put("accomodation_qty", "" + edtSharedCount.getText().toString().trim());
            mParam.put("total_accomodation", "" + edtSharedTotal.getText().toString().trim());
        } else {
            mParam.put("accomodation_qty", "");
            mParam.put("total_accomodation", "");
        }
        mParam.put("private_accomodation", "" + Private);
        if (Private.equals("1")) {
            mParam.put("private_accomodation_qty", "" + edtPrivateCount.getText().toString().trim());
            mParam.put("total_private_accomodation", "" + edtPrivateTotal.getText().toString().trim());
        } else {
            mParam.put("private_accomodation_qty", "");
            mParam.put("total_private_accomodation", "");
        }
        mParam.put("meals", "" + Meal);
        if (Meal.equals("1")) {
            mParam.put("meals_qty", "" + edtMealCount.getText().toString().trim());
            mParam.put("total_meals", "" + edtMealTotal.getText().toString().trim());
        } else {
            mParam.put("meals_qty", "");
            mParam.put("total_meals", "");
        }
        // This is the course fee alone; the extras and discount appear only in their own fields
        // and in final_total.
        mParam.put("price", "" + courseTotal);
        // Company fields are sent whenever the code box has text.
        if (edtCode.getText().toString().trim().length() != 0) {
            mParam.put("company_code", "" + edtCode.getText().toString().trim());
            mParam.put("company_price", "" + Company_price);
            mParam.put("company_type", "" + Company_type);
        } else {
            mParam.put("company_code", "");
            mParam.put("company_price", "");
            mParam.put("company_type", "");
        }
        // Uses the same 15-character offset as the payment amount, so the submitted total matches
        // the amount charged.
        mParam.put("final_total", "" + txtTotalPayable.getText().toString().substring(15));

        new JSONHelper(this, "https://www.coursebooking.example/webservice/submit_in_person_course", mParam, new OnAsyncLoader() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onResult(String result) throws JSONException {
                try {

                    JSONObject mJsonRes = new JSONObject(result);
                    // A true status supplies the order id that CoursePaymentAPI needs next.
                    if (mJsonRes.has("status")
                            && mJsonRes.getBoolean("status")) {
                        Log.v("XX", "order_id: " + mJsonRes.getString("order_id"));
                        order_id = "" + mJsonRes.getString("order_id");
                        if (Constants.isInternetAvailable(PersonCoursesActivity.this)) {
                            CoursePaymentAPI();
                        } else {
                            Toast.makeText(PersonCoursesActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // The wording says the payment went through because this callback only
                        // runs after onPaymentSuccess.
                        Toast.makeText(PersonCoursesActivity.this, "Payment received, but the booking could not be completed. Please contact us.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PersonCoursesActivity.this, "Payment received, but the booking could not be completed. Please contact us.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The final step of the chain. It sends the order id from SubmitCourseAPI and closes the
     * screen when the server reports success.
     */
    void CoursePaymentAPI() {
        HashMap<String, String> mParam = new HashMap<String, String>();
        mParam.put("user_id", PrefUtils.getStringPref(Constants.userIdKey, this));
        mParam.put("order_id", order_id);

        new JSONHelper(this, "https://www.coursebooking.example/webservice/in_person_course_payment", mParam, new OnAsyncLoader() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onResult(String result) throws JSONException {
                try {

                    JSONObject mJsonRes = new JSONObject(result);
                    // On success it shows the server's message and finishes. A false status shows
                    // nothing and leaves the screen open.
                    if (mJsonRes.has("status")
                            && mJsonRes.getBoolean("status")) {
                        Toast.makeText(PersonCoursesActivity.this, "" + mJsonRes.getString("message"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PersonCoursesActivity.this, "Payment received, but the booking could not be completed. Please contact us.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Called by the payment library once payment succeeds; it starts the booking submission, which
     * then calls CoursePaymentAPI.
     */
    @Override
    public void onPaymentSuccess() {
        Log.e("payment success", "success");
        if (Constants.isInternetAvailable(PersonCoursesActivity.this))
            SubmitCourseAPI();
        else
            Toast.makeText(PersonCoursesActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
    }

    /**
     * Matches the whole trimmed address against a fixed pattern and returns true only on a full
     * match.
     */
    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
}
