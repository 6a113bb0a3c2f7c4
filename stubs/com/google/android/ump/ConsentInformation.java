// Stand-in for com.google.android.ump.ConsentInformation (Google UMP consent SDK, not served): an update
// succeeds and reports consent not required, with no form available.
package com.google.android.ump;

import android.app.Activity;

/**
 * The success listener runs at once, before requestConsentInfoUpdate returns, whereas the UMP SDK
 * asks its server and calls back later.
 */
public class ConsentInformation {
    private int consentStatus = ConsentStatus.UNKNOWN;

    ConsentInformation() {}

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        consentStatus = ConsentStatus.NOT_REQUIRED;
        success.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() { return consentStatus; }

    public boolean isConsentFormAvailable() { return false; }

    public interface ConsentStatus {
        int UNKNOWN = 0, NOT_REQUIRED = 1, REQUIRED = 2, OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
