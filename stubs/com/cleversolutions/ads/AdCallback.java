// Stand-in for com.cleversolutions.ads.AdCallback (CAS ads SDK, not served): the full-screen ad callback.
package com.cleversolutions.ads;

public interface AdCallback {
    void onShowFailed(String message);
}
