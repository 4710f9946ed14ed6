/*
 * Runs the launcher as one Robolectric test. launch reads the activity, extras and click system
 * properties; show builds each screen, prints its texts and writes a screenshot; findById resolves
 * each click id by name. After each click, what is printed depends on the result: a newly started
 * screen first, else a showing dialog, else the current screen again.
 */
package com.talvevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.talvevex.testing.Screens;
import com.talvevex.testing.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app the way a user does, under Robolectric, against the stubs/ web service:
 * mvn test -Dtest=ActivityLauncher [-Dactivity=HomeActivity] [-Dextras=key=value,key=value] [-Dclick=id,id]
 * prints what each screen shows and saves a PNG of it in target/screenshots/. A click that opens
 * another screen continues on that screen. An extra's value starting with /files/ names a file of
 * the web service stand-in. While it waits, the app's clock runs with real time, as for a user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityLauncher {

    @Test
    public void launch() throws Exception {
        // root is the base URL of the started web service, and extras starting with /files/ are
        // rewritten against it.
        String root = WebServiceStub.start();
        String name = System.getProperty("activity", "HomeActivity");
        // A bare name such as HomeActivity resolves to com.talvevex.activity.HomeActivity, while a
        // name containing a dot is taken as fully qualified.
        Class<?> type = Class.forName(name.contains(".") ? name : "com.talvevex.activity." + name);
        Intent intent = new Intent().setClassName("com.talvevex", type.getName());
        String extras = System.getProperty("extras", "");
        // With the default empty property the split yields one empty string; it has no = and is
        // skipped.
        for (String pair : extras.split(",")) {
            if (pair.contains("=")) {
                String value = pair.substring(pair.indexOf('=') + 1);
                intent.putExtra(pair.substring(0, pair.indexOf('=')), value.startsWith("/files/") ? root + value.substring(1) : value);
            }
        }
        Activity activity = show(type, intent, 0);
        int step = 1;
        // An empty click list still splits into one empty id, hence the skip below.
        for (String id : System.getProperty("click", "").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            View view = findById(activity, id);
            System.out.println("== click " + id);
            view.performClick();
            // Gives the click 1.5 s of app time to start a screen, show a dialog or finish a
            // request before anything is checked.
            Screens.pass(1500);
            Intent next = Screens.nextStarted(activity);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // A started screen wins over a dialog. step numbers the screenshots 1, 2 and so on
            // after the first screen's 0.
            if (next != null && next.getComponent() != null) {
                activity = show(Class.forName(next.getComponent().getClassName()), next, step++);
            } else if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(Screens.texts(dialog.getWindow().getDecorView()));
            } else {
                print(Screens.texts(activity));
            }
        }
    }

    private View findById(Activity activity, String id) {
        // getIdentifier looks the name up among the app's view ids. The latest showing dialog is
        // searched before the activity, so buttons inside dialogs can be clicked by name.
        int res = activity.getResources().getIdentifier(id, "id", "com.talvevex");
        View view = null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            view = dialog.findViewById(res);
        }
        if (view == null) {
            view = activity.findViewById(res);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view with id " + id + " on " + activity.getLocalClassName());
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    private Activity show(Class<?> type, Intent intent, int step) throws IOException {
        // setup runs create, start and resume, then 2 s pass so the screen's requests can fill it
        // before it is printed.
        Activity activity = Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
        Screens.pass(2000);
        System.out.println("== " + type.getSimpleName() + " " + (intent.getExtras() == null ? "" : intent.getExtras()));
        print(Screens.texts(activity));
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero size, so a window not yet laid out still gets a 1 by
        // 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap starts transparent; the white fill keeps the PNG readable where views draw no
        // background.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        // Named step-SimpleName.png, for example 0-HomeActivity.png for the first screen. The
        // directory comes from screenshot.dir or target/screenshots and is created when missing.
        File png = new File(dir, step + "-" + type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        return activity;
    }

    private void print(Iterable<String> texts) {
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }
}
