// Stand-in for com.cleversolutions.ads.AdViewListener (CAS ads SDK, not served): banner view events.
package com.cleversolutions.ads;

import com.cleversolutions.ads.android.CASBannerView;

public interface AdViewListener {
    void onAdViewLoaded(CASBannerView view);

    void onAdViewFailed(CASBannerView view, AdError error);

    void onAdViewClicked(CASBannerView view);

    void onAdViewPresented(CASBannerView view, AdStatusHandler info);
}
