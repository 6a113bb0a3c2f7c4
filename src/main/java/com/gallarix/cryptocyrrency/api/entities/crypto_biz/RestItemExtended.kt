/*
 * Holds one coin's market snapshot (volume, market cap, USD and other prices, percentage changes
 * over 1h, 24h, 7d and 30d, and chart points), adding these fields to RestItemBase. Gson fills the
 * fields through their short serialized keys, and a factory builds a blank item keyed only by
 * chart id.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.math.BigDecimal

class RestItemExtended : RestItemBase(), Serializable {
    var s = 0.0

    /**
     * Goes through the float's string form so the BigDecimal keeps the short decimal digits: 1.1f
     * gives 1.1 rather than the long binary expansion 1.10000002384185791015625.
     */
    fun percent24hBigDecimal(): BigDecimal = BigDecimal(percentChange24h.toString())

    @Expose
    @SerializedName("v1")
    var volume: Double = 0.toDouble()

    @Expose
    @SerializedName("m1")
    var mCap: Double = 0.toDouble()

    @Expose
    @SerializedName("p_1h")
    var percentChange1h: Float = 0.toFloat()

    @Expose
    @SerializedName("p_24h")
    var percentChange24h: Float = 0.toFloat()

    @Expose
    @SerializedName("p_30d")
    var percentChange30d: Float = 0.toFloat()

    @Expose
    @SerializedName("p_7d")
    var percentChange7d: Float = 0.toFloat()

    @Expose
    @SerializedName("p_usd")
    var priceUsd: Double = 0.toDouble()

    @Expose
    @SerializedName("p2")
    var secondPrice: Float = 0.toFloat()

    @Expose
    @SerializedName("p1")
    var currentPrice: Double = 0.toDouble()

    @Expose
    @SerializedName("chart")
    var chart: List<Long> = emptyList()

    companion object {
        // Returns an item whose only set value is chartId; every field declared in this class
        // stays at its zero or empty default.
        fun fromChartId(chartId: Int): RestItemExtended {
            val result = RestItemExtended()
            result.chartId = chartId
            return result
        }
    }
}
