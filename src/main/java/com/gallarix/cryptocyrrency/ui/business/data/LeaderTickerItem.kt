/*
 * Wraps a coin for a leaderboard row and copies its USD and current prices at construction. The
 * row's second column depends on the leader type, and the row can also hold chart data that is not
 * serialized.
 */
package com.gallarix.cryptocyrrency.ui.business.data

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import com.github.mikephil.charting.data.LineData
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.util.LeaderTypes
import com.gallarix.cryptocyrrency.util.MyFormatter
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.percentWithTxt
import java.io.Serializable

class LeaderTickerItem(
        var item: RestItemExtended,
        var currency: String,
        var leaderTypes: LeaderTypes)
    : BaseTickerItem(item), Serializable {

    var priceUsd: Double = item.priceUsd
    var currentPrice: Double = item.currentPrice
    /**
     * Excluded from Java serialization, so a deserialized item has null chart data that must be
     * built again.
     */
    @Transient
    var lineData: LineData? = null

    fun getSecondValue(ctx: Context) : Spannable {
        // MOST_TRADED rows show the 24h volume in minimized form; every other type shows the 24h
        // percent change as styled text for the day period.
        return if (leaderTypes == LeaderTypes.MOST_TRADED) {
            SpannableString(MyFormatter.formatVolumeForList(currency, item.volume, true))
        } else {
            item.percentChange24h.percentWithTxt(ctx, OHLC.DAY)
        }
    }
}
