/*
 * Opens the web view screen once for each page key, terms and privacy, passed as the "isFor"
 * extra. For each one it checks that the matching title is shown and that the web view loads that
 * page's HTML file from the stub's files folder. The page key also serves as the file name.
 */
package com.talvevex.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.talvevex.R;
import com.talvevex.testing.Screens;
import com.talvevex.testing.WebServiceStub;
import com.talvevex.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Terms and privacy pages. */
@RunWith(RobolectricTestRunner.class)
public class WebViewScreenTest {

    @Test
    public void termsAndPrivacyShowTheirTitleAndPage() {
        String root = WebServiceStub.start();
        // pages and titles are paired by index, so the two arrays must keep the same order.
        String[] pages = {Constants.termsAndConditions, Constants.privacyPolicy};
        String[] titles = {"Terms and Conditions", "Privacy Policy"};
        for (int i = 0; i < pages.length; i++) {
            WebViewScreen screen = Robolectric.buildActivity(WebViewScreen.class, new Intent(
                    RuntimeEnvironment.getApplication(), WebViewScreen.class).putExtra("isFor", pages[i])).setup().get();
            assertTrue(Screens.texts(screen).contains(titles[i]));
            WebView page = screen.findViewById(R.id.webView);
            String url = root + "files/" + pages[i] + ".html";
            // The loaded URL is polled because the shadow only reports it after the screen has
            // called loadUrl, which may happen after the main looper has run.
            Screens.await(() -> url.equals(shadowOf(page).getLastLoadedUrl()));
        }
    }
}
