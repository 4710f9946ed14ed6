/*
 * Drives the listening extract screens of three tests, each a pair of extract screens leading to a
 * result screen. Each test runs against the web service stub, with a new user set up first.
 * Helpers build extract 1's intent, type answers into a screen's twelve fields and press Next, and
 * hook MediaPlayer creation so every player's state can be read. The tests cover submitting and
 * the marked result, playback through pause and resume until destroy, a single submit for a double
 * tap while the server holds its reply, and the result of a test never finished.
 */
package com.talvevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import com.talvevex.R;
import com.talvevex.testing.Screens;
import com.talvevex.testing.WebServiceStub;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class ListeningExtractsTest {

    /**
     * Base URL from the stub, set before each test.
     */
    private String root;

    @Before
    public void setUp() {
        root = WebServiceStub.start();
        Screens.newUser(RuntimeEnvironment.getApplication());
    }

    /** The extras ListeningTestActivity gives extract 1 of a paid test. */
    private Intent extractOne(Class<?> screen, int test) {
        // For test 2, for example: root + files/test2_extract1.wav and root +
        // files/test2_extract2.wav. test_id goes as a string.
        String[] audio = {root + "files/test" + test + "_extract1.wav", root + "files/test" + test + "_extract2.wav"};
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("test_id", "" + test).putExtra("audio1", audio[0]).putExtra("audio2", audio[1]);
    }

    /** Types the given answer (spaced) into the screen's first field and "x" into the others, then Next. */
    private Intent answer(Activity screen, int first, String firstAnswer) {
        // Fields edt<first> to edt<first + 11>, looked up by name. Extract 1 uses 1 to 12 and
        // extract 2 uses 13 to 24.
        for (int i = first; i < first + 12; i++) {
            int id = screen.getResources().getIdentifier("edt" + i, "id", screen.getPackageName());
            ((EditText) screen.findViewById(id)).setText(i == first ? " " + firstAnswer + " " : "x");
        }
        screen.findViewById(R.id.txtNext).performClick();
        // Returns the intent of the screen that Next opens, once it has been started.
        return ListeningTestActivityTest.awaitStarted(screen);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Class<?> screen, Intent intent) {
        // The unchecked cast holds because every class passed in is an Activity.
        return Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
    }

    /**
     * Extract one, then extract two, for tests 1 to 3. Index i belongs to test i / 2 + 1, and even
     * indices are extract one.
     */
    private static final Class<?>[] EXTRACTS = {Test1ExtractOneActivity.class, Test1ExtractTwoActivity.class,
            Test2ExtractOneActivity.class, Test2ExtractTwoActivity.class, Test3ExtractOneActivity.class, Test3ExtractTwoActivity.class};

    /** The players made from now on, which go into the error state on a call a device refuses in their state. */
    private static List<ShadowMediaPlayer> players() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener catches every MediaPlayer created after this call, so players must be
        // called before screens are built. EMULATE moves a refused call to the error state instead
        // of throwing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        return players;
    }

    /** A finger's tap: the click follows only where the view takes clicks. */
    private static void tap(View view) {
        // Down and up at the same instant at (1, 1). The view posts its click, so the main looper
        // is idled to run it.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A row's texts in order: the number, then two answer columns.
     */
    private static String[] row(LinearLayout answers, int index) {
        return Screens.texts(answers.getChildAt(index)).toArray(new String[0]);
    }

    @Test
    public void extractsSubmitBothHalvesAndTheResultShowsThemAgainstTheTestsKey() {
        Class<?>[][] screens = {
                {Test1ExtractOneActivity.class, Test1ExtractTwoActivity.class, Test1ExtractResultActivity.class},
                {Test2ExtractOneActivity.class, Test2ExtractTwoActivity.class, Test2ExtractResultActivity.class},
                {Test3ExtractOneActivity.class, Test3ExtractTwoActivity.class, Test3ExtractResultActivity.class}};
        // keys[t] holds test t + 1's expected answers for field 1 and for field 13.
        String[][] keys = {{"fever", "fall"}, {"headache", "burn"}, {"rash", "pregnancy"}};
        for (int t = 0; t < 3; t++) {
            Activity one = start(screens[t][0], extractOne(screens[t][0], t + 1));
            // The key is typed with a space on each side; row 0 below expects it back without
            // them.
            Intent second = answer(one, 1, keys[t][0]);
            assertEquals(screens[t][1].getName(), second.getComponent().getClassName());
            Activity two = start(screens[t][1], second);
            Intent result = answer(two, 13, keys[t][1]);
            assertEquals(screens[t][2].getName(), result.getComponent().getClassName());
            assertEquals("" + (t + 1), result.getStringExtra("test_id"));
            // Gives the extract screens time to finish after the second submit.
            Screens.settle(100);
            assertTrue("Finish closes extract 1", one.isFinishing());
            assertTrue(two.isFinishing());

            Activity shown = start(screens[t][2], result);
            Screens.awaitText(shown, "Part A:");
            // One correct answer per part: field 1 in Part A and field 13 in Part B, with the
            // other 22 fields holding "x".
            assertTrue(Screens.texts(shown).containsAll(Arrays.asList("Part A: 1", "Part B: 1")));
            LinearLayout answers = shown.findViewById(R.id.layoutAnswers);
            // One row per field, so row 12 is field 13 and row 23 is field 24.
            assertEquals(24, answers.getChildCount());
            assertEquals(Arrays.asList("1.", keys[t][0], keys[t][0]), Arrays.asList(row(answers, 0)));
            assertEquals(Arrays.asList("13.", keys[t][1], keys[t][1]), Arrays.asList(row(answers, 12)));
            assertEquals("x", row(answers, 23)[1]);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void extractsPlayOncePreparedAgainAfterNextAndReleaseTheirPlayer() {
        // Set up before the loop so that the player of each screen is captured.
        List<ShadowMediaPlayer> players = players();
        // Short audio may already be done, so a completed player counts as played.
        EnumSet<State> played = EnumSet.of(State.STARTED, State.PLAYBACK_COMPLETED);
        for (int i = 0; i < 6; i++) {
            ActivityController<Activity> screen = Robolectric.buildActivity((Class<Activity>) EXTRACTS[i], extractOne(EXTRACTS[i], i / 2 + 1)).setup();
            // The newest captured player belongs to the screen just built.
            ShadowMediaPlayer player = players.get(players.size() - 1);
            Screens.settle(0);
            assertTrue(EXTRACTS[i].getSimpleName() + " " + player.getState(), played.contains(player.getState()));
            // Extract one screens only: after Next and a pause and resume, the player must be
            // playing or done again, not in the error state.
            if (i % 2 == 0) {
                screen.get().findViewById(R.id.txtNext).performClick();
                ListeningTestActivityTest.awaitStarted(screen.get());
                screen.pause().resume();
                Screens.settle(0);
                assertTrue(EXTRACTS[i].getSimpleName() + " " + player.getState(), played.contains(player.getState()));
            }
            screen.pause().stop().destroy();
            // END is the state after release, so destroying the screen must release its player.
            assertEquals(EXTRACTS[i].getSimpleName(), State.END, player.getState());
        }
    }

    @Test
    public void twoQuickTapsOnNextSubmitOnce() throws Exception {
        // Each server reply waits for a permit, so the test decides when requests are answered.
        Semaphore replies = new Semaphore(0);
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            replies.acquireUninterruptibly();
            byte[] ok = "{\"status\":true}".getBytes();
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        server.start();
        // setProperty returns the previous URL, which finally puts back.
        String standIn = System.setProperty("webservice.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            for (int i = 0; i < 6; i++) {
                // Clears permits left from the last screen, so this screen's replies are held
                // again.
                replies.drainPermits();
                Activity screen = start(EXTRACTS[i], extractOne(EXTRACTS[i], i / 2 + 1));
                // Both taps land while the first request is still unanswered.
                tap(screen.findViewById(R.id.txtNext));
                tap(screen.findViewById(R.id.txtNext));
                // Two permits, so a second request, if one was sent, is not left blocked.
                replies.release(2);
                ListeningTestActivityTest.awaitStarted(screen);
                Screens.settle(300);
                // A second submit would have started another screen.
                assertNull(EXTRACTS[i].getSimpleName(), Screens.nextStarted(screen));
            }
        } finally {
            System.setProperty("webservice.url", standIn);
            server.stop(0);
        }
    }

    @Test
    public void resultOfAnUnfinishedTestTellsSo() {
        // The new user has no saved answers for test 2.
        Activity shown = Robolectric.buildActivity(Test2ExtractResultActivity.class,
                new Intent().putExtra("test_id", "2")).setup().get();
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have not finished this test yet", ShadowToast.getTextOfLatestToast());
        // No answer rows are built for an unfinished test.
        assertEquals(0, ((LinearLayout) shown.findViewById(R.id.layoutAnswers)).getChildCount());
    }
}
