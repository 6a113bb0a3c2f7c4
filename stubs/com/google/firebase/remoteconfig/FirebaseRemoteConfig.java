// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (needs a cloud project): serves the
// defaults read from the app's XML resource (<defaultsMap><entry><key/><value/></entry>); with no server,
// fetchAndActivate completes successfully and the defaults stay the active values.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.util.HashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;

/**
 * Each Task comes back already complete, with the work done on the calling thread, whereas the SDK
 * reads defaults and fetches in the background.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private boolean activated;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser p = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId)) {
            String key = null, value = null;
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG && p.getName().equals("key")) key = p.nextText().trim();
                else if (e == XmlPullParser.START_TAG && p.getName().equals("value")) value = p.nextText();
                else if (e == XmlPullParser.END_TAG && p.getName().equals("entry")) {
                    if (key != null) read.put(key, value == null ? "" : value);
                    key = null;
                    value = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (values) { values.putAll(read); }
        return Tasks.forResult(null);
    }

    /** Succeeds; true on the first activation, false when the active values were already in place. */
    public Task<Boolean> fetchAndActivate() {
        boolean first = !activated;
        activated = true;
        return Tasks.forResult(first);
    }

    public String getString(String key) {
        synchronized (values) { String v = values.get(key); return v == null ? "" : v; }
    }

    public boolean getBoolean(String key) {
        String v = getString(key).trim().toLowerCase();
        // Firebase also counts "t" as true; this stub does not, so "t" gives false.
        return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("y") || v.equals("on");
    }

    public long getLong(String key) {
        try { return Long.parseLong(getString(key).trim()); } catch (NumberFormatException e) { return 0L; }
    }

    public double getDouble(String key) {
        try { return Double.parseDouble(getString(key).trim()); } catch (NumberFormatException e) { return 0.0; }
    }
}
