/*
 * Turns incoming Intents into coin-detail navigation results. handleIntentForDeepLink checks the
 * data Uri path first, then falls back to a "c_id" extra, and reports through the callback as
 * DeepLinkResult.Success or Error. extractUrl separately reads a non-empty "url" extra.
 */
package com.gallarix.cryptocyrrency.util

import android.content.Intent
import android.os.Bundle
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.util.log.MyLog

class IntentHelper {

    /**
     * Error carries a string resource id, not message text.
     */
    sealed class DeepLinkResult {
        data class Success(val chartId: Int, val currency: String, val currency2: String?) : DeepLinkResult()
        data class Error(val message: Int) : DeepLinkResult()
    }

    fun extractUrl(extras: Bundle?): String? {

        extras?.let {
            // Log all extras
            MyLog.info(TAG, it.toFormattedLog("extractUrl: Received extras:"))
            // An empty "url" value is treated as absent and gives null.
            return it.getString("url")?.takeIf { url ->
                url.isNotEmpty().also { exists ->
                    if (exists) MyLog.info(TAG, "URL from extras: $url")
                }
            }
        }
        return null
    }

    // This function takes an Intent and a callback function that will be called with the result
    fun handleIntentForDeepLink(intent: Intent, callback: (DeepLinkResult) -> Unit) {
        val uri = intent.data
        val path = uri?.path

        MyLog.info(TAG, "handleIntent: Received path=$path")

        if (path?.startsWith(DEEP_LINK_PRICE_ALERTS) == true) {
            // For the path "/coin-detail/123", the remainder "123" becomes cid 123 and the result
            // is Success(123, "USD", null). A non-numeric remainder maps to -1 and produces an
            // Error.
            val cidStr = path.substring(DEEP_LINK_PRICE_ALERTS.length)

            val cid = runCatching { cidStr.toInt() }.getOrElse {
                MyLog.error(TAG, "Error parsing cid from path: $path", it)
                -1
            }

            if (cid > 0) {
                MyLog.info(TAG, "Deep link parsed successfully with cid=$cid")
                // Call the callback with DeepLinkResult.Success
                callback(DeepLinkResult.Success(cid, "USD", null))
            } else {
                MyLog.error(TAG, "Invalid deep link: cid is null or invalid")
                // Call the callback with DeepLinkResult.Error, including the resource ID
                callback(DeepLinkResult.Error(R.string.coin_no_exist_msg))
            }

        } else if(intent.extras?.also { extras ->
                MyLog.info(TAG, extras.toFormattedLog("handleIntent: Received extras:"))
            }?.containsKey("c_id") == true) {
            with(intent.extras!!) {
                // A missing or non-Int value yields 0, which fails the check below.
                val chartId = this.getInt("c_id", 0)
                val coinId = this.getString("coin_id", "") ?: ""
                val currency = this.getString("currency", "USD") ?: "USD"
                val currency2 = this.getString("second_currency", null)

                // coin_id is only validated here and is not passed on in the result.
                if (chartId != 0 && coinId.isNotEmpty()) {
                    MyLog.info(TAG, "Intent parsed successfully with chartId=$chartId, coinId=$coinId")
                    callback(DeepLinkResult.Success(chartId, currency, currency2))
                } else {
                    MyLog.error(TAG, "Invalid extras: chartId is 0 or coinId is empty")
                    callback(DeepLinkResult.Error(R.string.coin_no_exist_msg))
                }
            }
        } else if (intent.extras != null) {
            MyLog.warn(TAG, "Intent extras do not contain C_ID key")
        }
    }

    companion object {
        private const val TAG = "IntentHelper"
        private const val DEEP_LINK_PRICE_ALERTS: String = "/coin-detail/"
    }
}
