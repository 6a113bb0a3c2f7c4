/*
 * Adapts a PairItem into a ticker row for the list widget, copying its coin id, chart id, symbol
 * and price and keeping the four percent changes private. percentType picks which change drives
 * both getCriteria, used for the chart colour, and getPercentFormatted, used for the label; any
 * other type, such as HIDE, gives 0 and an empty label. cacheId() builds the same key the factory
 * writes chart data under.
 */
package com.gallarix.cryptocyrrency.widget.list

import android.content.Context
import android.text.Spannable
import android.text.SpannableString

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.data.db.PairItem
import com.gallarix.cryptocyrrency.ui.business.data.BaseTickerItem
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.percentWithTxt

class WidgetItem(pairItem: PairItem,
    val percentType: OHLC,
    val currency: String,
    val textColor: Int = 0,

    // for 2 currency
    val secondPrice: Float,
    val secondCurrency: String?
) :
    BaseTickerItem() {
  val price = pairItem.price
  private val percent1h = pairItem.percent1h
  private val percent1d = pairItem.percent1d
  private val percent1w = pairItem.percent1w
  private val percent1m = pairItem.percent1m

  init {
    id = pairItem.coinId
    chartId = pairItem.chartId

    // name and rank get fixed values rather than ones taken from pairItem.
    name = ""
    symbol = pairItem.symbol
    rank = 0
  }

  fun cacheId() = "${id}_AND_$percentType"

  fun getCriteria() = when (percentType) {
    OHLC.HOUR -> percent1h
    OHLC.DAY -> percent1d
    OHLC.WEEK -> percent1w
    OHLC.MONTH -> percent1m
    else -> 0f
  }

  fun getPercentFormatted(ctx: Context): Spannable = when (percentType) {
    OHLC.HOUR -> percent1h.percentWithTxt(ctx, OHLC.HOUR)
    OHLC.DAY -> percent1d.percentWithTxt(ctx, OHLC.DAY)
    OHLC.WEEK -> percent1w.percentWithTxt(ctx, OHLC.WEEK)
    OHLC.MONTH -> percent1m.percentWithTxt(ctx, OHLC.MONTH)
    else -> SpannableString("")
  }

  override fun toString(): String {
    return "${super.toString()}, percentType=$percentType, currency='$currency', secondPrice=$secondPrice, secondCurrency=$secondCurrency, price=$price, percent1h=$percent1h, percent1d=$percent1d, percent1w=$percent1w, percent1m=$percent1m)"

  }

  /**
   * textColor 1 picks the dark colour; the default 0 and any other value pick white.
   */
  fun getTextColorRes(): Int {
    return if (textColor == 1) {
      R.color.dark
    } else {
      R.color.white
    }
  }
}
