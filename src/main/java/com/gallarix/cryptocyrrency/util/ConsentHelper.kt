/*
 * Runs the User Messaging Platform consent flow for an activity and reports the outcome through
 * one Boolean callback. checkAndLoadConsentForm first requests a consent info update; on success
 * it records in PrefManager that the check ran, then loads the form, which is shown only while
 * consent is still required. The callback gets true when no form is available or consent is not
 * required, and the resulting status when the form is shown. It gets false on any update or load
 * error.
 */
package com.gallarix.cryptocyrrency.util

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.gallarix.cryptocyrrency.data.PrefManager

class ConsentHelper(val prefManager: PrefManager) {
    
    private fun getConsentRequestParams(context: Context): ConsentRequestParameters {
        return ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()
    }
    
    private fun loadConsentForm(
        activity: AppCompatActivity,
        consentInformation: ConsentInformation,
        onConsentChecked: (Boolean) -> Unit
    ) {
        UserMessagingPlatform.loadConsentForm(
            activity.applicationContext,
            { consentForm ->
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    // Status is read again after dismissal, so the callback gets true only when
                    // the user's choice left it OBTAINED.
                    consentForm.show(activity) {
                        val consentStatus = consentInformation.consentStatus
                        onConsentChecked(consentStatus == ConsentInformation.ConsentStatus.OBTAINED)
                    }
                } else {
                    onConsentChecked(true)
                }
            },
            {
                onConsentChecked(false)
            }
        )
        
    }

    fun checkAndLoadConsentForm(activity: AppCompatActivity, onConsentChecked: (Boolean) -> Unit) {
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity.applicationContext)
        consentInformation.requestConsentInfoUpdate(
            activity,
            getConsentRequestParams(activity.applicationContext),
            {
                // Set on every successful update, before any form loads, so isConsentChecked
                // reports true even if the form then fails to load or consent is declined.
                prefManager.setConsentChecked(true)
                
                if (consentInformation.isConsentFormAvailable) {
                    loadConsentForm(activity, consentInformation, onConsentChecked)
                } else {
                    onConsentChecked(true)
                }
            },
            {
                onConsentChecked(false)
            }
        )
    }
    
    /**
     * Reflects the flag that checkAndLoadConsentForm sets after a successful info update.
     */
    fun isConsentChecked(): Boolean {
        return prefManager.isConsentChecked()
    }
}
