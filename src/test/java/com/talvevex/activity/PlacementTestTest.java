/*
 * Tests the placement quiz end to end against the web service stub. A course card or an exam-menu
 * card starts the quiz, answerEveryQuestion clicks through all eight questions with one fixed
 * option, and the intent it returns is used to build the result screen. Each test gives itself a
 * fresh user id. The first test relies on call order: once the quiz has been completed, the exam
 * menu card for that same user opens the result screen instead of the quiz.
 */
package com.talvevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.RadioGroup;

import com.talvevex.R;
import com.talvevex.testing.Screens;
import com.talvevex.testing.WebServiceStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The placement test from the courses hub and from the exams menu. */
@RunWith(RobolectricTestRunner.class)
public class PlacementTestTest {

    @Before
    public void setUp() {
        // Runs before each test. WebServiceStub starts the server process only once per JVM; later
        // calls just return its root, so every test here talks to the same server.
        WebServiceStub.start();
    }

    @Test
    public void levelCardRunsTheQuizAndACompletedTestOpensTheResult() {
        // A fresh user id means the server holds no earlier result for this user, so the card
        // leads into the quiz.
        Screens.newUser(RuntimeEnvironment.getApplication());
        CoursesActivity courses = Robolectric.buildActivity(CoursesActivity.class).setup().get();
        courses.findViewById(R.id.cardLevel).performClick();
        // the first option: right only for questions 2 and 7
        Intent result = answerEveryQuestion(awaitStarted(courses), 0);
        // With the first option, two of the eight answers are right, and the stub scores that as
        // level A2.
        assertEquals("A2", result.getStringExtra("result"));
        PlacementResultActivity shown = Robolectric.buildActivity(PlacementResultActivity.class, result).setup().get();
        assertTrue(Screens.shows(shown, "A2"));
        assertTrue(Screens.shows(shown, "You answered 2 of 8 correctly."));
        assertTrue(Screens.shows(shown, "The OET is a suitable test for you"));

        // This is the same user, who now has a stored result, so the exam menu card opens the
        // result screen with the saved level instead of the quiz.
        PlacementTestExamMenuScreen menu = Robolectric.buildActivity(PlacementTestExamMenuScreen.class).setup().get();
        menu.findViewById(R.id.cardStartTest).performClick();
        Intent again = awaitStarted(menu);
        assertEquals(PlacementResultActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("A2", again.getStringExtra("result"));
    }

    @Test
    public void everyAnswerWrongGivesAnEmptyResultAndNoLevel() {
        Screens.newUser(RuntimeEnvironment.getApplication());
        PlacementTestExamMenuScreen menu = Robolectric.buildActivity(PlacementTestExamMenuScreen.class).setup().get();
        menu.findViewById(R.id.cardStartTest).performClick();
        // the last option is wrong for every question
        Intent result = answerEveryQuestion(awaitStarted(menu), 3);
        // With no correct answers the level comes back as an empty string, while the text still
        // starts with the score line.
        assertEquals("", result.getStringExtra("result"));
        assertTrue(result.getStringExtra("text").startsWith("You answered 0 of 8 correctly."));
        PlacementResultActivity shown = Robolectric.buildActivity(PlacementResultActivity.class, result).setup().get();
        assertTrue(Screens.shows(shown, "Unfortunately, at this time, we are unable to assist you"));
        assertFalse(Screens.shows(shown, "Your level"));
    }

    @Test
    public void refusedAnswerShowsTheServerMessage() {
        Screens.newUser(RuntimeEnvironment.getApplication());
        // Starts the quiz from a first question passed as JSON in the "firstQuestion" extra. Its
        // id q99 is one the stub refuses with "Question not found".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelQuizActivity.class).putExtra("firstQuestion",
                "{\"question_id\":\"q99\",\"question\":\"?\",\"options\":[\"a\",\"b\"],\"question_no\":1,\"total_questions\":1}");
        LevelQuizActivity quiz = Robolectric.buildActivity(LevelQuizActivity.class, intent).setup().get();
        ((RadioGroup) quiz.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        quiz.findViewById(R.id.btnNext).performClick();
        Screens.await(() -> "Question not found".equals(ShadowToast.getTextOfLatestToast()));
        // A refused answer leaves the quiz screen open.
        assertFalse(quiz.isFinishing());
    }

    /** Answers the 8 questions of the quiz that the given intent opens with the given option; returns the result screen's intent. */
    private static Intent answerEveryQuestion(Intent started, int option) {
        assertEquals(LevelQuizActivity.class.getName(), started.getComponent().getClassName());
        LevelQuizActivity quiz = Robolectric.buildActivity(LevelQuizActivity.class, started).setup().get();
        Button next = quiz.findViewById(R.id.btnNext);
        // Clicking Next with nothing selected only shows a toast; this is checked before any
        // option is chosen.
        next.performClick();
        assertEquals("Please select an answer", ShadowToast.getTextOfLatestToast());
        for (int no = 1; no <= 8; no++) {
            Screens.awaitText(quiz, "Question " + no + " of 8");
            // The button reads Next for questions one to seven and Submit on the eighth.
            assertEquals(no == 8 ? "Submit" : "Next", next.getText().toString());
            ((RadioGroup) quiz.findViewById(R.id.radioGroup)).getChildAt(option).performClick();
            next.performClick();
        }
        // Submitting the eighth answer starts the result screen and finishes the quiz.
        Intent result = awaitStarted(quiz);
        assertEquals(PlacementResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(quiz.isFinishing());
        return result;
    }

    private static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is stored in the
        // one-element array at the moment it is tested, not fetched a second time.
        Screens.await(() -> (started[0] = Screens.nextStarted(activity)) != null);
        return started[0];
    }
}
