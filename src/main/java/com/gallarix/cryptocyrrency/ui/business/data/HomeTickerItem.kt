/*
 * Formats a coin's list-row stats (market cap, volume, supply and price in a second currency). The
 * raw numbers are copied from the RestItemExtended once in init, and the isMinimizeStats flag is
 * passed to every MyFormatter call.
 */
package com.gallarix.cryptocyrrency.ui.business.data

import android.content.Context
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.util.MyFormatter
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.price
import java.io.Serializable

open class HomeTickerItem(item: RestItemExtended, sparkLineParam: OHLC, currency: String, var secondCurrency: String?, private var isMinimizeStats: Boolean) : ShortTickerItem (item, currency, sparkLineParam), Serializable {

    open var isFavorite = false
    var mCapInCurrency = 0.0
    var volumeInCurrency: Double = 0.0
    private var totalSupply = 0.0
    var secondPrice: Float = 0.toFloat()

    fun mCap(ctx: Context): String {
        // marketFormat joins the formatted cap and the localized mc label with one space.
        return String.format(marketFormat, MyFormatter.formatMarketCap(currency, mCapInCurrency, isMinimizeStats), ctx.getString(R.string.mc))
    }

    fun secondPrice(): String {
        // Returns an empty string when no second currency is set, so callers need no null check.
        return if (secondCurrency != null) secondPrice.price(secondCurrency!!) else ""
    }

    fun supply(): String {
        return MyFormatter.formatSupplyForList(symbol, totalSupply, isMinimizeStats)
    }

    fun volume(): String {
        return MyFormatter.formatVolumeForList(currency, volumeInCurrency, isMinimizeStats)
    }

    init {
        mCapInCurrency = item.mCap
        volumeInCurrency = item.volume
        totalSupply = item.s
        secondPrice = item.secondPrice
    }

    companion object {
        const val marketFormat = "%s %s"
    }
}
