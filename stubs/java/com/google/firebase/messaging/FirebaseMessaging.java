// Stand-in for Firebase Cloud Messaging (not available here).
// getToken gives a token made once per install and kept in the app's preferences.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public synchronized Task<String> getToken() {
        String token = prefs().getString("token", null);
        if (token == null) {
            // A random UUID, not a token FCM would accept.
            token = UUID.randomUUID().toString();
            storeToken(token);
        }
        return Tasks.forResult(token);
    }

    synchronized void storeToken(String token) {
        prefs().edit().putString("token", token).commit();
    }

    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    }
}
