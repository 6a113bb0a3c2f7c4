// Stand-in for com.onesignal.OneSignal (push service, needs its server): the user id is made once per
// install and kept in SharedPreferences, tags are kept locally in SharedPreferences.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;

public class OneSignal {
    private static Context context;
    private static String appId;
    private static boolean locationShared = true;

    public static synchronized void initWithContext(Context c) {
        context = c.getApplicationContext();
        SharedPreferences prefs = prefs("onesignal");
        if (!prefs.contains("user_id")) prefs.edit().putString("user_id", UUID.randomUUID().toString()).apply();
    }

    public static void setAppId(String id) { appId = id; }

    public static void setLocationShared(boolean shared) { locationShared = shared; }

    /** Null until initWithContext and setAppId have been called. */
    public static synchronized OSDeviceState getDeviceState() {
        if (context == null || appId == null) return null;
        return new OSDeviceState(context, prefs("onesignal").getString("user_id", null));
    }

    public static void sendTag(String key, String value) {
        if (context != null) prefs("onesignal_tags").edit().putString(key, value).apply();
    }

    public static void deleteTag(String key) {
        if (context != null) prefs("onesignal_tags").edit().remove(key).apply();
    }

    private static SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
