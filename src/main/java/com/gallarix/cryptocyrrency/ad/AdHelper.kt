/*
 * Shows an interstitial ad only after a delay has passed since the last startAd call. tryShowInter
 * compares the elapsed time with the shared delayTime, then shows an ad if the activity's
 * mediation manager has one ready. This object is the ad callback, and it only logs failures.
 */
package com.gallarix.cryptocyrrency.ad

import android.app.Activity
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.MediationManager
import com.gallarix.cryptocyrrency.util.casManager
import com.gallarix.cryptocyrrency.util.log.MyLog

class AdHelper : AdCallback {

    private var appStartTime: Long = System.currentTimeMillis()

    companion object {
        private const val TAG: String = "Interstitial"
        var delayTime: Int = 0
    }

    fun startAd() {
        appStartTime = System.currentTimeMillis()
    }

    fun tryShowInter(activity: Activity) {
        val elapsedTime: Long = System.currentTimeMillis() - appStartTime
        val manager: MediationManager = activity.casManager
        MyLog.info(TAG, "Interstitial: elapsedTime=${elapsedTime/1000}, configDelayTime=$delayTime, Interstitial Ready: ${manager.isInterstitialReady()}")
        // elapsedTime is in milliseconds and delayTime is compared with it unscaled, so delayTime
        // 5000 waits five seconds and 0 never blocks.
        if (elapsedTime < delayTime) {
            return  //no need to show interstitial ad
        }

        if (manager.isInterstitialReady()) {
            manager.showInterstitial(activity, this)
        }
    }

    override fun onShowFailed(message: String) {
        MyLog.info(TAG, "onShowFailed: $message")
    }
}
