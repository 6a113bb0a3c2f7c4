// Stand-in for com.google.firebase.messaging.FirebaseMessaging (needs a cloud project): the push token is
// made once per install (a random UUID) and kept in SharedPreferences.
package com.google.firebase.messaging;

import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() { return instance; }

    public synchronized Task<String> getToken() {
        try {
            SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
                    .getSharedPreferences("firebase_messaging", 0);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString("token", token).apply();
            }
            return Tasks.forResult(token);
        } catch (IllegalStateException e) {
            return Tasks.forException(e);
        }
    }
}
