/*
 * Builds one heat-map tile for a coin: the value that sizes it (market cap or volume), that
 * value's share of a total, three text labels and a background drawable picked from the selected
 * period's percent change. The base item is always built with the DAY sparkline, no second
 * currency and unminimized stats.
 */
package com.gallarix.cryptocyrrency.ui.business.data

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.ui.home.heat_map.BlockSize
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.RectRender
import com.gallarix.cryptocyrrency.util.percent
import com.gallarix.cryptocyrrency.util.price
import java.io.Serializable

class GridRenderItem(cryptoItemFull: RestItemExtended, var performance: OHLC, blockSize: BlockSize, wholeValue: Double, currency: String) : HomeTickerItem(cryptoItemFull, OHLC.DAY, currency, null, false), Serializable {
    var valueForRender: Double = 0.0
    private val peacePercent: Double
    val label1: String
    val label2: String
    val label3: String
    var bounds: RectRender
    var textSize = 16.0f

    val percent: Float
        get() {
            // Any period other than HOUR, DAY, WEEK or MONTH falls back to the 1-day change.
            return when (performance) {
                OHLC.HOUR -> percentChange1h
                OHLC.DAY -> percentChange1d
                OHLC.WEEK -> percentChange1w
                OHLC.MONTH -> percentChange1m
                else -> percentChange1d
            }
        }

    val bgColorRes: Int
        get() = when {
            // Buckets by example: 3.0 gives positive5, 7.2 gives positive15, exactly -5.0 gives
            // negative15, and -20 falls through to negative25.
            percent == 0f -> R.drawable.heatmap_neutral
            percent > 0f && percent < 5f -> R.drawable.heatmap_positive5
            percent >= 5f && percent < 15f -> R.drawable.heatmap_positive15
            percent >= 15f -> R.drawable.heatmap_positive25
            percent < 0f && percent > -5f -> R.drawable.heatmap_negative5
            percent <= -5f && percent > -15f -> R.drawable.heatmap_negative15
            else -> R.drawable.heatmap_negative25
        }

    init {
        valueForRender = if (blockSize == BlockSize.MCap) cryptoItemFull.mCap else cryptoItemFull.volume
        peacePercent = valueForRender / wholeValue
        label1 = cryptoItemFull.symbol
        label2 = cryptoItemFull.currentPrice.toFloat().price(currency)
        // This label is formatted once at construction, so changing performance later updates
        // percent and bgColorRes but not label3.
        label3 = percent.percent()

        bounds = RectRender()
        textSize = 16.0f
    }
}
