/*
 * Holds one coin's descriptive details as a Realm-persisted object, keyed by chart id. A fresh
 * unmanaged instance is built from an API CoinInfo response by mapFromResponse.
 */
package com.gallarix.cryptocyrrency.data.db

import com.gallarix.cryptocyrrency.api.entities.crypto_biz.CoinInfo
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CoinInfoDb : RealmObject() {

    /**
     * As the Realm primary key, each stored CoinInfoDb needs a distinct chartId.
     */
    @PrimaryKey
    var chartId: Int = 0
    var symbol: String = ""
    var name: String = ""
    var description: String = ""
    var website: String = ""
    var twitter: String = ""
    var reddit: String = ""
    var explorer: String = ""
    var sourceCode: String = ""
    var category: String = ""
    var dateAdded: Long = 0
    var timeStamp: Long = 0


    companion object {

        /**
         * Copies fields one by one; only src and cId change names, becoming sourceCode and
         * chartId.
         */
        fun mapFromResponse(coinInfo: CoinInfo): CoinInfoDb {
            val coinInfoDb = CoinInfoDb()
            coinInfoDb.name = coinInfo.name
            coinInfoDb.description = coinInfo.description
            coinInfoDb.symbol = coinInfo.symbol
            coinInfoDb.website = coinInfo.website
            coinInfoDb.twitter = coinInfo.twitter
            coinInfoDb.reddit = coinInfo.reddit
            coinInfoDb.explorer = coinInfo.explorer
            coinInfoDb.sourceCode = coinInfo.src
            coinInfoDb.category = coinInfo.category
            coinInfoDb.chartId = coinInfo.cId
            coinInfoDb.dateAdded = coinInfo.dateAdded
            // Set from the device clock in milliseconds when mapped, not taken from the response.
            coinInfoDb.timeStamp = System.currentTimeMillis()
            return coinInfoDb
        }

    }

}
