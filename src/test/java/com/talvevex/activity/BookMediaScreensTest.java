/*
 * Drives the audio, video and PDF-reading screens against the web service stub started before each
 * test. It checks which media item each player gets, whether it starts on its own, how the play
 * button toggles, and that a downloaded PDF ends up in filesDir/file.pdf. Every PDF screen goes
 * through showsPdf, which waits for PDFView's load-error log and then reads the saved file back.
 * The video test attaches an analytics listener so that stopping the screen can be seen to release
 * its player.
 */
package com.talvevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.talvevex.R;
import com.talvevex.testing.Screens;
import com.talvevex.testing.WebServiceStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Players and PDF readers. */
@RunWith(RobolectricTestRunner.class)
public class BookMediaScreensTest {

    /**
     * The application context; every intent in the tests is built from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Base URL returned by WebServiceStub.start. Each media and PDF address is this value plus a
     * files/ path, so start must have run before any test body.
     */
    private String root;

    @Before
    public void start() {
        root = WebServiceStub.start();
    }

    @Test
    public void audioWithPdfTogglesPlayAndShowsThePdf() {
        String audio = root + "files/ch11_past.wav";
        Intent intent = new Intent(app, AudioPlayActivity.class).putExtra("audio", audio)
                .putExtra("pdf", root + "files/ch11_past.pdf");
        // showsPdf returns only after the PDF reached PDFView, so the screen is fully set up
        // before its player is read.
        AudioPlayActivity screen = showsPdf(AudioPlayActivity.class, intent, "ch11 past");
        SimpleExoPlayer player = screen.getSimpleExoPlayer();
        assertEquals(Uri.parse(audio), player.getCurrentMediaItem().playbackProperties.uri);
        // This screen is expected not to play on its own. AudioPlayerActivity and
        // VideoPlayActivity below are expected to start at once.
        assertFalse(player.getPlayWhenReady());

        // Waits for STATE_READY so the clicks toggle a prepared player.
        Screens.await(() -> player.getPlaybackState() == Player.STATE_READY);
        ImageView play = screen.findViewById(R.id.buttonplay);
        play.performClick();
        assertTrue(player.getPlayWhenReady());
        // The icon is identified by the resource it was created from: pause while playing, play
        // once paused again.
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertFalse(player.getPlayWhenReady());
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void webViewerLoadsThePdfAndPlaysTheAudio() {
        String audio = root + "files/ch21_gp.wav";
        String pdf = root + "files/ch21_gp.pdf";
        AudioPlayerActivity screen = Robolectric.buildActivity(AudioPlayerActivity.class,
                new Intent(app, AudioPlayerActivity.class).putExtra("audio", audio).putExtra("pdf", pdf)).setup().get();
        // The PDF is not rendered here. The web view must load an embedded viewer URL carrying the
        // PDF address through Uri.encode, so the expected string encodes it the same way.
        assertEquals("https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(pdf), shadowOf(screen.webView).getLastLoadedUrl());
        assertEquals(Uri.parse(audio), screen.simpleExoPlayer.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(screen.simpleExoPlayer.getPlayWhenReady());
        // The control view must drive the very player that holds the audio.
        assertSame(screen.simpleExoPlayer, screen.playerControlView.getPlayer());
    }

    @Test
    public void readBooksSavesThePdfOrToastsABadUrl() {
        // Both readers save into the same filesDir/file.pdf. The second check only passes once the
        // second book's download has replaced the first.
        showsPdf(ReadBooksActivity.class, new Intent(app, ReadBooksActivity.class)
                .putExtra("pdf", root + "files/grammar_essentials.pdf"), "grammar essentials");
        // This screen takes the address under "url", not "pdf".
        showsPdf(PracticsBookRead.class, new Intent(app, PracticsBookRead.class)
                .putExtra("url", root + "files/listening_practice.pdf"), "listening practice");

        // A file the stub does not serve must end in a toast, not in PDFView. So showsPdf is not
        // used here.
        Robolectric.buildActivity(ReadBooksActivity.class, new Intent(app, ReadBooksActivity.class)
                .putExtra("pdf", root + "files/missing.pdf")).setup();
        // The toast comes after setup returns, so it is polled for. The null check guards
        // startsWith while no toast exists yet.
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Error in Loading file : "));
    }

    @Test
    public void videoPlayPlaysSoundOnlyOrVideoAndReleasesOnStop() {
        String audio = root + "files/ch11_perfect.wav";
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(app, VideoPlayActivity.class).putExtra("audio", audio).putExtra("video", "audio")).setup();
        VideoPlayActivity screen = controller.get();
        SimpleExoPlayer player = screen.simpleExoPlayer;
        assertTrue(Screens.texts(screen).contains("Audio"));
        assertEquals(View.GONE, screen.playerView.getVisibility());
        assertSame(player, screen.playerControlView.getPlayer());
        assertEquals(Uri.parse(audio), player.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(player.getPlayWhenReady());
        // A one-element array, because the anonymous listener can only change state it captures as
        // effectively final.
        boolean[] released = {false};
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onPlayerReleased(EventTime eventTime) {
                released[0] = true;
            }
        });
        // Release is seen through onPlayerReleased and awaited, since the event may come after
        // stop returns.
        controller.pause().stop();
        Screens.await(() -> released[0]);

        VideoPlayActivity video = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(app, VideoPlayActivity.class).putExtra("audio", root + "files/listening_intro.mp4")).setup().get();
        assertTrue(Screens.texts(video).contains("Video"));
        assertEquals(View.GONE, video.playerControlView.getVisibility());
        assertSame(video.simpleExoPlayer, video.playerView.getPlayer());
    }

    /**
     * Starts the screen and waits until the downloaded filesDir/file.pdf (holding the named book) reached PDFView:
     * its renderer is Android-only, so on the JVM PDFView logs that it could not open the document it was given.
     */
    private static <T extends Activity> T showsPdf(Class<T> screen, Intent intent, String book) {
        // Cleared so that a "load pdf error" left by an earlier screen cannot end the wait at
        // once.
        ShadowLog.clear();
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // PDFView's renderer cannot open documents on the JVM. Its error log therefore serves as
        // proof that the file was handed over.
        Screens.await(() -> ShadowLog.getLogsForTag("PDFView").stream().anyMatch(l -> l.msg.equals("load pdf error")));
        try {
            byte[] pdf = Files.readAllBytes(new File(activity.getFilesDir(), "file.pdf").toPath());
            // ISO_8859_1 maps every byte to one char, so the binary file decodes without error.
            // For book "ch11 past" the search is for "(ch11 past)", the title as a parenthesised
            // PDF string.
            assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).contains("(" + book + ")"));
        } catch (java.io.IOException e) {
            // Turns the checked I/O failure into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
        return activity;
    }
}
