/*
 * Wraps the quote found under the upper-case USD key; no other currency key is mapped.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import com.google.gson.annotations.SerializedName

class MarketsQuote {
    @SerializedName("USD")
    var usd = MarketPairUsd()
}
