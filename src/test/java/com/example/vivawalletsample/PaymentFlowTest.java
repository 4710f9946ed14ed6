/*
 * Drives the sample's payment button and VivaWalletPayment.initPaymentFlow under Robolectric
 * against WebServiceStub. The tests check the checkout dialog fragment, the progress dialog, the
 * toast shown when no payment completes, and the success callback when PaidPaymentApi accepts the
 * order.
 */
package com.example.vivawalletsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.talvevex.testing.PaidPaymentApi;
import com.talvevex.testing.Screens;
import com.talvevex.testing.WebServiceStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PaymentFlowTest {

    /**
     * Runs before every test, so each test's requests reach a running web service.
     */
    @Before
    public void startServer() {
        WebServiceStub.start();
    }

    @Test
    public void sampleButtonShowsCheckoutAndTheStandInLeavesItUnpaid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnPay).performClick();
        // The progress dialog shows at once on click. The checkout fragment is added later, so the
        // test waits for its viva_checkout tag.
        assertTrue(activity.dialog.isShowing());
        Screens.await(() -> activity.getSupportFragmentManager().findFragmentByTag("viva_checkout") != null);
        androidx.fragment.app.DialogFragment checkout = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("viva_checkout");
        assertTrue(Screens.texts(checkout.getDialog().getWindow().getDecorView()).contains("Amount: 0.20"));
        Screens.payAtCheckout(activity);
        // Without PaidPaymentApi the checkout ends unpaid: the toast appears and the progress
        // dialog is dismissed.
        Screens.await(() -> "Payment not completed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.dialog.isShowing());
    }

    @Test
    public void paidOrderCallsOnPaymentSuccessWithTheOrderAmount() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AtomicBoolean paid = new AtomicBoolean();
        // try-with-resources closes the PaidPaymentApi when the block ends, also when an assertion
        // fails inside it.
        try (PaidPaymentApi api = new PaidPaymentApi()) {
            VivaWalletPayment.initPaymentFlow(activity.getSupportFragmentManager(), 1999.0, "a@b.c",
                    new ArrayList<>(Arrays.asList("Android")), new ProgressDialog(activity), () -> paid.set(true));
            Screens.payAtCheckout(activity);
            Screens.await(paid::get);
            // The amount given to initPaymentFlow, 1999.0, reaches the payment API unchanged and
            // exactly once.
            assertEquals(Arrays.asList(1999.0), api.amounts);
        }
    }

    @Test
    public void unreachablePaymentApiTellsTheUserWithoutCheckout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String api = System.getProperty("payment.api.url");
        // Points the payment API at a local port where the test expects nothing to answer, so the
        // flow must fail before any checkout fragment is added.
        System.setProperty("payment.api.url", "http://127.0.0.1:1/");
        try {
            activity.findViewById(R.id.btnPay).performClick();
            Screens.await(() -> "Payment not completed".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("viva_checkout"));
            assertFalse(activity.dialog.isShowing());
        } finally {
            // Restores the earlier value so later tests in the same JVM use the usual payment API.
            System.setProperty("payment.api.url", api);
        }
    }
}
