/*
 * Covers booking an online course seat from the champion screen through the course list, the seat
 * sheet and the registration form, plus the form's checks, company codes and failure messages.
 * Each test starts the web service stub. The first test walks the whole flow, the second builds
 * RegistrationActivity directly, and the third points webservice.url at a local HttpServer.
 * Checkout outside a PaidPaymentApi block fails and inside it completes, while the helpers wait on
 * view holders or progress views because loads finish asynchronously.
 */
package com.talvevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.talvevex.R;
import com.talvevex.testing.PaidPaymentApi;
import com.talvevex.testing.Screens;
import com.talvevex.testing.WebServiceStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/** Online course seat booking, champion -> course list -> seats -> registration. */
@RunWith(RobolectricTestRunner.class)
public class OnlineCourseBookingTest {

    @Before
    public void setUp() {
        WebServiceStub.start();
    }

    @Test
    public void bookAFreeSeatAndSeeItTaken() throws Exception {
        Screens.newUser(RuntimeEnvironment.getApplication());
        ChampionActivity champion = Robolectric.buildActivity(ChampionActivity.class).setup().get();
        champion.findViewById(R.id.cardOnlineCourse).performClick();
        CourseListActivity list = Robolectric.buildActivity(CourseListActivity.class, Screens.nextStarted(champion)).setup().get();
        // The course title appearing shows that the list has loaded.
        Screens.awaitText(list, "OET Medicine Online Group");
        clickItem(list, 1);
        CourseSheetActivity sheet = Robolectric.buildActivity(CourseSheetActivity.class, Screens.nextStarted(list)).setup().get();
        Screens.awaitText(sheet, "Tutor: David Miller");

        sheet.findViewById(R.id.cardTutor).performClick();
        Dialog tutor = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(tutor.getWindow().getDecorView()).contains("David is a GP who coaches doctors for the writing and speaking parts."));
        tutor.findViewById(R.id.imgClose).performClick();
        assertFalse(tutor.isShowing());

