/*
 * Coin identity plus its trading pairs, with market_pairs mapped from its snake-case key and the
 * other fields matched by name.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import com.google.gson.annotations.SerializedName

class MarketData {
    var id = 0
    var name = ""
    var symbol = ""

    @SerializedName("market_pairs")
    var marketPairs = listOf<MarketPair>()
}
