/*
 * Drives the tips screen for each caller that the "from" extra names: home, notification with a
 * tipId, and material. open builds the screen and then waits until a given tip text appears,
 * because the tips arrive asynchronously from the stub. One test removes the network through
 * Robolectric's connectivity shadow to check the offline layout. Another applies
 * HingeTransformation directly to a laid-out page and checks its rotation, alpha, translation and
 * pivot at chosen positions.
 */
package com.talvevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.talvevex.R;
import com.talvevex.Transformations.HingeTransformation;
import com.talvevex.testing.Screens;
import com.talvevex.testing.WebServiceStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipsActivityTest {

    @Before
    public void setUp() {
        WebServiceStub.start();
    }

    private TipsActivity open(Intent intent, String shown) {
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, intent).setup().get();
        Screens.awaitText(tips, shown);
        return tips;
    }

    @Test
    public void homeTipsTurnWithPreviousAndNext() {
        TipsActivity tips = open(new Intent().putExtra("from", "home"), "Read the questions before each extract");
        assertTrue(Screens.shows(tips, "Updated OET Tips"));
        ViewPager pager = tips.findViewById(R.id.viewpager);
        // Previous on the first page does not wrap around; the pager stays at index 0.
        tips.findViewById(R.id.btn_previous).performClick();
        assertEquals(0, pager.getCurrentItem());
        tips.findViewById(R.id.btn_next).performClick();
        tips.findViewById(R.id.btn_next).performClick();
        // Two Next clicks from index 0 reach index 2, the third tip.
        assertEquals(2, pager.getCurrentItem());
        Screens.awaitText(tips, "In the letter, keep to what the reader needs");
        tips.findViewById(R.id.btn_previous).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void notificationJumpsToItsTipAndOtherCallersGetSubscriberText() {
        // tipId "4" lands on index 3, so tip ids count from 1 while pager indexes count from 0.
        TipsActivity tips = open(new Intent().putExtra("from", "notification").putExtra("tipId", "4"), "In Speaking");
        assertEquals(3, ((ViewPager) tips.findViewById(R.id.viewpager)).getCurrentItem());

        // An id with no matching tip falls back to the first page.
        tips = open(new Intent().putExtra("from", "notification").putExtra("tipId", "99"), "Read the questions");
        assertEquals(0, ((ViewPager) tips.findViewById(R.id.viewpager)).getCurrentItem());

        // Callers other than home get the subscriber title and text.
        tips = open(new Intent().putExtra("from", "material"), "Weekly updates: a new mock quiz every week.");
        assertTrue(Screens.shows(tips, "Subscriber Tips"));
    }

    @Test
    public void offlineShowsTheNoInternetLayoutOnly() {
        Context app = RuntimeEnvironment.getApplication();
        // With a null active network the screen sees no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, new Intent().putExtra("from", "home")).setup().get();
        // No text is awaited offline, so the main looper is idled for 300 ms to let pending work
        // finish before the layouts are checked.
        Screens.settle(300);
        assertEquals(View.VISIBLE, tips.findViewById(R.id.layoutNoInternet).getVisibility());
        assertEquals(View.GONE, tips.findViewById(R.id.layoutMain).getVisibility());
        assertEquals(View.GONE, tips.findViewById(R.id.layoutLoading).getVisibility());
    }

    /** Page turning: a page turns away about its top-left corner on the left and is hidden beyond one page. */
    @Test
    public void hingeTurnsPagesAboutTheirTopLeftCorner() {
        TipsActivity tips = open(new Intent().putExtra("from", "home"), "Read the questions");
        View page = ((ViewPager) tips.findViewById(R.id.viewpager)).getChildAt(0);
        int width = page.getWidth();
        // A zero width would make the translation checks below pass without proving anything.
        assertTrue(width > 0);
        HingeTransformation hinge = new HingeTransformation();

        hinge.transformPage(page, -0.5f);
        // The expected values fit a rotation of 90 × −position and an alpha of 1 + position: at
        // −0.5 that gives 45° and 0.5, with a translation of width/2.
        assertEquals(45f, page.getRotation(), 0.001f);
        assertEquals(0.5f, page.getAlpha(), 0.001f);
        assertEquals(width / 2f, page.getTranslationX(), 0.001f);
        assertEquals(0f, page.getPivotX(), 0f);
        assertEquals(0f, page.getPivotY(), 0f);

        // On the right side a page is neither rotated nor faded, and its translation of −width/2
        // is the mirror of the left case.
        hinge.transformPage(page, 0.5f);
        assertEquals(0f, page.getRotation(), 0f);
        assertEquals(1f, page.getAlpha(), 0f);
        assertEquals(-width / 2f, page.getTranslationX(), 0.001f);

        // At −1 the page is turned a full 90° and fully transparent.
        hinge.transformPage(page, -1f);
        assertEquals(90f, page.getRotation(), 0.001f);
        assertEquals(0f, page.getAlpha(), 0.001f);
        hinge.transformPage(page, 1f);
        assertEquals(1f, page.getAlpha(), 0f);
        hinge.transformPage(page, -1.5f);
        assertEquals(0f, page.getAlpha(), 0f);
        // Alpha is reset to 1 first, so the 0 read after position 1.5 comes from that position and
        // not from the earlier −1.5.
        hinge.transformPage(page, 1f);
        hinge.transformPage(page, 1.5f);
        assertEquals(0f, page.getAlpha(), 0f);
    }
}
