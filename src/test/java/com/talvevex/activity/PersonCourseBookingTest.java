/*
 * Exercises the in-person course booking screen: choosing a course from the spinner, adding
 * accommodation and meals, applying company codes, checking the form and paying. The open helper
 * waits for the centre address so the course data is loaded. The select helper waits for the
 * chosen course's fee label, and applyCode waits for the progress view to hide. The last test
 * swaps in a local HttpServer that serves two courses and an empty reply to every other call, and
 * records each request body to check which course id is sent.
 */
package com.talvevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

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
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/** In-person course booking with accommodation, meals and company codes. */
@RunWith(RobolectricTestRunner.class)
public class PersonCourseBookingTest {

    @Before
    public void setUp() {
        WebServiceStub.start();
    }

    @Test
    public void bookACourseWithAccommodationAndMeals() throws Exception {
        Screens.newUser(RuntimeEnvironment.getApplication());
        PersonCoursesActivity booking = open();
        assertEquals(3, ((Spinner) booking.findViewById(R.id.spinner)).getCount());
        select(booking, 2, "Fee £1200.00");
        // Shared accommodation raises the £1200.00 fee to £1227.00 before any count is entered.
        booking.findViewById(R.id.rdbtnSharedYes).performClick();
        assertTrue(Screens.shows(booking, "Total Payable £1227.00"));
        ((EditText) booking.findViewById(R.id.edtSharedCount)).setText("2");
        booking.findViewById(R.id.rdbtnMealYes).performClick();
        assertTrue(Screens.shows(booking, "Total Payable £1258.95"));
        fillForm(booking);
        booking.findViewById(R.id.rdbtnupcomingNo).performClick();
        booking.findViewById(R.id.rdbtnexamNo).performClick();

        booking.findViewById(R.id.txtSubmit).performClick();
        Screens.payAtCheckout(booking);
        Screens.await(() -> "Payment not completed".equals(ShadowToast.getTextOfLatestToast()));
        // A failed checkout keeps the screen open for another try.
        assertFalse(booking.isFinishing());

        try (PaidPaymentApi api = new PaidPaymentApi()) {
            booking.findViewById(R.id.txtSubmit).performClick();
            Screens.payAtCheckout(booking);
            Screens.await(booking::isFinishing);
            // The delta of 0.01 absorbs floating point error in 1258.95 expressed in pence.
            assertEquals(125895.0, api.amounts.get(0), 0.01);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment received for order"));
    }

    @Test
    public void formChecksAndCompanyCodeKinds() {
        PersonCoursesActivity booking = open();
        // The checks run in this order: first name, course, upcoming exam, then that exam's date;
        // each later submit gets past the failure before it.
        booking.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Please Enter First Name", ShadowToast.getTextOfLatestToast());
        fillForm(booking);
        booking.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Please Select Course", ShadowToast.getTextOfLatestToast());
        select(booking, 1, "Fee £450.00");
        booking.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Please Select Upcoming Exam", ShadowToast.getTextOfLatestToast());
        booking.findViewById(R.id.rdbtnupcomingYes).performClick();
        booking.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Please Select Date for Upcoming Exam", ShadowToast.getTextOfLatestToast());

        applyCode(booking, "NHS50"); // kind 1: a fixed amount off, kept when extras change
        // 450.00 - 50.00 = 400.00.
        assertTrue(Screens.shows(booking, "Total Payable £400.00"));
        booking.findViewById(R.id.rdbtnPrivateYes).performClick();
        // The private option adds £44 and the flat £50 stays off: 450 + 44 - 50 = 444.00.
        assertTrue(Screens.shows(booking, "Total Payable £444.00"));

        PersonCoursesActivity other = open();
        select(other, 1, "Fee £450.00");
        applyCode(other, "CARE10"); // kind 0: a percentage off
        // 450.00 × 0.9 = 405.00.
        assertTrue(Screens.shows(other, "Total Payable £405.00"));
        other.findViewById(R.id.rdbtnPrivateYes).performClick();
        // The percentage is taken again over the extras too: (450 + 44) × 0.9 = 444.60.
        assertTrue(Screens.shows(other, "Total Payable £444.60"));
    }

    @Test
    public void paidBookingUnderACommaLocaleSendsTheCourseIdAndTellsWhenItIsNotRecorded() throws Exception {
        // A thread-safe list, because the server adds bodies on its own threads while the test
        // reads them.
        List<String> sent = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> { // course ids are not their places in the list; the booking's reply is lost
            sent.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Only the course list call gets JSON, with ids 31 and 32; the booking and every other
            // call get an empty body.
            byte[] reply = (exchange.getRequestURI().getPath().endsWith("get_in_person_courses") ? "{\"status\":true,\"center_location\":\"Leeds\","
                    + "\"result\":[{\"id\":\"31\",\"course_name\":\"A\",\"price\":\"100.00\"},{\"id\":\"32\",\"course_name\":\"B\",\"price\":\"200.00\"}]}" : "")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.setProperty("webservice.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/webservice/");
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // the total is read back from its label
        try (PaidPaymentApi api = new PaidPaymentApi()) {
            // Built without open(), because this server's centre is Leeds and not the stub's
            // address.
            PersonCoursesActivity booking = Robolectric.buildActivity(PersonCoursesActivity.class).setup().get();
            Screens.awaitText(booking, "Leeds");
            // Position 1 picks course A, which has id 31 and costs £100.00.
            select(booking, 1, "Fee £100.00");
            fillForm(booking);
            booking.findViewById(R.id.rdbtnupcomingNo).performClick();
            booking.findViewById(R.id.rdbtnexamNo).performClick();
            booking.findViewById(R.id.txtSubmit).performClick();
            Screens.payAtCheckout(booking);
            Screens.await(() -> "Payment received, but the booking could not be completed. Please contact us.".equals(ShadowToast.getTextOfLatestToast()));
            // 10000.0 pence is £100.00, read back from the comma-formatted label.
            assertEquals(Collections.singletonList(10000.0), api.amounts);
            // Wrapping the form in ampersands finds the field in any position and stops it
            // matching a longer value such as 310.
            assertTrue(sent.stream().anyMatch(form -> ("&" + form + "&").contains("&in_person_courses_id=31&")));
        } finally {
            server.stop(0);
            Locale.setDefault(locale);
            System.setProperty("webservice.url", WebServiceStub.start() + "webservice/");
        }
    }

    private static PersonCoursesActivity open() {
        PersonCoursesActivity booking = Robolectric.buildActivity(PersonCoursesActivity.class).setup().get();
        Screens.awaitText(booking, "12 Learning Street, Manchester M1 2AB");
        return booking;
    }

    private static void select(PersonCoursesActivity booking, int position, String fee) {
        ((Spinner) booking.findViewById(R.id.spinner)).setSelection(position);
        Screens.awaitText(booking, fee);
    }

    private static void applyCode(PersonCoursesActivity booking, String code) {
        ((EditText) booking.findViewById(R.id.edtCode)).setText(code);
        booking.findViewById(R.id.txtApply).performClick();
        View progress = booking.findViewById(R.id.progressView);
        Screens.await(() -> progress.getVisibility() == View.GONE);
    }

    /**
     * Fills only the fields the first submit checks, leaving the course and exam choices to each
     * test.
     */
    private static void fillForm(PersonCoursesActivity booking) {
        ((EditText) booking.findViewById(R.id.edtFirstName)).setText("Grace");
        ((EditText) booking.findViewById(R.id.edtPhoneNumber)).setText("07700900456");
        ((EditText) booking.findViewById(R.id.edtEmail)).setText("grace@example.com");
        ((CheckBox) booking.findViewById(R.id.checkbox)).setChecked(true);
    }
}