        clickItem(sheet, 2); // Maria Lopez's seat: taken
        assertNull(Screens.nextStarted(sheet));
        clickItem(sheet, 0);
        // The seat is booked through startActivityForResult, so the intent is taken from the
        // for-result queue and kept to send the result back later.
        ShadowActivity.IntentForResult booking = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals("201", booking.intent.getStringExtra("table_sheet_id"));
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, booking.intent).setup().get();
        assertTrue(Screens.shows(registration, "Course fee (all inclusive): £279.00"));
        // A random last name means the final check can only match the booking made in this run.
        String lastName = UUID.randomUUID().toString().substring(0, 8);
        fillForm(registration, "Ada", lastName, "ada@example.com");

        registration.findViewById(R.id.txtSubmit).performClick();
        Screens.payAtCheckout(registration);
        Screens.await(() -> "Payment not completed".equals(ShadowToast.getTextOfLatestToast()));
        // A failed payment leaves the form open so the user can try again.
        assertFalse(registration.isFinishing());

        try (PaidPaymentApi api = new PaidPaymentApi()) {
            registration.findViewById(R.id.txtSubmit).performClick();
            Screens.payAtCheckout(registration);
            Screens.await(registration::isFinishing);
            // 27900.0 is the £279.00 fee in pence.
            assertEquals(Collections.singletonList(27900.0), api.amounts);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment received for order"));
        // Robolectric does not hand the result back to the sheet by itself, so it is delivered
        // here; the sheet then shows the new booker's name.
        shadowOf(sheet).receiveResult(booking.intent, Activity.RESULT_OK, null);
        Screens.awaitText(sheet, "Ada " + lastName);
    }

    @Test
    public void registrationChecksTheFormAndAppliesEachCompanyCodeKind() {
        RegistrationActivity registration = registration();
        // An empty form stops at the first check, the first name.
        registration.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Please Enter First Name", ShadowToast.getTextOfLatestToast());
        // 'ada@example' fails the email check, which comes before the terms check, so the box is
        // cleared now to be reached next.
        fillForm(registration, "Ada", "Lovelace", "ada@example");
        ((CheckBox) registration.findViewById(R.id.checkbox)).setChecked(false);
        registration.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Please Enter Proper Email Address", ShadowToast.getTextOfLatestToast());
        ((EditText) registration.findViewById(R.id.edtEmail)).setText("ada@example.com");
        registration.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Please Check Terms of Use", ShadowToast.getTextOfLatestToast());

        // An unknown code leaves the total at 199.00 + 25.00 = £224.00, and the button still reads
        // Apply.
        applyCode(registration, "NOSUCH");
        assertTrue(Screens.shows(registration, "Course fee (all inclusive): £224.00"));
        assertTrue(Screens.shows(registration, "Apply"));
        applyCode(registration, "NHS50"); // kind 1: a fixed amount off
        // NHS50 takes a flat £50 off: 224.00 - 50.00 = 174.00.
        assertTrue(Screens.shows(registration, "Course fee (all inclusive): £174.00"));
        assertTrue(Screens.shows(registration, "Applied"));

        // A fresh form, so the second code is not applied on top of the first.
        RegistrationActivity other = registration();
        applyCode(other, "CARE10"); // kind 0: a percentage off
        // CARE10 takes 10% off the whole total, fee included: 224.00 × 0.9 = 201.60.
        assertTrue(Screens.shows(other, "Course fee (all inclusive): £201.60"));
    }

    @Test
    public void paidRegistrationUnderACommaLocaleTellsWhenTheSeatIsNotRecorded() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // the total is read back from its label
        try {
            // the booking's reply, then (the seat booked) the payment record's reply is not JSON
            for (String booked : new String[]{"", "{\"status\":true,\"order_id\":\"9\"}"}) {
                // Port 0 lets the system choose a free port for each round.
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", exchange -> {
                    // Only the booking endpoint gets this round's reply; every other request gets
                    // an empty body.
                    byte[] reply = (exchange.getRequestURI().getPath().endsWith("submit_online_course") ? booked : "").getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(200, reply.length);
                    exchange.getResponseBody().write(reply);
                    exchange.close();
                });
                server.start();
                System.setProperty("webservice.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/webservice/");
                try (PaidPaymentApi api = new PaidPaymentApi()) {
                    // Clears the previous round's toast so the wait below cannot pass on it.
                    ShadowToast.reset();
                    RegistrationActivity registration = registration();
                    fillForm(registration, "Ada", "Lovelace", "ada@example.com");
                    registration.findViewById(R.id.txtSubmit).performClick();
                    Screens.payAtCheckout(registration);
                    Screens.await(() -> "Payment received, but the booking could not be completed. Please contact us.".equals(ShadowToast.getTextOfLatestToast()));
                    // 22400.0 pence matches £224.00 even though the locale writes the decimal with
                    // a comma.
                    assertEquals(Collections.singletonList(22400.0), api.amounts);
                } finally {
                    server.stop(0);
                    // Points the app back at the stub, whose start() returns the base URL that
                    // webservice/ is appended to.
                    System.setProperty("webservice.url", WebServiceStub.start() + "webservice/");
                }
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Opens the form straight from an intent with seat 102, price 199.00 and fee 25.00, which
     * gives the £224.00 total the tests assert.
     */
    private static RegistrationActivity registration() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class)
                .putExtra("online_courses_id", "1").putExtra("fee", "25.00").putExtra("price", "199.00")
                .putExtra("table_sheet_id", "102");
        return Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
    }

    private static void applyCode(RegistrationActivity registration, String code) {
        ((EditText) registration.findViewById(R.id.edtCode)).setText(code);
        registration.findViewById(R.id.txtApply).performClick();
        View progress = registration.findViewById(R.id.progressView);
        // The code is checked asynchronously, and the progress view hiding marks that the reply
        // has been handled.
        Screens.await(() -> progress.getVisibility() == View.GONE);
    }

    private static void fillForm(RegistrationActivity registration, String first, String last, String email) {
        ((EditText) registration.findViewById(R.id.edtFirstName)).setText(first);
        ((EditText) registration.findViewById(R.id.edtLastName)).setText(last);
        ((EditText) registration.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) registration.findViewById(R.id.edtPhoneNumber)).setText("07700900123");
        ((CheckBox) registration.findViewById(R.id.checkbox)).setChecked(true);
    }

    private static void clickItem(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rcv_testRound);
        // Rows appear only after an asynchronous load, so this wait keeps the lookup from
        // returning null.
        Screens.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
