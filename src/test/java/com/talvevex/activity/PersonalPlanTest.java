/*
 * Tests the personal plan screen, which loads a fee, takes a date and time from two pickers,
 * charges the fee and then records the booking. Each test starts the web service stub. Two tests
 * point webservice.url at port 1 on the loopback address, where requests fail, to break either the
 * plan load or the later booking, and they restore the stub's URL in finally.
 */
package com.talvevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

/** Personal plan appointment, date and time picked, paid, submitted and recorded. */
@RunWith(RobolectricTestRunner.class)
public class PersonalPlanTest {

    @Before
    public void setUp() {
        WebServiceStub.start();
    }

    @Test
    public void bookAnAppointment() throws Exception {
        Screens.newUser(RuntimeEnvironment.getApplication());
        PersonalPlanActivity plan = Robolectric.buildActivity(PersonalPlanActivity.class).setup().get();
        Screens.awaitText(plan, "Fee: £ 45.00");
        assertTrue(Screens.shows(plan, "A one-to-one hour with a tutor"));
        plan.findViewById(R.id.txtSubmit).performClick();
        // Submitting before a date and time are picked is refused with a toast.
        assertEquals("Please select date and time", ShadowToast.getTextOfLatestToast());

        // Using next year keeps the picked date in the future whatever today is.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        plan.findViewById(R.id.txtDateTime).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, Calendar.MARCH, 10);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The time picker opens only after the date is confirmed, so the test waits until it is
        // the latest dialog.
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // The label uses day-month-year and a 12-hour clock, so 14:30 shows as 02:30 PM.
        Screens.awaitText(plan, "10-03-" + year + " 02:30 PM");

        plan.findViewById(R.id.txtSubmit).performClick();
        Screens.payAtCheckout(plan);
        Screens.await(() -> "Payment not completed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(plan.isFinishing());

        try (PaidPaymentApi api = new PaidPaymentApi()) {
            plan.findViewById(R.id.txtSubmit).performClick();
            Screens.payAtCheckout(plan);
            Screens.await(plan::isFinishing);
            // 4500.0 is the £45.00 fee in pence.
            assertEquals(Collections.singletonList(4500.0), api.amounts);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment received for order"));
    }

    @Test
    public void submitWithoutTheFeeAsksForItInsteadOfCrashing() {
        System.setProperty("webservice.url", "http://127.0.0.1:1/webservice/"); // the plan cannot be loaded
        try {
            PersonalPlanActivity plan = Robolectric.buildActivity(PersonalPlanActivity.class).setup().get();
            View progress = plan.findViewById(R.id.progressView);
            // The progress view hiding marks the end of the failed load.
            Screens.await(() -> progress.getVisibility() == View.GONE);
            ((TextView) plan.findViewById(R.id.txtDateTime)).setText("10-03-2030 02:30 PM");
            plan.findViewById(R.id.txtSubmit).performClick();
            assertEquals("Fee not loaded", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("webservice.url", WebServiceStub.start() + "webservice/");
        }
    }

    @Test
    public void paidAppointmentTellsWhenItIsNotRecorded() throws Exception {
        // The plan loads from the stub before the URL is switched, so the fee is present.
        PersonalPlanActivity plan = Robolectric.buildActivity(PersonalPlanActivity.class).setup().get();
        Screens.awaitText(plan, "Fee: £ 45.00");
        ((TextView) plan.findViewById(R.id.txtDateTime)).setText("10-03-2030 02:30 PM");
        System.setProperty("webservice.url", "http://127.0.0.1:1/webservice/"); // the booking's reply is lost
        try (PaidPaymentApi api = new PaidPaymentApi()) {
            // Only calls made after the switch use the unreachable URL, so the booking sent after
            // payment fails while the loaded plan stays on screen.
            plan.findViewById(R.id.txtSubmit).performClick();
            Screens.payAtCheckout(plan);
            Screens.await(() -> "Payment received, but the booking could not be completed. Please contact us.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("webservice.url", WebServiceStub.start() + "webservice/");
        }
    }
}
