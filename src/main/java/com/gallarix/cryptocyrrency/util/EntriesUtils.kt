/*
 * Holds shared error and status string codes and looks up currency symbols. getCurrencySymbol
 * builds a name-to-symbol map from the fiat and crypto string arrays on first use and serves later
 * lookups from it.
 */
package com.gallarix.cryptocyrrency.util

import android.content.Context
import com.gallarix.cryptocyrrency.MainApplication
import com.gallarix.cryptocyrrency.R

object EntriesUtils {
    const val BAD_FILE = "BAD_FILE"
    const val EMPTY_USER_ID = "emptyUserId"
    const val NO_INTERNET = "no_internet"
    const val LIMIT_REACHED = "LIMIT_REACHED"
    const val COMMON_ERROR = "error"
    const val NOT_EXIST = "NOT_EXIST"
    
    private var currencyMap = mutableMapOf<String, String>()
    private const val DELIMITER = " "
    
    private fun buildCurrencyMap(context: Context) {
        (context.resources.getStringArray(R.array.fiat_currencies) +
                context.resources.getStringArray(R.array.crypto_currencies)).forEach {
            // Each entry must be a name and a symbol separated by one space, e.g. "usd $" stores
            // usd -> $; entries splitting into any other count are dropped.
            val currencyDivided = it.trim().split(DELIMITER)
            if (currencyDivided.size == 2) {
                currencyMap[currencyDivided[0]] = currencyDivided[1]
            }
        }
    }
    
    fun getCurrencySymbol(name: String): String {
        MainApplication.mainApplication?.let {
            // If no entry parses, the map stays empty and is rebuilt on every call.
            if (currencyMap.isEmpty()) {
                buildCurrencyMap(it)
            }
            // The name is lower-cased before lookup; unknown names give an empty string.
            return currencyMap[name.lowercase()] ?: ""
        }
        return ""
    }
}
