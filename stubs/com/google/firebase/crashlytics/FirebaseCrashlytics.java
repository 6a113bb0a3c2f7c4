// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (needs a cloud project): log lines,
// exceptions and the user id are recorded as log lines.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() { return instance; }

    public void log(String message) { Log.i(TAG, message); }

    public void recordException(Throwable throwable) { Log.e(TAG, "non-fatal", throwable); }

    public void setUserId(String id) { Log.i(TAG, "user id " + id); }
}
