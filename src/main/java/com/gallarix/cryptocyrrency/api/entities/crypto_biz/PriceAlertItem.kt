/*
 * Holds one price alert's display state, with styled Spannable text for its state and both
 * thresholds. The currency defaults to USD.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import android.text.Spannable

data class PriceAlertItem(

    var chartId: Int,
    var symbolCurrency: String,
    var activeState: Spannable,
    var compareForMore: Spannable,
    var compareForLess: Spannable,
    var isRepeating: Boolean,
    var isNotSynced: Boolean,
    var interval: Int,
    var currentPriceFormatted: String = "",

    var currency: String = "USD"
)
