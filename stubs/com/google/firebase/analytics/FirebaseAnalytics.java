// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (needs a cloud project): each event and
// user property is recorded as a log line.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * The context given to getInstance is ignored, and events only go to logcat under TAG; none is
 * uploaded.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder("event ").append(name).append(" {");
        if (params != null) for (String k : params.keySet()) sb.append(' ').append(k).append('=').append(params.get(k));
        Log.i(TAG, sb.append(" }").toString());
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }
}
