/*
 * Walks the exam group flow from the list to the detail screen to BookExamGroupActivity, against
 * the web service stub. It checks the booking form's validation order, accommodation pricing, the
 * date picker's range and payment. Payment goes through Screens.payAtCheckout: without an open
 * PaidPaymentApi it is expected to end in "Payment not completed". Inside one, the charged amounts
 * collect in api.amounts and the booking finishes with RESULT_OK, which is fed back to the detail
 * screen. The comma-locale test also redirects webservice.url and restores it in finally.
 */
package com.talvevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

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

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/** Exam group list -> detail -> booking, which closes the detail once paid. */
@RunWith(RobolectricTestRunner.class)
public class ExamGroupBookingTest {

    @Before
    public void setUp() {
        WebServiceStub.start();
    }

    @Test
    public void bookAnExamGroupWithAccommodation() throws Exception {
        Screens.newUser(RuntimeEnvironment.getApplication());
        ExamGroupActivity list = Robolectric.buildActivity(ExamGroupActivity.class).setup().get();
        Screens.awaitText(list, "OET Medicine Exam");
        RecyclerView items = list.findViewById(R.id.rcv_testRound);
        // Rows appear only after the list's data is bound, so the test waits for position 1 to
        // have a view holder before clicking it.
        Screens.await(() -> items.findViewHolderForAdapterPosition(1) != null);
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The detail screen is built from the intent the list started.
        ExamGroupDetailActivity detail = Robolectric.buildActivity(ExamGroupDetailActivity.class, Screens.nextStarted(list)).setup().get();
        assertTrue(Screens.shows(detail, "Exam Title: OET Medicine Exam"));
        assertTrue(Screens.shows(detail, "Price: £375.00"));
        detail.findViewById(R.id.txtBook).performClick();
        // The detail screen starts the booking for a result, so its RESULT_OK must come back to
        // the detail screen later.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        BookExamGroupActivity book = Robolectric.buildActivity(BookExamGroupActivity.class, started.intent).setup().get();
        assertTrue(Screens.shows(book, "Total Payable £375.00"));

        pickLocation(book, 1);
        assertTrue(Screens.shows(book, "Manchester"));
        book.findViewById(R.id.rbAccYes).performClick();
        // The expected totals imply 44.00 a night. Accommodation makes 375 + 44 = 419, and three
        // nights make 375 + 3 × 44 = 507.
        assertTrue(Screens.shows(book, "Total Payable £419.00"));
        ((EditText) book.findViewById(R.id.edtNights)).setText("3");
        assertTrue(Screens.shows(book, "Total Payable £507.00"));
        fillForm(book);

        book.findViewById(R.id.txtBook).performClick();
        Screens.payAtCheckout(book);
        // With no paid payment the booking stays open and can be retried.
        Screens.await(() -> "Payment not completed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(book.isFinishing());

        // try-with-resources closes PaidPaymentApi even when an assertion inside fails.
        try (PaidPaymentApi api = new PaidPaymentApi()) {
            book.findViewById(R.id.txtBook).performClick();
            Screens.payAtCheckout(book);
            Screens.await(book::isFinishing);
            // Exactly one charge, of 50700.0, which is £507.00 times 100.
            assertEquals(Collections.singletonList(50700.0), api.amounts);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment received for order"));
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        // The two screens were built separately, so the booking's result is handed to the detail
        // screen by hand.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void bookingChecksTheFormAndTakesAnUpcomingExamDate() {
        // Exam JSON priced at 350.00, passed without going through the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookExamGroupActivity.class).putExtra("exam",
                "{\"id\":\"1\",\"course\":\"OET Nursing Exam\",\"exam_date\":\"14-06-2027\",\"price\":\"350.00\"}");
        BookExamGroupActivity book = Robolectric.buildActivity(BookExamGroupActivity.class, intent).setup().get();
        // The toasts below fix the validation order: candidate number, then location, then exam
        // date once upcoming is chosen, then nights once accommodation is chosen, then terms.
        book.findViewById(R.id.txtBook).performClick();
        assertEquals("Please enter candidate number", ShadowToast.getTextOfLatestToast());
        fillForm(book);
        book.findViewById(R.id.txtBook).performClick();
        assertEquals("Please select test location", ShadowToast.getTextOfLatestToast());
        pickLocation(book, 0);

        // Choosing an upcoming exam makes the date required.
        book.findViewById(R.id.rbUpcomingYes).performClick();
        book.findViewById(R.id.txtBook).performClick();
        assertEquals("Please enter exam date", ShadowToast.getTextOfLatestToast());
        book.findViewById(R.id.txtExamDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar upcoming = Calendar.getInstance();
        upcoming.add(Calendar.MONTH, 2);
        // The picker's range must include a day two months from now.
        assertTrue("an upcoming date can be picked", picker.getDatePicker().getMaxDate() >= upcoming.getTimeInMillis()
                && picker.getDatePicker().getMinDate() <= upcoming.getTimeInMillis());
        // Day 15 of that month is picked. The label is expected as 15-MM-yyyy, with the zero-based
        // Calendar month plus one and zero-padded.
        picker.updateDate(upcoming.get(Calendar.YEAR), upcoming.get(Calendar.MONTH), 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Screens.awaitText(book, String.format("15-%02d-%d", upcoming.get(Calendar.MONTH) + 1, upcoming.get(Calendar.YEAR)));

        book.findViewById(R.id.rbAccYes).performClick();
        ((EditText) book.findViewById(R.id.edtNights)).setText("");
        assertTrue(Screens.shows(book, "Total Payable £350.00"));
        book.findViewById(R.id.txtBook).performClick();
        assertEquals("Please enter number of nights", ShadowToast.getTextOfLatestToast());
        book.findViewById(R.id.rbAccNo).performClick();
        ((CheckBox) book.findViewById(R.id.chkTerms)).setChecked(false);
        book.findViewById(R.id.txtBook).performClick();
        assertEquals("Please check terms", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidBookingUnderACommaLocaleTellsWhenItIsNotRecorded() throws Exception {
        // Saved so the process-wide locale is restored in finally.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // the total is read back from its label
        try (PaidPaymentApi api = new PaidPaymentApi()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookExamGroupActivity.class)
                    .putExtra("exam", "{\"id\":\"1\",\"course\":\"OET Nursing Exam\",\"price\":\"350.00\"}");
            BookExamGroupActivity book = Robolectric.buildActivity(BookExamGroupActivity.class, intent).setup().get();
            fillForm(book);
            pickLocation(book, 0);
            System.setProperty("webservice.url", "http://127.0.0.1:1/webservice/"); // the booking's reply is lost
            book.findViewById(R.id.txtBook).performClick();
            Screens.payAtCheckout(book);
            // The charge still goes through while the booking call fails. 35000.0 is 350.00 times
            // 100, so the label's comma decimal must not change the amount.
            Screens.await(() -> "Payment received, but the booking could not be completed. Please contact us.".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(Collections.singletonList(35000.0), api.amounts);
        } finally {
            Locale.setDefault(locale);
            // Calls WebServiceStub.start again to get the base URL back and point the app at the
            // stub for later tests.
            System.setProperty("webservice.url", WebServiceStub.start() + "webservice/");
        }
    }

    private static void pickLocation(BookExamGroupActivity book, int position) {
        book.findViewById(R.id.txtLocation).performClick();
        // The location list appears after the click, so the test waits for a showing AlertDialog.
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog locations = (AlertDialog) ShadowDialog.getLatestDialog();
        // Every call also checks that item 1 is Manchester, the entry chosen in the paid booking.
        assertEquals("Manchester", locations.getListView().getAdapter().getItem(1).toString());
        // Clicks with no row view, passing the position as the id as well.
        locations.getListView().performItemClick(null, position, position);
    }

    /**
     * Fills every text field the form checks and ticks the terms. Location, upcoming date and
     * accommodation are left to each test.
     */
    private static void fillForm(BookExamGroupActivity book) {
        ((EditText) book.findViewById(R.id.edtCandidateNumber)).setText("C-20417");
        ((EditText) book.findViewById(R.id.edtFName)).setText("Mary");
        ((EditText) book.findViewById(R.id.edtLName)).setText("Seacole");
        ((EditText) book.findViewById(R.id.edtPhoneNumber)).setText("07700900789");
        ((EditText) book.findViewById(R.id.edtEmail)).setText("mary@example.com");
        ((CheckBox) book.findViewById(R.id.chkTerms)).setChecked(true);
    }
}
