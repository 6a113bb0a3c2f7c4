/*
 * Extends the base coin identity with market figures, each annotated field bound by Gson to a
 * short JSON key through @SerializedName and starting at zero or an empty tag list. Prices, market
 * cap and volume are Double, the percent changes and secondPrice are Float, and tvl is Long.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RestItemDetail : RestItemBase(), Serializable {

    @Expose
    @SerializedName("p1")
    var currentPrice: Double = 0.0

    @Expose
    @SerializedName("m1")
    var mCap: Double = 0.0

    @Expose
    @SerializedName("p_1h")
    var percentChange1h: Float = 0f

    @Expose
    @SerializedName("p_24h")
    var percentChange24h: Float = 0f

    @Expose
    @SerializedName("p_30d")
    var percentChange30d: Float = 0f

    @Expose
    @SerializedName("p_7d")
    var percentChange7d: Float = 0f

    @Expose
    @SerializedName("p2")
    var secondPrice : Float = 0f

    @Expose
    @SerializedName("p_usd")
    var priceUsd: Double = 0.0

    @Expose
    @SerializedName("v1")
    var volume: Double = 0.0

    @Expose
    @SerializedName("tvl")
    var tvl: Long = 0


    @Expose
    @SerializedName("tags")
    var tags: List<TagItem> = emptyList()


    var m_s: Double = 0.0

    var t_s: Double = 0.0

    var s: Double = 0.0
}
