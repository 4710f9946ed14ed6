/*
 * Tests the video-answer screen, with a receiver for "Filepath" broadcasts registered on the app
 * before the screen is built. The screen gets a 30-second limit through the "time" extra. One test
 * hands in a finished recording with CameraViewEvents.videoTaken and expects its path broadcast
 * and the screen finishing. The other leaves through the toolbar's back button and expects no
 * broadcast and an empty static CameraActivity.Filepath.
 */
package com.talvevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.otaliastudios.cameraview.CameraViewEvents;
import com.talvevex.R;
import com.talvevex.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Video answer recording. No camera opens under Robolectric: the recording's end is handed in. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Intents the receiver caught, in arrival order.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private CameraActivity screen;

    @Before
    public void start() {
        // Registered before the activity exists, so a broadcast sent during setup would not be
        // missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("Filepath"));
        screen = Robolectric.buildActivity(CameraActivity.class,
                new Intent(app, CameraActivity.class).putExtra("time", "30")).setup().get();
    }

    @Test
    public void countdownRunsAndTheTakenVideoIsBroadcast() {
        long remaining = screen.timer.getRemainTime();
        // "30" is taken as seconds. Just after setup the countdown must hold more than 29000 and
        // at most 30000 ms.
        assertTrue("remaining " + remaining, remaining > 29000 && remaining <= 30000);

        File video = new File(screen.getExternalFilesDir(""), "answer.mp4");
        // No camera opens, so the end of recording is delivered straight to the screen's camera
        // view.
        CameraViewEvents.videoTaken(screen.cameraView, video);
        // The broadcast arrives after videoTaken returns, so it is polled for.
        Screens.await(() -> !broadcasts.isEmpty());
        assertEquals(video.getPath(), broadcasts.get(0).getStringExtra("filepath"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void toolbarBackLeavesWithoutABroadcast() {
        // The back arrow has no id of its own. Every ImageButton child of the toolbar is clicked
        // instead.
        ViewGroup toolBar = screen.findViewById(R.id.toolBar);
        for (int i = 0; i < toolBar.getChildCount(); i++) {
            View child = toolBar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        assertTrue(screen.isFinishing());
        // Gives a late broadcast 200 ms to show up before asserting none came.
        Screens.settle(200);
        assertTrue(broadcasts.isEmpty());
        // The static path must stay empty when no video was taken.
        assertEquals("", CameraActivity.Filepath);
    }
}
