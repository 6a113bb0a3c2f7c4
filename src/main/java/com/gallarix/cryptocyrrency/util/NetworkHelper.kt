/*
 * Asks the connectivity service for the active network. It reports whether that network uses
 * Wi-Fi, cellular, Ethernet, Bluetooth or VPN transport.
 */
package com.gallarix.cryptocyrrency.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import javax.inject.Inject

class NetworkHelper @Inject constructor(private val context: Context) {

    fun isAvailable(): Boolean {
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

        return if (connMgr != null) {
            // No active network, or no capabilities for it, yields false.
            val network = connMgr.activeNetwork ?: return false
            val capabilities = connMgr.getNetworkCapabilities(network)
            return capabilities?.hasAnyTransportType() ?: false
        } else false
    }

    private fun NetworkCapabilities.hasAnyTransportType(): Boolean =
        listOf(
            NetworkCapabilities.TRANSPORT_WIFI,
            NetworkCapabilities.TRANSPORT_CELLULAR,
            NetworkCapabilities.TRANSPORT_ETHERNET,
            NetworkCapabilities.TRANSPORT_BLUETOOTH,
            NetworkCapabilities.TRANSPORT_VPN,
        )
            .any {
                hasTransport(it)
            }

}
