/*
 * Runs a course seat registration: it shows the course and registration fees from the launching
 * intent, lets the user apply a company discount code, and validates the form. After validation it
 * starts a card payment whose amount is parsed back out of the on-screen total label. Once payment
 * succeeds, it submits the booking, which returns an order id, and then reports the payment for
 * that order. The activity closes with RESULT_OK when that last call reports success. The total
 * label text, Total, Company_price, Company_type and order_id are shared between these steps, so
 * their order matters.
 */
package com.talvevex.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity implements OnPaymentCompletedListener {

	Toolbar toolBar;

	ProgressDialog dialog;
	CircularFillableLoaders progressView;

	EditText edtFirstName, edtLastName, edtEmail, edtPhoneNumber, edtCode;

	RadioGroup rdbtngrpOccupation, rdbtngrpExam;

	RadioButton rdbtndoctor, rdbtnnurse, rdbtnexamYes, rdbtnexamNo;

	TextView txtCalendar, txtApply, txtCourseFee, txtRegistrationFee, txtTotal, txtSubmit;

	CheckBox checkbox;

	/**
	 * Occupation and Exam start at the first radio option of each group, so they hold a value
	 * before the user touches either group; Company_type stays empty until a code is accepted.
	 */
	String Occupation = "Doctor", Exam = "Yes", Company_type = "";

	/**
	 * Total is the undiscounted course price plus registration fee. After a fixed-amount code,
	 * discountPrice holds the reduced total; after a percentage code, it holds the amount taken
	 * off.
	 */
	Double Company_price = 0.0, discountPrice = 0.0, Total = 0.0;

	/**
	 * order_id is filled by the booking response and must be set before CoursePaymentAPI runs.
	 */
	String order_id = "", courseId = "", sheetId = "", fee = "", price = "";


	/**
	 * Starts at the current date and keeps the last picked date, so the picker reopens on it.
	 */
	final Calendar myCalendar = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		Initialization();
	}

	public void Initialization() {
		toolBar = findViewById(R.id.toolbar_top);
		setSupportActionBar(toolBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		progressView = findViewById(R.id.progressView);

		edtFirstName = findViewById(R.id.edtFirstName);
		edtLastName = findViewById(R.id.edtLastName);
		edtEmail = findViewById(R.id.edtEmail);
		edtPhoneNumber = findViewById(R.id.edtPhoneNumber);
		edtCode = findViewById(R.id.edtCode);

		rdbtngrpOccupation = findViewById(R.id.rdbtngrpOccupation);
		rdbtngrpExam = findViewById(R.id.rdbtngrpExam);

		rdbtndoctor = findViewById(R.id.rdbtndoctor);
		rdbtnnurse = findViewById(R.id.rdbtnnurse);
		rdbtnexamYes = findViewById(R.id.rdbtnexamYes);
		rdbtnexamNo = findViewById(R.id.rdbtnexamNo);

		txtCalendar = findViewById(R.id.txtCalendar);
		txtApply = findViewById(R.id.txtApply);
		txtCourseFee = findViewById(R.id.txtCourseFee);
		txtRegistrationFee = findViewById(R.id.txtRegistrationFee);
		txtTotal = findViewById(R.id.txtTotal);
		txtSubmit = findViewById(R.id.txtSubmit);
		checkbox = findViewById(R.id.checkbox);

		// The price and fee extras must both hold numeric strings, because Double.parseDouble
		// throws on null or on non-numeric text.
		if (getIntent() != null) {
			courseId = getIntent().getStringExtra("online_courses_id");
			sheetId = getIntent().getStringExtra("table_sheet_id");
			fee = getIntent().getStringExtra("fee");
			price = getIntent().getStringExtra("price");
			txtCourseFee.setText("Course fee: \u00A3" + price);
			txtRegistrationFee.setText("Registration fee (includes all materials): \u00A3" + fee);
			Total = Double.parseDouble(price) + Double.parseDouble(fee);
			// The label text doubles as data: later code strips its 29-character prefix to read
			// the amount back, so the prefix wording must stay exactly this long.
			txtTotal.setText("Course fee (all inclusive): \u00A3" + String.format(Locale.US, "%.2f", Total));
		}

		// Writes the picked day into myCalendar and then refreshes the label, which is later sent
		// as the exam date.
		final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
			                      int dayOfMonth) {
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateLabel();
			}

		};

		txtCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(RegistrationActivity.this, date, myCalendar
						.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		rdbtngrpOccupation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the doctor button, including -1 when the group is
				// cleared, counts as Nurse; the exam group below works the same way.
				if (checkedId == R.id.rdbtndoctor) {
					Occupation = "Doctor";
				} else {
					Occupation = "Nurse";
				}

			}
		});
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
		txtApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank code does nothing, with no message and no request.
				if (edtCode.getText().toString().trim().length() != 0) {
					if (Constants.isInternetAvailable(RegistrationActivity.this))
						callCompanycodeAPI();
					else
						Toast.makeText(RegistrationActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
				}

			}
		});
		txtSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				checkValidation();
			}
		});



	}

	/**
	 * Formats the chosen date as day-month-year, for example 5 March 2025 becomes 05-03-2025.
	 */
	private void updateLabel() {
		String myFormat = "dd-MM-yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

		txtCalendar.setText(sdf.format(myCalendar.getTime()));
	}

	/**
	 * Checks fields in a fixed order and shows only the first failure. When everything passes and
	 * the device is online, it opens the payment flow; the booking itself is sent later from
	 * onPaymentSuccess.
	 */
	public void checkValidation() {
		if (edtFirstName.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "Please Enter First Name", Toast.LENGTH_SHORT).show();
		} else if (edtLastName.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "Please Enter Last Name", Toast.LENGTH_SHORT).show();
		} else if (edtEmail.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "Please Enter Email Address", Toast.LENGTH_SHORT).show();
		} else if (!isEmailValid(edtEmail.getText().toString().trim())) {
			Toast.makeText(this, "Please Enter Proper Email Address", Toast.LENGTH_SHORT).show();
		} else if (edtPhoneNumber.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "Please Enter Phone Number", Toast.LENGTH_SHORT).show();
		} else if (Occupation.trim().length() == 0) {
			Toast.makeText(this, "Please Select Occupation", Toast.LENGTH_SHORT).show();
		} else if (Exam.trim().length() == 0) {
			Toast.makeText(this, "Please Select OET Exam", Toast.LENGTH_SHORT).show();
		} else if (!checkbox.isChecked()) {
			Toast.makeText(this, "Please Check Terms of Use", Toast.LENGTH_SHORT).show();
		} else {

			if (Constants.isInternetAvailable(RegistrationActivity.this)){

				// The payer email comes from the stored login name, not from the email typed on
				// this form.
				String email = PrefUtils.getStringPref("username", getApplicationContext());

				ArrayList<String> tags = new ArrayList<>();
				tags.add("Android");tags.add("OET Nurse");tags.add("Register Seat ");


				// amount is read from the total label after its fixed-length prefix, in minor units
				VivaWalletPayment.initPaymentFlow(getSupportFragmentManager(),
						Double.parseDouble(txtTotal.getText().toString().substring(29))*100,
						email,
						tags,dialog,this);

			}
			else
				Toast.makeText(RegistrationActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();

		}

	}



	/**
	 * Sends the typed code to the server. On a true status it locks the code field and the Apply
	 * button, so only one code can be applied, and it rewrites the total label with the discounted
	 * amount.
	 */
	void callCompanycodeAPI() {
		HashMap<String, String> params = new HashMap<>();
		params.put("company_code", "" + edtCode.getText().toString().trim());


		new JSONHelper(this, "https://www.course-portal.example/webservice/get_company_code", params, new OnAsyncLoader() {
			@Override
			public void onResult(String result) throws JSONException {

				try {
					JSONObject obj = new JSONObject(result);
					// A response without a status key is ignored silently, and a false status
					// leaves the form unchanged.
					if (!obj.has("status"))
						return;
					if (obj.getBoolean("status")) {

						edtCode.setEnabled(false);
						txtApply.setText("Applied");
						txtApply.setClickable(false);
						Company_price = Double.parseDouble(obj.get("company_price").toString());
						Company_type = obj.get("company_type").toString();

						Log.v("XXX","cp " +  Company_price);

						// Type "1" is a fixed amount: with Total 150 and company_price 20 the
						// label shows 130.00.
						if (Company_type.equals("1")) {
							discountPrice = Total - Company_price;
							txtTotal.setText("Course fee (all inclusive): \u00A3" + String.format(Locale.US, "%.2f", Total - Company_price));

							Log.v("XXX","dp " +  discountPrice);
						}
						// Type "0" is a percentage: with Total 150 and company_price 10 the
						// discount is 15, so the label shows 135.00. Any other type leaves the
						// label unchanged.
						if (Company_type.equals("0")) {
							discountPrice = ((Total * Company_price) / 100);

							txtTotal.setText("Course fee (all inclusive): \u00A3" + String.format(Locale.US, "%.2f", Total - discountPrice));

						}
					}


				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RegistrationActivity.this, "Could not check the company code", Toast.LENGTH_LONG).show();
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
	 * Builds the booking request from the form, the intent ids and the discount state, then posts
	 * it. On success it stores the order id and chains into CoursePaymentAPI.
	 */
	void SubmitCourseAPI() {
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", PrefUtils.getStringPref(Constants.userIdKey, this));
		params.put("online_courses_id",  courseId);
		params.put("table_sheet_id",  sheetId);
		params.put("first_name",  ""+edtFirstName.getText().toString().trim());
		params.put("last_name",  ""+edtLastName.getText().toString().trim());
		params.put("email",  ""+edtEmail.getText().toString().trim());
		params.put("phone",  ""+edtPhoneNumber.getText().toString().trim());
		params.put("occupation",  ""+Occupation);
		params.put("oet_exam_before",  ""+Exam);
		params.put("oet_exam_date",  ""+txtCalendar.getText().toString().trim());
		params.put("course_type",  "Online Group");
		// Company price and type are sent only when the code field is non-empty; if a code was
		// typed but never applied, they go out as 0.0 and an empty string.
		if (edtCode.getText().toString().trim().length() != 0) {

			params.put("company_code",  ""+edtCode.getText().toString().trim());

			params.put("company_price",  ""+Company_price);
			params.put("company_type",  ""+Company_type);
		} else {

			params.put("company_code",  "");

			params.put("company_price",  "");
			params.put("company_type",  "");
		}

		// Strips the 13-character "Course fee: £" prefix, so the price is sent as shown, for
		// example "120".
		params.put("price", ""+ txtCourseFee.getText().toString().substring(13));
		// Strips the 29-character total prefix, sending the possibly discounted total, for example
		// "135.00".
		params.put("final_total",  ""+txtTotal.getText().toString().substring(29));
		new JSONHelper(this, "https://www.course-portal.example/webservice/submit_online_course", params, new OnAsyncLoader() {
			@Override
			public void onResult(String result) throws JSONException {

				try {
					JSONObject obj = new JSONObject(result);
					if (!obj.has("status"))
						return;
					if (obj.getBoolean("status")) {

						Log.v("XX", "order_id: " + obj.getString("order_id"));
						order_id = "" + obj.getString("order_id");

						if (Constants.isInternetAvailable(RegistrationActivity.this))
							CoursePaymentAPI();
						else
							Toast.makeText(RegistrationActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();

					} else {
						// The payment has already been taken by this point, so a rejected booking
						// is reported to the user as a paid but incomplete booking.
						Toast.makeText(RegistrationActivity.this, "Payment received, but the booking could not be completed. Please contact us.", Toast.LENGTH_LONG).show();
					}


				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RegistrationActivity.this, "Payment received, but the booking could not be completed. Please contact us.", Toast.LENGTH_LONG).show();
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
	 * Final step of the chain: reports payment for the stored order_id and, on a true status,
	 * shows the server message and closes with RESULT_OK. A false status leaves the screen open
	 * with no message.
	 */
	void CoursePaymentAPI() {
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", PrefUtils.getStringPref(Constants.userIdKey, this));
		params.put("order_id", order_id);

		new JSONHelper(this, "https://www.course-portal.example/webservice/online_course_payment", params, new OnAsyncLoader() {
			@Override
			public void onResult(String result) throws JSONException {

				try {
					JSONObject obj = new JSONObject(result);
					if (!obj.has("status"))
						return;
					if (obj.getBoolean("status")) {
						Toast.makeText(RegistrationActivity.this, "" + obj.getString("message"), Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
					}


				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RegistrationActivity.this, "Payment received, but the booking could not be completed. Please contact us.", Toast.LENGTH_LONG).show();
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
	 * Called by the payment flow after a successful charge; this is the only path that reaches
	 * SubmitCourseAPI.
	 */
	@Override
	public void onPaymentSuccess() {
		Log.e("payment success","success");

		if (Constants.isInternetAvailable(RegistrationActivity.this))
			SubmitCourseAPI();
		else
			Toast.makeText(RegistrationActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
	}

	public static boolean isEmailValid(String email) {

		String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
				+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

}
