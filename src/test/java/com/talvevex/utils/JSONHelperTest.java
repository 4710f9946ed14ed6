/*
 * Checks JSONHelper against the stub. post builds a helper with a listener that records each
 * callback as a string in events, then runs the main looper until "stop" has been recorded. The
 * tests check the order start, result, stop. They also check that the host in the URL passed in is
 * not the one contacted: the request goes to the server named by webservice.url. A failed request
 * still reports start, then an empty result, then stop.
 */
package com.talvevex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvevex.testing.Screens;
import com.talvevex.testing.WebServiceStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JSONHelperTest {

    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void startServer() {
        WebServiceStub.start();
    }

    private void post(String url, HashMap<String, String> params) {
        new JSONHelper(RuntimeEnvironment.getApplication(), url, params, new OnAsyncLoader() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onResult(String data) {
                events.add("result " + data);
            }

            @Override
            public void onStop() {
                events.add("stop");
            }
        });
        // Waiting for "stop" rather than "result" makes sure all three callbacks have run before
        // the assertions.
        Screens.await(() -> events.contains("stop"));
    }

    @Test
    public void postsFormToTheEndpointOnTheConfiguredServerThenResultThenStop() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "terms");
        // The host here is never contacted; only the path, get_page, is kept and sent to the
        // configured server.
        post("https://any-host.example/webservice/get_page", params);
        assertEquals(3, events.size());
        assertEquals("start", events.get(0));
        // The page reply names the served file, and the message shows the whole reply if the check
        // fails.
        assertTrue(events.get(1), events.get(1).contains("terms.html"));
        assertEquals("stop", events.get(2));
    }

    @Test
    public void failedRequestHandsAnEmptyResult() {
        String url = System.getProperty("webservice.url");
        // Nothing listens on port 1 of the local host, so the connection fails. The finally block
        // restores the property so that later tests reach the stub again.
        System.setProperty("webservice.url", "http://127.0.0.1:1/webservice/");
        try {
            post("https://any-host.example/webservice/gettips", null);
        } finally {
            System.setProperty("webservice.url", url);
        }
        // On failure, onResult is still called, with an empty string, between start and stop.
        assertEquals(List.of("start", "result ", "stop"), events);
    }
}
