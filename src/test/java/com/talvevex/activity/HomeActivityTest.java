/*
 * Clicks the four home cards in order and checks each started screen, pairing cards[i] with
 * screens[i]. Only the tips card is also expected to pass "from" = "home".
 */
package com.talvevex.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.talvevex.R;
import com.talvevex.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void cardsOpenTheirHubs() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        int[] cards = {R.id.cardCourses, R.id.cardExams, R.id.cardDownloadMaterial, R.id.cardTips};
        Class<?>[] screens = {CoursesActivity.class, ExamAndBoostersActivity.class, DownloadMaterialActivity.class,
                TipsActivity.class};
        for (int i = 0; i < cards.length; i++) {
            home.findViewById(cards[i]).performClick();
            Intent started = Screens.nextStarted(home);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Index 3 is the tips card.
            if (i == 3) {
                assertEquals("home", started.getStringExtra("from"));
            }
        }
    }
}
