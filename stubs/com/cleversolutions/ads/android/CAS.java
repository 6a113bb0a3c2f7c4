// Stand-in for com.cleversolutions.ads.android.CAS (CAS ads SDK, not served): the settings and the manager
// builder; the manager built has no ad network behind it, so interstitials are never ready.
package com.cleversolutions.ads.android;

import android.app.Activity;
import android.content.Context;
import com.cleversolutions.ads.AdCallback;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.AdsSettings;
import com.cleversolutions.ads.ConsentFlow;
import com.cleversolutions.ads.MediationManager;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public final class CAS {
    private static final AdsSettings settings = new AdsSettings();

    public static AdsSettings getSettings() { return settings; }

    public static ManagerBuilder buildManager() { return new ManagerBuilder(); }

    public static final class ManagerBuilder {
        private final Set<AdType> adTypes = EnumSet.noneOf(AdType.class);

        public ManagerBuilder withCasId(String id) { return this; }
        public ManagerBuilder withAdTypes(AdType... types) { adTypes.addAll(Arrays.asList(types)); return this; }
        public ManagerBuilder withTestAdMode(boolean test) { return this; }
        public ManagerBuilder withConsentFlow(ConsentFlow flow) { return this; }

        /**
         * No ad network stands behind this manager, so interstitials are never ready and showing
         * one always fails, unlike the CAS SDK, which loads ads.
         */
        public MediationManager initialize(Context context) {
            final Set<AdType> types = EnumSet.copyOf(adTypes.isEmpty() ? EnumSet.allOf(AdType.class) : adTypes);
            return new MediationManager() {
                @Override public boolean isInterstitialReady() { return false; }

                @Override public void showInterstitial(Activity activity, AdCallback callback) {
                    if (callback != null) callback.onShowFailed(types.contains(AdType.Interstitial)
                            ? "No Fill" : "Manager is disabled for " + AdType.Interstitial);
                }
            };
        }
    }
}
