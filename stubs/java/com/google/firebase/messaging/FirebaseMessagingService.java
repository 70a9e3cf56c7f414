// Stand-in for Firebase Messaging's service: a start intent's extras (from, title, body) become a RemoteMessage for onMessageReceived; no push server.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, unlike Firebase's background delivery.
        onMessageReceived(new RemoteMessage(intent.getStringExtra("from"),
                intent.getStringExtra("title"), intent.getStringExtra("body")));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
