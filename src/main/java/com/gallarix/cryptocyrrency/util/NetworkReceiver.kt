/*
 * Handles broadcasts by re-checking premium status through the billing helper when the device goes
 * from offline to online. It remembers the last seen connectivity state between broadcasts.
 */
package com.gallarix.cryptocyrrency.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.gallarix.cryptocyrrency.util.log.MyLog

class NetworkReceiver(
    private var billingHelper: BillingHelper,
    private var networkHelper: NetworkHelper,
) : BroadcastReceiver() {

    private var nowOnline = networkHelper.isAvailable()

    override fun onReceive(context: Context?, intent: Intent?) {
        // The check runs only on a transition to online. Repeated broadcasts while already online
        // don't trigger it again.
        if (networkHelper.isAvailable() && !nowOnline) {
            MyLog.info("NetworkReceiver", "CheckPremium")
            billingHelper.checkPremium()
        }
        nowOnline = networkHelper.isAvailable()
    }
}
