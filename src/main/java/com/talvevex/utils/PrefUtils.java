/*
 * Static helpers over Android SharedPreferences plus one URI-to-file-path resolver. String values
 * go to a private preferences file named "PutString", while int and boolean values go to the
 * default shared preferences, so the two sets are stored apart and removeString clears only the
 * strings. getPath turns a document, content or file URI into a filesystem path: document URIs
 * from the external storage, downloads and media providers are first resolved or rewritten, then a
 * content URI is queried for its data column and a file URI returns its path directly; anything
 * else yields null.
 */
package com.talvevex.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.net.URISyntaxException;

public class PrefUtils {

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so a
     * following getStringPref already sees the value.
     */
    public static void putStringPref(String preferenceName, String preferenceValue, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PutString", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(preferenceName, preferenceValue).apply();
    }

    /**
     * Wipes every key in the string file, including the token saved by the messaging service, but
     * leaves int and boolean preferences untouched; commit() writes synchronously.
     */
    public static void removeString(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PutString", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }

    /**
     * A key that was never set returns "", so callers test isEmpty() rather than null.
     */
    public static String getStringPref(String preferenceName, Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("PutString", Context.MODE_PRIVATE);
        sharedPreferences.edit().commit();
        return sharedPreferences.getString(preferenceName, "");
    }


    public static void putIntPref(String preferenceName, int preferenceValue, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(preferenceName, preferenceValue).apply();
    }

    public static int getIntPref(String preferenceName, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, indistinguishable from a stored 0.
        return prefs.getInt(preferenceName, 0);
    }

    public static void putBooleanPref(String preferenceName, boolean preferenceValue, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(preferenceName, preferenceValue).apply();
    }

    public static boolean getBooleanPref(String preferenceName, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as false, indistinguishable from a stored false.
        return prefs.getBoolean(preferenceName, false);
    }


    @SuppressLint("NewApi")
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;
        // Uri is different in versions after KITKAT (Android 4.4), we need to
        // deal with different Uris.
        if (needToCheckUri && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            // Example: document id "primary:Music/a.mp3" splits into "primary" and "Music/a.mp3",
            // giving the external storage directory plus "/Music/a.mp3".
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                uri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                // Example: "image:31" selects the images table with the selection _id=? and
                // argument "31"; an unrecognized type keeps the original uri but still applies
                // that selection.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }
        if ("content".equals(uri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;
            // Any exception inside, including one from a null cursor, is caught and ignored, so
            // the method falls through to return null; the finally block closes the cursor either
            // way.
            try {
                cursor = context.getContentResolver()
                        .query(uri, projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row's data column is returned.
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Reached for other schemes, empty query results or swallowed errors.
        return null;
    }
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
