package com.talvevex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Helpers that drive screens the way a user would and wait for the web service's replies. */
public final class Screens {

    private Screens() {
    }

    /** Stores a fresh user id, so that server state of other tests does not show. */
    public static String newUser(Context context) {
        String id = UUID.randomUUID().toString();
        com.talvevex.utils.PrefUtils.putStringPref(com.talvevex.utils.Constants.userIdKey, id, context);
        return id;
    }

    /** Runs the main looper until the condition holds (replies arrive from background threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached within 15 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper for a while so that every pending request completes. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the time pass on the app's clock too, as it does for a user: players and timers go on. */
    public static void pass(long millis) {
        for (long passed = 0; passed < millis; passed += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown TextViews (buttons included), in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static boolean shows(Activity activity, String text) {
        for (String shown : texts(activity)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public static void awaitText(Activity activity, String text) {
        await(() -> shows(activity, text));
    }

    /** Clicks the checkout's Pay button of the payment flow once it is shown. */
    public static void payAtCheckout(androidx.fragment.app.FragmentActivity activity) {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("viva_checkout") != null);
        androidx.fragment.app.DialogFragment checkout = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("viva_checkout");
        Dialog dialog = checkout.getDialog();
        dialog.findViewById(com.example.vivawalletsample.R.id.btnCheckoutPay).performClick();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
