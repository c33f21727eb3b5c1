// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging,
// firebase-messaging): the Service that pushes are delivered to. Its hooks do nothing here; the app
// overrides them. The host delivers a push by calling onMessageReceived with a RemoteMessage on the
// created service, and a new token by calling onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.FirebaseApp;

public class FirebaseMessagingService extends Service {

    /** The service may run without any activity, so it sets up the default FirebaseApp itself. */
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
