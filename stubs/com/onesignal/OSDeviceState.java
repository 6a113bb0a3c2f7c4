// Stand-in for com.onesignal.OSDeviceState: the OneSignal user id of this install and its push state.
package com.onesignal;

import android.content.Context;
import androidx.core.app.NotificationManagerCompat;

public class OSDeviceState {
    private final Context context;
    private final String userId;

    OSDeviceState(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    public String getUserId() { return userId; }

    public boolean areNotificationsEnabled() { return NotificationManagerCompat.from(context).areNotificationsEnabled(); }

    /** Subscribed when there is a user id and the system lets the app post notifications. */
    public boolean isSubscribed() { return userId != null && areNotificationsEnabled(); }
}
