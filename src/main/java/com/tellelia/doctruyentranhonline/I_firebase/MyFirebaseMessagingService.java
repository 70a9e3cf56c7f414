/*
 * Receives Firebase Cloud Messaging messages and logs each sender. A message with a non-empty
 * notification body becomes a system notification, and tapping it opens MainActivity.
 * onMessageReceived filters the message and showNotification builds and posts it.
 */
package com.tellelia.doctruyentranhonline.I_firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tellelia.doctruyentranhonline.MainActivity;
import com.tellelia.doctruyentranhonline.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Log.d("MyFirebaseMsgService", "From: " + from);

        // data-only messages carry no notification part
        String body = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;

        // Messages with no body, or an empty one, are only logged, never shown.
        if (body != null && body.length() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void showNotification(String title, String message) {
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_ONE_SHOT the intent can be sent once. CLEAR_TOP brings an existing
        // MainActivity forward and closes activities above it instead of stacking another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i,
                PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_app_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setVibrate(new long[] { 1000 })
                .setContentIntent(pendingIntent);
        NotificationManager noManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The id is always 0, so each new notification replaces the previous one instead of adding
        // another.
        noManager.notify(0, noBuilder.build());
    }
}
