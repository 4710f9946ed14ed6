/*
 * Checks two lists served by the web service stub. In the video list, a row opens a description
 * screen with the video's details passed as extras, and that screen's practice button plays the
 * URL. In the grammar booster menu, a row's play icon starts a VIEW intent directly. root comes
 * from WebServiceStub.start before each test and is the base of every expected file URL.
 */
package com.talvevex.activity;

import static com.talvevex.activity.BookListScreenTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talvevex.R;
import com.talvevex.testing.Screens;
import com.talvevex.testing.WebServiceStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Videos and grammar boosters, and a video's description. */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    private String root;

    @Before
    public void start() {
        // The stub serves its media under root + "files/", which the URL checks below rely on.
        root = WebServiceStub.start();
    }

    @Test
    public void videoRowOpensItsDescriptionWhosePracticePlaysIt() {
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        Screens.awaitText(list, "Writing a referral letter");
        assertTrue(Screens.texts(list).contains("Videos"));

        // clickRow is shared from BookListScreenTest; position 1 is the referral letter row that
        // the extras below describe.
        clickRow(list, 1);
        Intent description = Screens.nextStarted(list);
        assertEquals(DescriptionActivity.class.getName(), description.getComponent().getClassName());
        assertEquals("Writing a referral letter", description.getStringExtra("title"));
        assertEquals("Structure and tone of the letter.", description.getStringExtra("description"));
        assertEquals(root + "files/referral_letter.mp4", description.getStringExtra("url"));
        assertTrue(description.getBooleanExtra("isFromVideo", false));
        // The chapter count arrives as a string, and "0" means this video has no chapters.
        assertEquals("0", description.getStringExtra("chapterlistsize"));

        DescriptionActivity screen = Robolectric.buildActivity(DescriptionActivity.class, description).setup().get();
        // With no chapters, the chapter button is removed from the layout.
        assertEquals(View.GONE, screen.findViewById(R.id.btnChapter).getVisibility());
        screen.findViewById(R.id.btnPractice).performClick();
        Intent play = Screens.nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse(root + "files/referral_letter.mp4"), play.getData());
    }

    @Test
    public void grammarBoosterPlayControlPlaysTheVideo() {
        GrammarBoosterMenuScreen screen = Robolectric.buildActivity(GrammarBoosterMenuScreen.class).setup().get();
        Screens.awaitText(screen, "Passive voice");
        assertTrue(Screens.texts(screen).containsAll(java.util.Arrays.asList("Grammar Boosters", "Articles", "Modal verbs")));

        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition only returns rows that are laid out; position 0 is
        // "Articles", whose file and title are checked below.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgPlay).performClick();
        Intent play = Screens.nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse(root + "files/articles.mp4"), play.getData());
        assertEquals("Articles", play.getStringExtra(Intent.EXTRA_TITLE));
    }
}
