/*
 * Lets a user book a paid personal-plan appointment: it fetches the plan's tutor image,
 * description and fee, lets the user pick a future date and time, takes payment, then records the
 * booking and confirms the payment with the server. Control runs from the submit button to
 * VivaWalletPayment, whose onPaymentSuccess callback starts callSubmitAPI. A successful submit
 * stores orderId and chains into callPaymentAPI, whose success closes the screen. The amount,
 * selectedDate, selectedTime and orderId fields carry state between these steps, so each request
 * reads values set by an earlier one.
 */
package com.talvevex.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.example.vivawalletsample.OnPaymentCompletedListener;
import com.example.vivawalletsample.VivaWalletPayment;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.talvevex.R;
import com.talvevex.utils.Constants;
import com.talvevex.utils.JSONHelper;
import com.talvevex.utils.OnAsyncLoader;
import com.talvevex.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPlanActivity extends AppCompatActivity implements OnPaymentCompletedListener {

    Toolbar toolBar;
    ImageView imgTutor;
    TextView txtDesc, txtAmt,txtDateTime,txtSubmit;
    EditText edtDesc;
    /**
     * amount holds the fee text from the plan response and stays empty until that load succeeds;
     * submit refuses to pay while it is empty, and the same string is posted later with the
     * booking. selectedDate and selectedTime are written only by the time picker callback.
     */
    String amount="", selectedDate="", selectedTime="";
    CircularFillableLoaders progressView;
    /**
     * Configured here but only handed to the payment flow; nothing in this class shows or
     * dismisses it.
     */
    ProgressDialog dialog;
    /**
     * Set from the submit response and read by callPaymentAPI, so the payment confirmation always
     * follows a successful submit.
     */
    String orderId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_plan);
        Initialization();
    }

    public void Initialization() {
        toolBar = findViewById(R.id.toolBar);
        imgTutor =  findViewById(R.id.imgTutor);
        txtDesc =  findViewById(R.id.txtDescription);
        txtAmt =  findViewById(R.id.txtAmount);
        edtDesc =  findViewById(R.id.edtDesc);
        txtDateTime = findViewById(R.id.txtDateTime);
        txtSubmit = findViewById(R.id.txtSubmit);
        progressView = findViewById(R.id.progressView);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        dialog = new ProgressDialog(PersonalPlanActivity.this);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        // Without a connection the screen closes at once; finish only schedules the activity's
        // teardown, so the toast built after it still appears.
        if (Constants.isInternetAvailable(PersonalPlanActivity.this)){
            callGetPersonalPlanAPI();
        }else {
            finish();
            Toast.makeText(PersonalPlanActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }

        txtDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The calendar is shared by both picker callbacks: it seeds the pickers with the
                // current date and time and then receives the chosen values.
                final Calendar myCalendar = Calendar.getInstance();
                DatePickerDialog mDatePicker = new DatePickerDialog(PersonalPlanActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datepicker, final int selectedyear, final int selectedmonth, final int selectedday) {
                        // The time picker opens only after a date is chosen and uses the 12-hour
                        // clock (last argument false), matching the hh:mm a format below.
                        TimePickerDialog timePickerDialog = new TimePickerDialog(PersonalPlanActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // selectedmonth is zero-based like Calendar.MONTH, so it goes in
                                // unchanged; for day 5, month index 2 and 14:30 the formats below
                                // give "05-03-" plus the year and, in an English locale, "02:30
                                // PM".
                                myCalendar.set(selectedyear, selectedmonth, selectedday, hourOfDay, minute);

                                selectedDate = new SimpleDateFormat("dd-MM-yyyy").format(myCalendar.getTime());
                                selectedTime = new SimpleDateFormat("hh:mm a").format(myCalendar.getTime());
                                Log.e("selected date is: ",selectedDate);
                                Log.e("selected time is: ",selectedTime);

                                txtDateTime.setText(selectedDate +" "+selectedTime);
                            }
                        }, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), false);

                        timePickerDialog.show();
                    }

                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                // Blocks days before today in the date picker.
                mDatePicker.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
                mDatePicker.show();
            }
        });

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label's text, which only onTimeSet writes here, serves as the check that a
                // slot was picked.
                if (!txtDateTime.getText().toString().isEmpty()){
                    // An empty amount means the plan fetch has not succeeded, and parsing it would
                    // throw.
                    if (amount.isEmpty()) {
                        Toast.makeText(PersonalPlanActivity.this, "Fee not loaded", Toast.LENGTH_LONG).show();
                    } else if (Constants.isInternetAvailable(PersonalPlanActivity.this)) {
                        // The stored user name and these tags go to the payment flow with the fee;
                        // a fee of "25.50" is passed as 2550.0.
                        String name = PrefUtils.getStringPref("user_name", getApplicationContext());
                        ArrayList<String> tags = new ArrayList<>();
                        tags.add("Android");
                        tags.add("OET Nurse");
                        tags.add("PErsonal Plan");

                        // The payment flow takes the amount in minor currency units
                        VivaWalletPayment.initPaymentFlow(getSupportFragmentManager(), Double.parseDouble(amount) * 100 , name, tags,dialog,PersonalPlanActivity.this);
                    }else {
                        Toast.makeText(PersonalPlanActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(PersonalPlanActivity.this, "Please select date and time", Toast.LENGTH_LONG).show();
                }

            }
        });
    }


    /**
     * Posts an empty parameter map; on a true status it fills the tutor image, description and fee
     * label and sets amount. A false or missing status leaves amount empty, so submit keeps
     * showing "Fee not loaded".
     */
    void callGetPersonalPlanAPI() {
        HashMap<String, String> map = new HashMap<String, String>();


        new JSONHelper(this, "https://www.api-service.example/webservice/get_personal_plan_appointment", map, new OnAsyncLoader() {
            @Override
            public void onResult(String s) throws JSONException {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("status")) {
                        if (jsonObject.getBoolean("status")) {

                            // The placeholder shows until the tutor image loads.
                            Glide.with(getApplicationContext())
                                    .load(jsonObject.getString("tutor_image"))
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_user)
                                    .into(imgTutor);


                            txtDesc.setText(jsonObject.getString("description"));

                            amount = jsonObject.getString("amount");
                            txtAmt.setText("Fee: £ "+ amount);


                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PersonalPlanActivity.this, "Could not load the personal plan", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onStart() {
                // The loader is shown when the helper reports start and hidden on stop; the same
                // pair appears in each request below.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs only after payment succeeds. Sends the user id, the chosen date and time strings, the
     * typed description and the fee. A true status stores order_id and proceeds to callPaymentAPI;
     * a false status or unparsable body shows the contact-us message, and a body without status
     * shows nothing.
     */
    void callSubmitAPI() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", PrefUtils.getStringPref(Constants.userIdKey, this));
        map.put("appo_date", selectedDate);
        map.put("appo_time", selectedTime);
        map.put("description", edtDesc.getText().toString());
        map.put("amount", amount);


        new JSONHelper(this, "https://www.api-service.example/webservice/submit_personal_plan_appointment", map, new OnAsyncLoader() {
            @Override
            public void onResult(String s) throws JSONException {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("status")) {
                        if (jsonObject.getBoolean("status")) {

                            Log.v("XX","order_id: " +jsonObject.getString("order_id"));

                            orderId = ""+jsonObject.getString("order_id");

                            // Connectivity is checked again because the payment confirmation is a
                            // separate request.
                            if (Constants.isInternetAvailable(PersonalPlanActivity.this)) {
                                callPaymentAPI();
                            } else {
                                Toast.makeText(PersonalPlanActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(PersonalPlanActivity.this, "Payment received, but the booking could not be completed. Please contact us.", Toast.LENGTH_LONG).show();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PersonalPlanActivity.this, "Payment received, but the booking could not be completed. Please contact us.", Toast.LENGTH_LONG).show();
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
     * Confirms payment for orderId. Only a true status shows the server's message and closes the
     * screen; a false or missing status leaves the user on this screen with no message.
     */
    void callPaymentAPI() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", PrefUtils.getStringPref(Constants.userIdKey, this));
        map.put("order_id", orderId);

        new JSONHelper(this, "https://www.api-service.example/webservice/personal_plan_appointment_payment", map, new OnAsyncLoader() {
            @Override
            public void onResult(String s) throws JSONException {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("status")) {
                        if (jsonObject.getBoolean("status")) {
                            Toast.makeText(PersonalPlanActivity.this, ""+jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PersonalPlanActivity.this, "Payment received, but the booking could not be completed. Please contact us.", Toast.LENGTH_LONG).show();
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
     * Called by the payment flow once it succeeds; the booking is submitted only now, so no
     * booking request is sent for an unpaid slot.
     */
    @Override
    public void onPaymentSuccess() {
        Log.e("payment success", "success");

        if (Constants.isInternetAvailable(PersonalPlanActivity.this)) {
            callSubmitAPI();
        } else {
            Toast.makeText(PersonalPlanActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }

    }
}
