/*
 * Receives Firebase Cloud Messaging events for the app. onNewToken saves each new registration
 * token into the string preferences under Constants.fcm_token, overwriting the previous one.
 * onMessageReceived acts only when a user id is stored, reads the data payload's type field and,
 * for type 101, builds a back-stacked PendingIntent that opens TipsActivity with the payload's id
 * as tipId; every other type gets a notification with no tap action. showNotification makes sure
 * the channel exists on Android 8.0 and later, titles the notification with the payload's message
 * field and posts it under a fixed id.
 */
package com.talvevex.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talvevex.R;
import com.talvevex.activity.TipsActivity;

public class MyInstanceIDListenerService extends FirebaseMessagingService {


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        PrefUtils.putStringPref(Constants.fcm_token, token, getApplicationContext());
        Log.v("XXX", "new token");

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // getStringPref returns an empty string for an absent key, so with no stored user id every
        // incoming message is dropped without a notification.
        if (!PrefUtils.getStringPref(Constants.userIdKey, getApplicationContext()).isEmpty()) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            final Intent intent;
            // String.valueOf turns a missing type into the text "null", which lands in the default
            // branch instead of throwing as a switch on a null String would.
            switch (String.valueOf(remoteMessage.getData().get("type"))) {
                case "101":

                    intent = new Intent(this, TipsActivity.class).putExtra("tipId", remoteMessage.getData().get("id")).putExtra("from", "notification");
                    stackBuilder.addNextIntentWithParentStack(intent);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching
                    // PendingIntent and replaces its extras, so the newest tipId wins.
                    final PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    showNotification(remoteMessage, pendingIntent);
                    break;
                default:
                    // No content intent is attached, so tapping this notification opens nothing.
                    showNotification(remoteMessage, null);
                    break;

            }
        }
    }

    public void showNotification(RemoteMessage remoteMessage, PendingIntent pendingIntent) {
        Log.d("Notification", remoteMessage.getData().toString());
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8.0; on older versions the channel id given to the
        // builder below is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_id_01", "My Notifications", importance);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // Timings in milliseconds: start after 0, vibrate 100, pause 50, vibrate 100.
            notificationChannel.setVibrationPattern(new long[]{0, 100, 50, 100});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_channel_id_01");
        notificationBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(remoteMessage.getData().get("message"))
                .setContentIntent(pendingIntent);

        // The fixed id 1 makes each new notification replace the previous one rather than
        // stacking.
        notificationManager.notify(1, notificationBuilder.build());
    }

}
