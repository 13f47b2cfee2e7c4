// Stand-in for Firebase Cloud Messaging (not available here).
// A data message reaches the service as a started intent with the action com.google.firebase.MESSAGING_EVENT and the
// data as string extras; it is handed to onMessageReceived on the service's thread. A new token comes the same way
// with the action com.google.firebase.messaging.NEW_TOKEN and the extra "token": it replaces the stored token and is
// handed to onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread here, unlike FCM, which calls these on a background thread.
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null)
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        else if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction()) && intent.getStringExtra("token") != null) {
            FirebaseMessaging.getInstance().storeToken(intent.getStringExtra("token"));
            onNewToken(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
