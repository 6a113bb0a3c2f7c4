/*
 * Maps one coin's market snapshot from short JSON keys into mutable fields, using Gson
 * annotations. The fields default to zero, empty or -1 values. If Gson is set to require Expose,
 * only the annotated fields are filled, and the rest keep their defaults.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CryptoItemFull {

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
     * These fields have no Expose, so a Gson instance that requires it leaves them at their
     * initial values.
     */
    var id: String = ""
    var name: String = ""
    var rank: Int = 1
    var symbol: String = ""

    /**
     * This field has no SerializedName, so its JSON key is the field name s.
     */
    @Expose
    var s: Double = 0.0
    var t_s: Double = 0.0
    var m_s: Double = 0.0

    @Expose
    @SerializedName("p_usd")
    var priceUsd: Double = 0.0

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
     * This defaults to -1 rather than 0 when the key is missing.
     */
    @Expose
    @SerializedName("ac")
    var accuracy = -1

    @Expose
    @SerializedName("tvl")
    var tvl = 0L

    @Expose
    @SerializedName("tags")
    var tags: List<TagItem> = emptyList()

    @Expose
    @SerializedName("chart")
    var chart: List<Long> = emptyList()
}
