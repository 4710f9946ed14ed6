/*
 * Covers the path from a book's description to its chapters, a chapter's items and their players,
 * using files served by WebServiceStub under root. Each test builds one screen directly with the
 * extras its caller would pass, clicks through BookListScreenTest.clickRow or view ids, and checks
 * the Intent the screen starts next.
 */
package com.talvevex.activity;

import static com.talvevex.activity.BookListScreenTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.talvevex.R;
import com.talvevex.testing.Screens;
import com.talvevex.testing.WebServiceStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Description, chapters and chapter audio of a book. */
@RunWith(RobolectricTestRunner.class)
public class BookChapterScreensTest {

    /**
     * The application context used to build the Intents and to set up the user.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private String root;

    /**
     * Starts the web service and sets up a new user with Screens.newUser before any screen is
     * built. The last test relies on this user not having bought the book of chapter 21.
     */
    @Before
    public void start() {
        root = WebServiceStub.start();
        Screens.newUser(app);
    }

    @Test
    public void descriptionOpensThePracticeBookAndTheChapters() {
        String pdf = root + "files/grammar_essentials.pdf";
        // chapterlistsize is passed as the string "2", as BookListScreen sends it, not as an int.
        Intent intent = new Intent(app, DescriptionActivity.class).putExtra("title", "OET Grammar Essentials")
                .putExtra("url", pdf).putExtra("description", "The grammar every OET candidate needs.")
                .putExtra("isFromVideo", false).putExtra("chapterlistsize", "2");
        DescriptionActivity screen = Robolectric.buildActivity(DescriptionActivity.class, intent).setup().get();
        assertTrue(Screens.texts(screen).contains("OET Grammar Essentials"));
        assertTrue(Screens.texts(screen).contains("The grammar every OET candidate needs."));

        // Practice opens the PDF of url in PracticsBookRead; Chapters opens the chapter list by
        // the book's title, not by an id.
        screen.findViewById(R.id.btnPractice).performClick();
        Intent practice = Screens.nextStarted(screen);
        assertEquals(PracticsBookRead.class.getName(), practice.getComponent().getClassName());
        assertEquals(pdf, practice.getStringExtra("url"));
        screen.findViewById(R.id.btnChapter).performClick();
        Intent chapters = Screens.nextStarted(screen);
        assertEquals(BookChapterListActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals("OET Grammar Essentials", chapters.getStringExtra("title"));

        // Reuses the same Intent with chapterlistsize "0": the Chapters button is then gone, not
        // only disabled.
        DescriptionActivity noChapters = Robolectric.buildActivity(DescriptionActivity.class,
                intent.putExtra("chapterlistsize", "0")).setup().get();
        assertEquals(View.GONE, noChapters.findViewById(R.id.btnChapter).getVisibility());
    }

    @Test
    public void chaptersOfTheTitledBookAndItsPdf() {
        BookChapterListActivity screen = Robolectric.buildActivity(BookChapterListActivity.class,
                new Intent(app, BookChapterListActivity.class).putExtra("title", "OET Grammar Essentials")).setup().get();
        // Chapters load asynchronously, so the test waits for a known title first. Consultations
        // belongs to another book and must not appear.
        Screens.awaitText(screen, "Giving instructions");
        assertTrue(Screens.shows(screen, "Tenses in case notes"));
        assertFalse(Screens.shows(screen, "Consultations"));

        // Row 1 is the chapter with id 12, and its audio screen gets that id as a string extra.
        clickRow(screen, 1);
        Intent audio = Screens.nextStarted(screen);
        assertEquals(ChapterAudioActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("12", audio.getStringExtra("chapter_id"));

        assertTrue(Screens.shows(screen, "Read Books"));
        // lllayout is the Read Books row; it passes the book's own PDF, the same one the
        // description screen used.
        screen.findViewById(R.id.lllayout).performClick();
        Intent read = Screens.nextStarted(screen);
        assertEquals(ReadBooksActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(root + "files/grammar_essentials.pdf", read.getStringExtra("pdf"));
    }

    @Test
    public void chapterItemsOpenTheirPlayers() {
        ChapterAudioActivity screen = Robolectric.buildActivity(ChapterAudioActivity.class,
                new Intent(app, ChapterAudioActivity.class).putExtra("chapter_id", "11")).setup().get();
        Screens.awaitText(screen, "Present perfect");

        // Rows of chapter 11: row 0 has audio and a PDF and opens AudioPlayActivity with both; row
        // 1 has only audio and opens VideoPlayActivity with video set to "audio"; row 2 has only a
        // PDF.
        clickRow(screen, 0);
        Intent withPdf = Screens.nextStarted(screen);
        assertEquals(AudioPlayActivity.class.getName(), withPdf.getComponent().getClassName());
        assertEquals(root + "files/ch11_past.wav", withPdf.getStringExtra("audio"));
        assertEquals(root + "files/ch11_past.pdf", withPdf.getStringExtra("pdf"));

        clickRow(screen, 1);
        Intent audioOnly = Screens.nextStarted(screen);
        assertEquals(VideoPlayActivity.class.getName(), audioOnly.getComponent().getClassName());
        assertEquals(root + "files/ch11_perfect.wav", audioOnly.getStringExtra("audio"));
        assertEquals("audio", audioOnly.getStringExtra("video"));

        // an item with no audio opens its PDF, and there the play button does nothing
        clickRow(screen, 2);
        Intent pdfOnly = Screens.nextStarted(screen);
        assertEquals("", pdfOnly.getStringExtra("audio"));
        // Building the player with empty audio and clicking play must leave no ExoPlayer created.
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class, pdfOnly).setup().get();
        player.findViewById(R.id.buttonplay).performClick();
        assertNull(player.getSimpleExoPlayer());
    }

    @Test
    public void chaptersVideoItemPlaysToItsEnd() {
        ChapterAudioActivity screen = Robolectric.buildActivity(ChapterAudioActivity.class,
                new Intent(app, ChapterAudioActivity.class).putExtra("chapter_id", "12")).setup().get();
        Screens.awaitText(screen, "Instructions on video");
        clickRow(screen, 0);
        Intent video = Screens.nextStarted(screen);
        assertEquals(root + "files/ch12_instructions.mp4", video.getStringExtra("audio"));
        SimpleExoPlayer player = Robolectric.buildActivity(VideoPlayActivity.class, video).setup().get().simpleExoPlayer;
        // Advances app time 10 ms per poll until playback ends or fails; checking the error also
        // ends the wait on a failing file. The served mp4 lasts 500 ms.
        Screens.await(() -> {
            Screens.pass(10);
            return player.getPlaybackState() == Player.STATE_ENDED || player.getPlayerError() != null;
        });
        assertNull(player.getPlayerError());
        assertEquals(500, player.getDuration());
    }

    @Test
    public void chapterOfABookNotBoughtShowsNoItems() {
        // Chapter 21 belongs to a book this new user has not bought; BookListScreenTest shows it
        // served after payment.
        ChapterAudioActivity screen = Robolectric.buildActivity(ChapterAudioActivity.class,
                new Intent(app, ChapterAudioActivity.class).putExtra("chapter_id", "21")).setup().get();
        // the refusal has no "result": the screen shows its empty view, not the server's message
        Screens.awaitText(screen, "No audio found");
        assertFalse(Screens.shows(screen, "GP consultation"));
    }
}
