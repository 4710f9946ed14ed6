/*
 * Checks PrefUtils against Robolectric's shared preferences and package manager. Strings, ints and
 * booleans stored under the same key are kept apart, so a string and an int both named "level"
 * survive side by side, and removeString clears only the strings. getPath is checked on three
 * kinds of URI: an external-storage document URI, a file URI, and a content URI from an unknown
 * provider.
 */
package com.talvevex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void stringsLiveApartFromIntsAndBooleansAndRemoveStringKeepsThem() {
        // A string that was never stored reads as "", not null.
        assertEquals("", PrefUtils.getStringPref("level", app));
        PrefUtils.putStringPref("level", "B2", app);
        // The int stored under "level" leaves the string under "level" unchanged.
        PrefUtils.putIntPref("level", 4, app);
        PrefUtils.putBooleanPref("paid", true, app);
        // Storing the string "no" under "paid" does not touch the boolean stored under "paid".
        PrefUtils.putStringPref("paid", "no", app);
        assertEquals("B2", PrefUtils.getStringPref("level", app));
        assertEquals(4, PrefUtils.getIntPref("level", app));
        assertTrue(PrefUtils.getBooleanPref("paid", app));

        // Only string values are cleared; the int and the boolean read the same afterwards.
        PrefUtils.removeString(app);
        assertEquals("", PrefUtils.getStringPref("level", app));
        assertEquals("", PrefUtils.getStringPref("paid", app));
        assertEquals(4, PrefUtils.getIntPref("level", app));
        assertTrue(PrefUtils.getBooleanPref("paid", app));
        // A boolean that was never stored reads as false.
        assertFalse(PrefUtils.getBooleanPref("never stored", app));
    }

    @Test
    public void documentPaths() throws Exception {
        String storage = "com.android.externalstorage.documents";
        // Registers a provider with the external storage authority and the documents provider
        // intent filter, so that the framework treats the URI built below as a document URI.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName provider = new ComponentName(app.getPackageName(), "ExternalStorageProvider");
        ProviderInfo info = packages.addProviderIfNotPresent(provider);
        info.authority = storage;
        packages.addOrUpdateProvider(info);
        packages.addIntentFilterForProvider(provider, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // The document id "primary:Download/a.pdf" maps "primary" to the external storage
        // directory, and the part after the colon is appended to it.
        assertEquals(Environment.getExternalStorageDirectory() + "/Download/a.pdf",
                PrefUtils.getPath(app, DocumentsContract.buildDocumentUri(storage, "primary:Download/a.pdf")));

        // A file URI yields its path unchanged.
        assertEquals("/sdcard/Download/a.pdf", PrefUtils.getPath(app, Uri.parse("file:///sdcard/Download/a.pdf")));
        // A content URI whose authority matches no known case gives null.
        assertNull(PrefUtils.getPath(app, Uri.parse("content://com.example.none/files/1")));
    }
}
