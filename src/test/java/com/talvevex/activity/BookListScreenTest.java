/*
 * Covers three kinds of row in BookListScreen: a free book added and opened at once, a priced book
 * that asks to buy through an AlertDialog, and a paid book listed as Paid that opens directly.
 * Screens are built with Robolectric, rows are clicked through clickRow, and started Intents are
 * polled with awaitStarted, because each result follows an asynchronous request.
 */
package com.talvevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.talvevex.R;
import com.talvevex.testing.PaidPaymentApi;
import com.talvevex.testing.Screens;
import com.talvevex.testing.WebServiceStub;
import com.talvevex.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BookListScreenTest {

    /**
     * Each test gets a freshly started web service and a new user, so the priced books start
     * unbought.
     */
    @Before
    public void start() {
        WebServiceStub.start();
        Screens.newUser(RuntimeEnvironment.getApplication());
    }

    @Test
    public void freeBookIsAddedAndOpensItsDescription() {
        BookListScreen screen = Robolectric.buildActivity(BookListScreen.class).setup().get();
        Screens.awaitText(screen, "OET Vocabulary Builder");
        // Prices show as text: the free book as Free, the others in pounds.
        assertTrue(Screens.texts(screen).containsAll(Arrays.asList("Free", "\u00a312.99", "\u00a37.50")));

        clickRow(screen, 0);
        // The description starts only after the add request answers, hence the wait.
        Intent description = awaitStarted(screen);
        assertEquals(DescriptionActivity.class.getName(), description.getComponent().getClassName());
        assertEquals("OET Grammar Essentials", description.getStringExtra("title"));
        assertEquals("The grammar every OET candidate needs, with exercises.", description.getStringExtra("description"));
        assertTrue(description.getStringExtra("url").endsWith("/files/grammar_essentials.pdf"));
        assertFalse(description.getBooleanExtra("isFromVideo", true));
        assertEquals("2", description.getStringExtra("chapterlistsize"));
        // The add is also confirmed by a message on the list screen.
        Screens.awaitText(screen, "Added to your books: OET Grammar Essentials");
    }

    @Test
    public void pricedBookAsksToBuyAndLinksTermsAndPrivacy() {
        BookListScreen screen = Robolectric.buildActivity(BookListScreen.class).setup().get();
        Screens.awaitText(screen, "OET Listening Practice");
        int[] links = {R.id.tv_termAndCondition, R.id.tv_privacyPolicy};
        String[] pages = {Constants.termsAndConditions, Constants.privacyPolicy};
        // A new buy dialog is opened for each link, because clicking a link dismisses the dialog
        // before WebViewScreen opens with the page key from Constants.
        for (int i = 0; i < links.length; i++) {
            AlertDialog dialog = openBuyDialog(screen, 1);
            dialog.findViewById(links[i]).performClick();
            assertFalse(dialog.isShowing());
            Intent page = Screens.nextStarted(screen);
            assertEquals(WebViewScreen.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i], page.getStringExtra("isFor"));
        }

        AlertDialog dialog = openBuyDialog(screen, 1);
        assertTrue(Screens.texts(dialog.getWindow().getDecorView())
                .containsAll(Arrays.asList("OET Listening Practice", "\u00a312.99")));
        // Buy runs the checkout; left unpaid, it toasts, and 300 ms later still no screen has
        // started.
        dialog.findViewById(R.id.btn_buy).performClick();
        Screens.payAtCheckout(screen);
        Screens.await(() -> "Payment not completed".equals(ShadowToast.getTextOfLatestToast()));
        Screens.settle(300);
        assertNull(Screens.nextStarted(screen));
    }

    @Test
    public void paidBookIsRecordedListedAsPaidAndOpensItsChapters() throws Exception {
        // The controller is kept so the screen can be paused and resumed later to reload the list.
        ActivityController<BookListScreen> controller = Robolectric.buildActivity(BookListScreen.class).setup();
        BookListScreen screen = controller.get();
        Screens.awaitText(screen, "OET Listening Practice");
        try (PaidPaymentApi api = new PaidPaymentApi()) {
            openBuyDialog(screen, 1).findViewById(R.id.btn_buy).performClick();
            Screens.payAtCheckout(screen);
            Intent description = awaitStarted(screen);
            assertEquals("OET Listening Practice", description.getStringExtra("title"));
            assertEquals("1", description.getStringExtra("chapterlistsize"));
            // The £12.99 price reaches the payment API as 1299.0.
            assertEquals(1299.0, api.amounts.get(0), 0.001);
        }
        Screens.awaitText(screen, "Payment recorded: OET Listening Practice");

        // Pause and resume reload the list, which now marks the book Paid. Clicking it then opens
        // the description directly, without the buy dialog.
        controller.pause().resume();
        Screens.awaitText(screen, "Paid");
        clickRow(screen, 1);
        assertEquals("OET Listening Practice", awaitStarted(screen).getStringExtra("title"));

        // the bought book's chapter audio is now served
        ChapterAudioActivity audio = Robolectric.buildActivity(ChapterAudioActivity.class,
                new Intent(screen, ChapterAudioActivity.class).putExtra("chapter_id", "21")).setup().get();
        Screens.awaitText(audio, "GP consultation");

        // the next book has no "chapter" key: it has no chapters, not the previous book's
        try (PaidPaymentApi api = new PaidPaymentApi()) {
            // A new PaidPaymentApi is needed, because the first one was closed when its block
            // ended.
            openBuyDialog(screen, 2).findViewById(R.id.btn_buy).performClick();
            Screens.payAtCheckout(screen);
            Intent description = awaitStarted(screen);
            assertEquals("OET Vocabulary Builder", description.getStringExtra("title"));
            assertEquals("0", description.getStringExtra("chapterlistsize"));
        }
    }

    /**
     * Clicking a priced row that is not yet bought shows the buy dialog, which is then the latest
     * AlertDialog.
     */
    private static AlertDialog openBuyDialog(BookListScreen screen, int row) {
        clickRow(screen, row);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Rows exist only after the list request answers and the RecyclerView binds them, so this
     * waits for the view holder at position. BookChapterScreensTest uses it too.
     */
    static void clickRow(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Screens.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * The one-element array lets the lambda keep the Intent it polled, and the wait ends on the
     * first non-null result.
     */
    static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        Screens.await(() -> (started[0] = Screens.nextStarted(activity)) != null);
        return started[0];
    }
}
