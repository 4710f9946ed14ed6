/*
 * Clicks each card on the courses hub and on the champion screen, and checks that the started
 * intent targets the class paired with that card by index.
 */
package com.talvevex.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.talvevex.R;
import com.talvevex.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The courses hub and the champion screen: each card opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class CoursesHubTest {

    @Test
    public void coursesCardsOpenTheirScreens() {
        CoursesActivity courses = Robolectric.buildActivity(CoursesActivity.class).setup().get();
        assertCardsOpen(courses, new int[]{R.id.cardMore, R.id.cardPersonalPlan, R.id.cardChampion, R.id.cardExamGroup},
                VideoListActivity.class, PersonalPlanActivity.class, ChampionActivity.class, ExamGroupActivity.class);
    }

    @Test
    public void championCardsOpenOnlineAndInPersonCourses() {
        ChampionActivity champion = Robolectric.buildActivity(ChampionActivity.class).setup().get();
        assertCardsOpen(champion, new int[]{R.id.cardOnlineCourse, R.id.cardInPersonCourse},
                CourseListActivity.class, PersonCoursesActivity.class);
    }

    /**
     * cards[i] must open screens[i], so screens needs at least as many entries as cards. Each
     * click is checked right away, so a card that opens nothing or the wrong screen fails at its
     * own index.
     */
    private static void assertCardsOpen(Activity activity, int[] cards, Class<?>... screens) {
        for (int i = 0; i < cards.length; i++) {
            activity.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), Screens.nextStarted(activity).getComponent().getClassName());
        }
    }
}
