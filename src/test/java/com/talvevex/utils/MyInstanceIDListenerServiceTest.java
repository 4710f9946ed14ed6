/*
 * Drives the messaging service directly, calling onNewToken and onMessageReceived as the messaging
 * library would, and reads the results from preferences and from Robolectric's notification
 * manager shadow. message builds a data message whose type selects the tap action, with fixed id
 * and message fields. Type "101" gets a tap intent that opens the tip with home beneath it. Type
 * "205" and a missing type show the text but open nothing. No notification appears until a user id
 * has been stored.
 */
package com.talvevex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.RemoteMessage;
import com.talvevex.activity.HomeActivity;
import com.talvevex.activity.TipsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class MyInstanceIDListenerServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Each test gets its own service instance, created and started by Robolectric.
     */
    private final MyInstanceIDListenerService service = Robolectric.setupService(MyInstanceIDListenerService.class);
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private static RemoteMessage message(String type) {
        // "to" is only the builder's required target; the service reads just the data entries.
        return new RemoteMessage.Builder("to").addData("type", type).addData("id", "3")
                .addData("message", "A new tip is out").build();
    }

    @Test
    public void newTokenIsStored() {
        service.onNewToken("token-1");
        // A later token replaces the earlier one under the same key.
        service.onNewToken("token-2");
        assertEquals("token-2", PrefUtils.getStringPref(Constants.fcm_token, app));
    }

    @Test
    public void tipMessageOpensThatTipWithHomeBehindIt() {
        // A stored user id is what lets the notification be shown at all.
        PrefUtils.putStringPref(Constants.userIdKey, "7", app);
        service.onMessageReceived(message("101"));
        // Notifications are posted with id 1, so each new one replaces the last.
        Notification shown = notifications.getNotification(1);
        assertEquals("A new tip is out", shown.extras.getString(Notification.EXTRA_TITLE));
        ShadowPendingIntent tap = shadowOf(shown.contentIntent);
        assertTrue(tap.isActivityIntent());
        // The saved intents form a back stack: HomeActivity is first and the tip is last, so going
        // back from the tip leads to home.
        Intent[] stack = tap.getSavedIntents();
        assertEquals(HomeActivity.class.getName(), stack[0].getComponent().getClassName());
        Intent tip = stack[stack.length - 1];
        assertEquals(TipsActivity.class.getName(), tip.getComponent().getClassName());
        // The message's id "3" is passed on as the tipId extra, along with "from" set to
        // "notification".
        assertEquals("3", tip.getStringExtra("tipId"));
        assertEquals("notification", tip.getStringExtra("from"));
    }

    @Test
    public void otherMessagesOpenNothingAndNoneShowWithoutAUser() {
        // No user id is stored yet, so the message is dropped without a notification.
        service.onMessageReceived(message("101"));
        assertTrue(notifications.getAllNotifications().isEmpty());

        PrefUtils.putStringPref(Constants.userIdKey, "7", app);
        service.onMessageReceived(message("205"));
        Notification shown = notifications.getNotification(1);
        assertEquals("A new tip is out", shown.extras.getString(Notification.EXTRA_TITLE));
        // A null contentIntent means tapping this notification opens nothing.
        assertNull(shown.contentIntent);

        service.onMessageReceived(new RemoteMessage.Builder("to").addData("message", "No type").build());
        // The third message again uses id 1, so its title replaces the one shown before.
        assertEquals("No type", notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }
}
