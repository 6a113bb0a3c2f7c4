/*
 * Gson-mapped snapshot of market-wide figures: total cap and volume with their percents, gas
 * prices, dominance shares, DeFi totals and a dominance table keyed by string. Each field marked
 * @Expose and @SerializedName is read from its short JSON key. Any number missing from the JSON
 * stays zero and any string stays empty.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GlobalMetrics {
    var cryptoApiError: String? = null

    @SerializedName("total_m_c")
    @Expose
    var totalMarketCap: Float = 0f

    @SerializedName("total_mc_p")
    @Expose
    var totalMCPercent: Float = 0f

    @SerializedName("total_v")
    @Expose
    var totalVolume24h: Float = 0f

    @SerializedName("total_v_p")
    @Expose
    var totalVPercent: Float = 0f

    @SerializedName("gas_low")
    @Expose
    var gasLow = 0

    @SerializedName("gas_high")
    @Expose
    var gasHigh = 0

    @SerializedName("gas_avg")
    @Expose
    var gasAvg = 0

    @SerializedName("btc_d")
    @Expose
    var btcDominance = 0f

    @SerializedName("eth_d")
    @Expose
    var ethDominance = 0f

    @SerializedName("defi_market_cap")
    @Expose
    var defiMarketCap = 0f

    @SerializedName("defi_dominance")
    @Expose
    var defiDominance = 0f

    @SerializedName("defi_volume_24h")
    @Expose
    var defiVolume = 0f

    @SerializedName("defi_tvl")
    @Expose
    var defiTvl = 0f

    @SerializedName("defi_dominance_item")
    @Expose
    var defiDominanceItem: String = ""

    /**
     * Starts as an empty map, so if the key is absent from the JSON, readers still get a non-null
     * map.
     */
    @SerializedName("dominance_table")
    @Expose
    var dominances: Map<String, String> = mapOf()
}
