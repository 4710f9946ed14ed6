/*
 * Covers the download-material hub and the weekly material screen. The books card opens the book
 * list. A weekly-updates subscription opens MaterialActivity only when billing reports OK with a
 * purchase, or ITEM_ALREADY_OWNED. The material screen's links open the weekly quiz menu and tips.
 * Billing steps are read back from the "XXX" log tag through logged, or fed straight into
 * onPurchasesUpdated.
 */
package com.talvevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.talvevex.R;
import com.talvevex.testing.Screens;
import com.talvevex.testing.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DownloadMaterialActivityTest {

    /**
     * True once any "XXX" log message equals the text exactly; a message that only contains it
     * does not count.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("XXX").stream().anyMatch(log -> log.msg.equals(message));
    }

    /**
     * A BillingResult carrying only a response code, which is all onPurchasesUpdated is tested on.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void booksCardOpensBooksAndAnUnpaidSubscriptionOpensNoMaterial() {
        WebServiceStub.start();
        DownloadMaterialActivity hub = Robolectric.buildActivity(DownloadMaterialActivity.class).setup().get();
        hub.findViewById(R.id.cardBooks).performClick();
        assertEquals(BookListScreen.class.getName(), Screens.nextStarted(hub).getComponent().getClassName());

        hub.findViewById(R.id.cardWeeklyUpdates).performClick();
        // The flow must end as USER_CANCELED, logged as "If Else Error: " followed by the numeric
        // code. It is polled for because billing answers after the click returns.
        Screens.await(() -> logged("If Else Error: " + BillingClient.BillingResponseCode.USER_CANCELED));
        // The product id comes from the stub's reply, not from the app.
        assertTrue("billing flow asked for the server's product", logged("productId: weekly_updates"));
        // A cancelled subscription must start no screen.
        assertNull(Screens.nextStarted(hub));
    }

    @Test
    public void boughtOrAlreadyOwnedSubscriptionOpensMaterial() throws Exception {
        DownloadMaterialActivity hub = Robolectric.buildActivity(DownloadMaterialActivity.class).setup().get();
        // Purchase JSON with purchaseState 1 and no signature, built by hand since no store is
        // reachable.
        Purchase bought = new Purchase("{\"productId\":\"weekly_updates\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"t1\","
                + "\"purchaseState\":1,\"acknowledged\":false}", "");
        hub.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(bought));
        // The OK path is waited for with awaitStarted. The ITEM_ALREADY_OWNED path below is
        // checked at once with nextStarted.
        assertEquals(MaterialActivity.class.getName(), ListeningTestActivityTest.awaitStarted(hub).getComponent().getClassName());

        // A null purchase list must still open the material when the item is already owned.
        hub.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals(MaterialActivity.class.getName(), Screens.nextStarted(hub).getComponent().getClassName());
    }

    @Test
    public void weeklyMaterialOpensTheWeeklyQuizAndSubscriberTips() {
        MaterialActivity material = Robolectric.buildActivity(MaterialActivity.class).setup().get();
        material.findViewById(R.id.txtQuiz).performClick();
        Intent quiz = Screens.nextStarted(material);
        // "3" in "exams" selects the weekly quiz, against "0" for mock exams in
        // ExamAndBoostersActivityTest. The menu built from this intent must title itself "Weekly
        // Quiz".
        assertEquals("3", quiz.getStringExtra("exams"));
        MockExamMenuScreen menu = Robolectric.buildActivity(MockExamMenuScreen.class, quiz).setup().get();
        assertEquals("Weekly Quiz", menu.getSupportActionBar().getTitle().toString());

        material.findViewById(R.id.txtTips).performClick();
        Intent tips = Screens.nextStarted(material);
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
        // "from" tells tips where it was opened; the home screen passes "home" instead.
        assertEquals("material", tips.getStringExtra("from"));
    }
}
