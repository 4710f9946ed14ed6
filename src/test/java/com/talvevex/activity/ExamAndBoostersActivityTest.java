/*
 * Checks the exams-and-boosters hub. With a network, each card opens its menu screen, and the
 * mock-exam card passes "exams" = "0" so the menu shows "Mock Exams". With no active network,
 * every card starts nothing and toasts "No Internet Connection".
 */
package com.talvevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.talvevex.R;
import com.talvevex.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExamAndBoostersActivityTest {

    @Test
    public void cardsOpenMockExamsBoostersAndPlacementTest() {
        ExamAndBoostersActivity hub = Robolectric.buildActivity(ExamAndBoostersActivity.class).setup().get();
        hub.findViewById(R.id.cardOETMockExams).performClick();
        Intent mock = Screens.nextStarted(hub);
        assertEquals(MockExamMenuScreen.class.getName(), mock.getComponent().getClassName());
        // "0" picks mock exams; MaterialActivity passes "3" for the weekly quiz.
        assertEquals("0", mock.getStringExtra("exams"));
        MockExamMenuScreen menu = Robolectric.buildActivity(MockExamMenuScreen.class, mock).setup().get();
        assertTrue(Screens.shows(menu, "Mock Exams"));

        hub.findViewById(R.id.cardGrammarBoosters).performClick();
        assertEquals(GrammarBoosterMenuScreen.class.getName(), Screens.nextStarted(hub).getComponent().getClassName());
        hub.findViewById(R.id.cardPlacementTest).performClick();
        assertEquals(PlacementTestExamMenuScreen.class.getName(), Screens.nextStarted(hub).getComponent().getClassName());
    }

    @Test
    public void offlineCardsOnlyTellSo() {
        ExamAndBoostersActivity hub = Robolectric.buildActivity(ExamAndBoostersActivity.class).setup().get();
        // Removed after setup, so the hub is built online and only the clicks meet the missing
        // connection.
        shadowOf((ConnectivityManager) hub.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int card : new int[]{R.id.cardOETMockExams, R.id.cardGrammarBoosters, R.id.cardPlacementTest}) {
            hub.findViewById(card).performClick();
            // Null means the card started no screen.
            assertNull(Screens.nextStarted(hub));
            assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        }
    }
}
