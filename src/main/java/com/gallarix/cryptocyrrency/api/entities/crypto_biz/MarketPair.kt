/*
 * One trading pair: the base currency id, the exchange, the pair label and its USD quote. Nested
 * objects start as empty instances, so a missing key still yields non-null objects with zero or
 * empty fields.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import com.google.gson.annotations.SerializedName

class MarketPair {
    @SerializedName("market_pair_base")
    var marketPairBase = MarketPairBase()
    var exchange = MarketPairExchange()

    @SerializedName("market_pair")
    var marketPair = ""
    var quote = MarketsQuote()
}
