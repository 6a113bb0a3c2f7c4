// Stand-in for com.cleversolutions.ads.MediationManager (CAS ads SDK, not served): the initialized ad
// manager; with no ad network here interstitials are never ready.
package com.cleversolutions.ads;

import android.app.Activity;

public interface MediationManager {
    boolean isInterstitialReady();

    void showInterstitial(Activity activity, AdCallback callback);
}
