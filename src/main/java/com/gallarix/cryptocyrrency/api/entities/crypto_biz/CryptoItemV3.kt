/*
 * Maps a coin's market data from short JSON keys through Gson annotations. It matches the full
 * item's layout but adds a BTC price and reads key s into a supply field. It has no tags or chart.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CryptoItemV3 {

    @Expose
    @SerializedName("c_id")
    var chartId = 0

    @Expose
    @SerializedName("m1")
    var mCap: Double = 0.0

    @Expose
    @SerializedName("p1")
    var currentPrice: Double = 0.0

    /**
     * These fields lack Expose, so Gson keeps their defaults when it is set to require that
     * annotation.
     */
    var id: String = ""
    var name: String = ""
    var rank: Int = 1
    var symbol: String = ""
    var t_s: Double = 0.0
    var m_s: Double = 0.0

    @Expose
    @SerializedName("p_usd")
    var priceUsd: Double = 0.0

    @Expose
    @SerializedName("p_btc")
    var priceBtc: Double = 0.0

    @Expose
    @SerializedName("v1")
    var volume: Double = 0.0

    @Expose
    @SerializedName("p_1h")
    var percentChange1h: Float = 0f

    @Expose
    @SerializedName("p_24h")
    var percentChange24h: Float = 0f

    @Expose
    @SerializedName("p_7d")
    var percentChange7d: Float = 0f

    @Expose
    @SerializedName("p_30d")
    var percentChange30d: Float = 0f

    @Expose
    @SerializedName("p2")
    var secondPrice = 0f

    /**
     * The JSON key s lands in this field, not in a field named s.
     */
    @Expose
    @SerializedName("s")
    var availableSupply = 0.0

    /**
     * This stays at -1 when the key is absent.
     */
    @Expose
    @SerializedName("ac")
    var accuracy = -1
}
