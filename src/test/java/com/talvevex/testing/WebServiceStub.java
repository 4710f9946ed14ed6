package com.talvevex.testing;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts stubs/webservice/server.py once per JVM on a free port and points the app's settings
 * (webservice.url, payment.api.url) at it. Tests that change server state use their own user id.
 * Each call (Robolectric resets its shadows after every test) also tells Robolectric's media player
 * the length of the media it is handed, read from the file that is served.
 */
public final class WebServiceStub {

    private WebServiceStub() {
    }

    /** Returns the server's root, e.g. http://127.0.0.1:41234/ */
    public static synchronized String start() {
        ShadowMediaPlayer.setMediaInfoProvider(WebServiceStub::mediaInfo);
        String running = System.getProperty("webservice.root");
        if (running != null) {
            return running;
        }
        try {
            File script = new File(System.getProperty("user.dir"), "stubs/webservice/server.py");
            Process process = new ProcessBuilder("python3", script.getPath(), "--port", "0")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                process.descendants().forEach(ProcessHandle::destroy);
                process.destroy();
            }));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = out.readLine()) != null && !line.startsWith("LISTENING ")) {
                // skip anything the server prints before it listens
            }
            if (line == null) {
                throw new IllegalStateException("web service stand-in did not start");
            }
            String root = "http://127.0.0.1:" + line.substring("LISTENING ".length()).trim() + "/";
            new Thread(() -> {
                try {
                    while (out.readLine() != null) {
                        // drain the server's output so it never blocks
                    }
                } catch (IOException ignored) {
                }
            }).start();
            System.setProperty("webservice.url", root + "webservice/");
            System.setProperty("payment.api.url", root + "payment-api/");
            System.setProperty("webservice.root", root);
            return root;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The served audio file's real length; null (MediaPlayer refuses the source) when it is none. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String url = ReflectionHelpers.getField(source, "dataSource");
        try {
            AudioFileFormat file = AudioSystem.getAudioFileFormat(new URL(url));
            return new ShadowMediaPlayer.MediaInfo((int) (file.getFrameLength() * 1000L / file.getFormat().getFrameRate()), 0);
        } catch (IOException | UnsupportedAudioFileException e) {
            return null;
        }
    }
}
