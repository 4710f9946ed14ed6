/*
 * Drives the listening-test list, opened from the mock exam menu, through buying, checkout, both
 * extracts and the results screen. The @Before method starts the web service stub and registers a
 * new user. It then taps the listening card and builds the list from the intent the menu started,
 * waiting for the third test's title so the rows are laid out before row and buy look them up. A
 * checkout made outside a PaidPaymentApi block fails, and one made inside it completes.
 */
package com.talvevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.talvevex.R;
import com.talvevex.testing.PaidPaymentApi;
import com.talvevex.testing.Screens;
import com.talvevex.testing.WebServiceStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListeningTestActivityTest {

    /**
     * Kept beside the activity so tests can pause and resume it, which makes the list reload and
     * show each row's new status.
     */
    private ActivityController<ListeningTestActivity> controller;
    private ListeningTestActivity list;

    @Before
    public void openFromMockExams() {
        WebServiceStub.start();
        Screens.newUser(RuntimeEnvironment.getApplication());
        MockExamMenuScreen menu = Robolectric.buildActivity(MockExamMenuScreen.class,
                new Intent().putExtra("exams", "0")).setup().get();
        menu.findViewById(R.id.cardListening).performClick();
        controller = Robolectric.buildActivity(ListeningTestActivity.class, Screens.nextStarted(menu)).setup();
        list = controller.get();
        Screens.awaitText(list, "Listening Test 3");
    }

    private View row(int position) {
        RecyclerView rows = list.findViewById(R.id.rcv_testRound);
        // Returns the row's view with no wait, so it relies on the list already being laid out;
        // setUp waiting for the last title provides that.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private void buy(int position) {
        row(position).performClick();
        // Taps the row, then the buy button in the dialog that tap opened; the caller must still
        // go through checkout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_buy).performClick();
    }

    @Test
    public void unpaidTestOpensBuyDialogAndAnUnpaidCheckoutOpensNothing() {
        assertEquals("£4.99 - tap to buy", ((TextView) row(0).findViewById(R.id.txtTestStatus)).getText().toString());
        row(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("Listening Test 1", "£4.99")));
        dialog.findViewById(R.id.btn_buy).performClick();
        Screens.payAtCheckout(list);
        Screens.await(() -> "Payment not completed".equals(ShadowToast.getTextOfLatestToast()));
        // Pauses through Screens.settle so that a late activity start would have time to appear
        // before asserting that none happened.
        Screens.settle(300);
        assertNull(Screens.nextStarted(list));
    }

    @Test
    public void paidTestOpensExtractOneThenResultsOnceDone() throws Exception {
        Intent extract;
        try (PaidPaymentApi api = new PaidPaymentApi()) {
            buy(1);
            Screens.payAtCheckout(list);
            extract = awaitStarted(list);
            // 599.0 is £5.99 in pence, read while the PaidPaymentApi is still open.
            assertEquals(Arrays.asList(599.0), api.amounts);
        }
        assertEquals(Test2ExtractOneActivity.class.getName(), extract.getComponent().getClassName());
        assertEquals("2", extract.getStringExtra("test_id"));
        assertTrue(extract.getStringExtra("audio1").endsWith("/files/test2_extract1.wav"));

        controller.pause().resume();
        Screens.awaitText(list, "Tap to start the test");
        // Once the test is paid, a tap starts the first extract directly, with no buy dialog.
        row(1).performClick();
        assertEquals(Test2ExtractOneActivity.class.getName(), Screens.nextStarted(list).getComponent().getClassName());

        Test2ExtractTwoActivity two = Robolectric.buildActivity(Test2ExtractTwoActivity.class,
                new Intent().putExtras(extract)).setup().get();
        two.findViewById(R.id.txtNext).performClick();
        awaitStarted(two);
        controller.pause().resume();
        // Finishing the second extract marks the test done, but the list only shows it after pause
        // and resume reload it.
        Screens.awaitText(list, "Completed - tap to see your results");
        row(1).performClick();
        Intent result = Screens.nextStarted(list);
        assertEquals(Test2ExtractResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("2", result.getStringExtra("test_id"));
    }

    static Intent awaitStarted(android.app.Activity activity) {
        // A one-element array lets the lambda hand back the intent its successful poll found, so
        // nextStarted is not called a second time.
        Intent[] next = new Intent[1];
        Screens.await(() -> (next[0] = Screens.nextStarted(activity)) != null);
        return next[0];
    }
}
