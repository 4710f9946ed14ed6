package com.talvevex.testing;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts stubs/webservice/server.py once per JVM on a free port and points the app's settings
 * (webservice.url, payment.api.url) at it. Tests that change server state use their own user id.
 */
public final class WebServiceStub {

    private WebServiceStub() {
    }

    /** Returns the server's root, e.g. http://127.0.0.1:41234/ */
    public static synchronized String start() {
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
}
