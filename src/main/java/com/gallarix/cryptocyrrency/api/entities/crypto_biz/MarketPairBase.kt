/*
 * Holds the base currency's numeric id read from currency_id, which is zero when absent.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import com.google.gson.annotations.SerializedName

class MarketPairBase {
    @SerializedName("currency_id")
    var currencyId = 0
}
