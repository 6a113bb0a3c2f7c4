/*
 * Turns a REST detail item into display data. The raw prices and percent changes are kept as
 * numbers. Strings for the second-currency price, market cap, volume, supplies and TVL are built
 * once, in the init block. The base identity fields are copied first by BaseTickerItem's
 * constructor, which runs before this init.
 */
package com.gallarix.cryptocyrrency.ui.business.data

import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemDetail
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.TagItem
import com.gallarix.cryptocyrrency.util.FilterCleaner
import com.gallarix.cryptocyrrency.util.MyFormatter
import com.gallarix.cryptocyrrency.util.price
import java.io.Serializable

class DetailTickerItem(
        item: RestItemDetail,
        val currency: String,
        secondCurrency: String?) : BaseTickerItem(item), Serializable {
    var priceSecondFormatted: String = ""
    var mCapFormatted: String = ""
    var volumeFormatted = ""
    var circulatingSupplyFormatted = ""
    var totalSupplyFormatted = ""
    var maxSupplyFormatted = ""
    var tvlFormatted = ""
    var tags: List<TagItem> = emptyList()
    var priceUsd: Double = 0.toDouble()
    var priceInTargetCurrency: Double = 0.toDouble()
    var percentChange1h: Float = 0.toFloat()
    var percentChange24h: Float = 0.toFloat()
    var percentChange7d: Float = 0.toFloat()
    var percentChange30d: Float = 0.toFloat()
    var tvl = 0L

    init {
        priceUsd = item.priceUsd
        priceInTargetCurrency = item.currentPrice
        percentChange1h = item.percentChange1h
        percentChange24h = item.percentChange24h
        percentChange7d = item.percentChange7d
        percentChange30d = item.percentChange30d
        // With no second currency this stays an empty string. Otherwise secondPrice is formatted
        // in that currency through the price extension.
        priceSecondFormatted = secondCurrency?.let { item.secondPrice.price(it, true) } ?: ""
        // A value of exactly 0.0 counts as missing and shows "N/A". Any other value, negative
        // included, goes to the formatter in the item's currency. Supplies are formatted with the
        // coin's symbol instead.
        mCapFormatted = if (item.mCap == 0.0) "N/A" else MyFormatter.formatMarketCap(currency, item.mCap, false)
        this.volumeFormatted = if (item.volume == 0.0) "N/A" else MyFormatter.formatVolume(currency, item.volume, false)
        this.circulatingSupplyFormatted = if (item.s == 0.0) "N/A" else MyFormatter.formatSupply(item.symbol, item.s, false)
        this.totalSupplyFormatted = if (item.t_s == 0.0) "N/A" else MyFormatter.formatSupply(item.symbol, item.t_s, false)
        this.maxSupplyFormatted = if (item.m_s == 0.0) "N/A" else MyFormatter.formatSupply(item.symbol, item.m_s, false)
        // TVL is copied only when positive, and it is always formatted as USD. Otherwise tvl stays
        // 0 and tvlFormatted stays empty.
        if (item.tvl > 0) {
            tvl = item.tvl
            tvlFormatted = MyFormatter.formatVolume("USD", item.tvl.toDouble(), false)
        }
        // With no tags, tags keeps its empty default and neither FilterCleaner helper runs.
        if (item.tags.isNotEmpty()) {
            tags = FilterCleaner.clearBadTags(item.tags)
            FilterCleaner.fixTagNames(item.tags)
        }
    }
}
