/*
 * Holds a coin's descriptive details in a Serializable object with mutable fields, filled either
 * directly or by mapFromDB copying a CoinInfoDb row. isCacheValid compares localTimeStamp with the
 * current clock to decide whether the data is still fresh. prepareRows turns the non-empty link
 * fields into InfoRow entries for display. The two formatting helpers render dateAdded and
 * category as text for the UI.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import android.annotation.SuppressLint
import android.text.TextUtils
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.data.db.CoinInfoDb
import com.gallarix.cryptocyrrency.ui.detail.info.InfoRow
import com.gallarix.cryptocyrrency.util.capitalize
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class CoinInfo : Serializable {

    var name: String = ""
    var description: String = ""
    var symbol: String = ""
    var website: String = ""
    var twitter: String = ""
    var reddit: String = ""
    var explorer: String = ""
    var src: String = ""
    var category: String = ""

    var cId: Int = 0
    var dateAdded: Long = 0

    var localTimeStamp: Long = 0

    /**
     * Returns true only when less than two days (172,800,000 ms) have passed since localTimeStamp,
     * so a zero timestamp always reads as stale.
     */
    fun isCacheValid(): Boolean {
        return System.currentTimeMillis() - localTimeStamp < TimeUnit.DAYS.toMillis(2)
    }

    /**
     * Adds rows in a fixed order (website, twitter, reddit, source code) and skips empty fields;
     * explorer never gets a row.
     */
    fun prepareRows(): List<InfoRow> {
        val rows = mutableListOf<InfoRow>()
        if (!TextUtils.isEmpty(website))
            rows.add(InfoRow(R.drawable.website, website, R.string.website))
        if (!TextUtils.isEmpty(twitter))
            rows.add(InfoRow(R.drawable.twitter_64, twitter, R.string.twitter))
        if (!TextUtils.isEmpty(reddit))
            rows.add(InfoRow(R.drawable.reddit, reddit, R.string.reddit))
        if (!TextUtils.isEmpty(src))
            rows.add(InfoRow(R.drawable.src_code, src, R.string.source_code))

        return rows
    }

    /**
     * A dateAdded of zero or below gives an empty string instead of a formatted date.
     */
    fun getDateFormatted() = if (dateAdded > 0) sdf.format(Date(dateAdded)) else ""

    fun getCoinCategory(): String {
        return category.capitalize(Locale.getDefault())
    }

    companion object {
        @SuppressLint("ConstantLocale")
        val sdf = SimpleDateFormat("dd MMM, yyyy", Locale.getDefault())

        fun mapFromDB(coinInfoDb: CoinInfoDb): CoinInfo {
            val coinInfo = CoinInfo()
            coinInfo.name = coinInfoDb.name
            coinInfo.description = coinInfoDb.description
            coinInfo.symbol = coinInfoDb.symbol
            coinInfo.website = coinInfoDb.website
            coinInfo.twitter = coinInfoDb.twitter
            coinInfo.reddit = coinInfoDb.reddit
            coinInfo.explorer = coinInfoDb.explorer
            coinInfo.src = coinInfoDb.sourceCode
            coinInfo.category = coinInfoDb.category
            coinInfo.cId = coinInfoDb.chartId
            coinInfo.dateAdded = coinInfoDb.dateAdded
            coinInfo.localTimeStamp = coinInfoDb.timeStamp
            return coinInfo
        }
    }


}
