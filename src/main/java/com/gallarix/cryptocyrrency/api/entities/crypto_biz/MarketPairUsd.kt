/*
 * USD price and 24-hour volume for a pair, both defaulting to zero when absent.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import com.google.gson.annotations.SerializedName

class MarketPairUsd {
    var price = 0f

    @SerializedName("volume_24h")
    var volume24h = 0f

}
