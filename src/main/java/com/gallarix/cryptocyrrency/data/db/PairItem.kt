/*
 * Realm-persisted price snapshot of one coin quoted in one currency, keyed by a string built from
 * chart id and currency. fromResponse copies identity and percent-change fields from a
 * RestItemExtended and takes the price as a separate argument.
 */
package com.gallarix.cryptocyrrency.data.db

import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Locale

open class PairItem : RealmObject() {

    @PrimaryKey
    var id: String = ""
    var currency: String = ""
    var symbol = ""
    var coinId = ""
    var chartId = 0
    var price = 0f
    var percent1h = 0f
    var percent1d = 0f
    var percent1w = 0f
    var percent1m = 0f

    companion object {
        private const val IdPattern: String = "%s_%s"

        fun constructId2(
            chartId: Int,
            currency: String
        ): String {
            // Joins the chart id and currency with an underscore and lowercases the result with
            // the root locale, so 1027 and "USD" give "1027_usd", and any letter case of the same
            // pair maps to one primary key.
            return String.format(
                IdPattern,
                chartId.toString(),
                currency
            ).lowercase(Locale.ROOT)
        }

        fun fromResponse(
            cryptoItemV3: RestItemExtended,
            currency: String,
            price: Float
        ): PairItem {
            val pairItem = PairItem()
            pairItem.id = constructId2(cryptoItemV3.chartId, currency)
            pairItem.currency = currency
            pairItem.chartId = cryptoItemV3.chartId
            pairItem.symbol = cryptoItemV3.symbol
            pairItem.coinId = cryptoItemV3.id
            pairItem.price = price
            pairItem.percent1h = cryptoItemV3.percentChange1h
            // The 24-hour, 7-day and 30-day changes land in the 1d, 1w and 1m fields.
            pairItem.percent1d = cryptoItemV3.percentChange24h
            pairItem.percent1w = cryptoItemV3.percentChange7d
            pairItem.percent1m = cryptoItemV3.percentChange30d
            return pairItem
        }
    }
}
