// Stand-in for com.google.firebase.messaging.FirebaseMessagingService: the service a push is delivered
// to; with no push server, a caller (a test) hands it a RemoteMessage or a new token directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
