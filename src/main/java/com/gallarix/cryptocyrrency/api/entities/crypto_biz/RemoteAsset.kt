/*
 * Models one portfolio holding: a quantity of a coin bought at a cost, plus the market item
 * attached through setCrypto, and turns them into display strings, a sparkline chart and a sort
 * order. getCurrentTotalCost (market price times quantity) feeds the 24h and all-time P&L texts
 * and several sort modes. setCrypto has to run before the chart and the market-based figures mean
 * anything, since crypto starts as an empty item and lineData as null. compareTo reads only the
 * receiver's sort field, so every item in a list should carry the same sort value before sorting.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.gallarix.cryptocyrrency.MainApplication
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.util.EntriesUtils
import com.gallarix.cryptocyrrency.util.ONE_HUNDRED
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.SortingHelper
import com.gallarix.cryptocyrrency.util.calculateScale
import com.gallarix.cryptocyrrency.util.getColor
import com.gallarix.cryptocyrrency.util.isPositive
import com.gallarix.cryptocyrrency.util.percent
import com.gallarix.cryptocyrrency.util.toPrice
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class RemoteAsset : Serializable, Comparable<RemoteAsset> {
    var portfolioId: Int = 0
    /**
     * -1 marks a holding with no stored row yet; isEdit tests for it.
     */
    var dbId: Int = -1
    var cid: Int = 0
    var quantity: BigDecimal = BigDecimal.ZERO
    var totalCost: BigDecimal = BigDecimal.ZERO
    var transactionDate: Long = System.currentTimeMillis()
    var transactionCurrency: String = "USD"
    var crypto: RestItemExtended = RestItemExtended()
    var exchangeName: String? = null

    var portfolioCurrency: String = "USD"
    /**
     * Cost basis used by the all-time percent, all-time P&L and average-buy figures; totalCost
     * only decides whether the all-time text is shown.
     */
    var totalCostInPortfolioCurrency: BigDecimal = BigDecimal.ZERO

    @Transient
    var lineData: LineData? = null
    // sort mode used by compareTo
    var sort: Int = SortingHelper.SORT_BY_DATE_UP
    var sparkLine: OHLC = OHLC.DAY

    constructor(
        dbId: Int,
        portfolioId: Int,
        cid: Int,
        quantity: BigDecimal,
        totalCost: BigDecimal,
        transactionCurrency: String,
        transactionDate: Long,
        exchangeName: String?
    ) : super() {
        this.portfolioId = portfolioId
        this.dbId = dbId
        this.cid = cid
        this.quantity = quantity
        this.totalCost = totalCost
        this.transactionCurrency = transactionCurrency
        this.transactionDate = transactionDate
        this.exchangeName = exchangeName
    }

    constructor() : super()


    val isEdit: Boolean
        get() = dbId != -1

    val isCryptoSelected: Boolean
        get() = crypto.chartId != 0

    fun formatQuantity(): String {
        // stripTrailingZeros plus toPlainString prints 1.500 as "1.5" and keeps 1E+2 as "100"
        // rather than scientific notation.
        return String.format("%s %s", quantity.stripTrailingZeros().toPlainString(), crypto.symbol)
    }


    fun format24hPercent(showPnl: Boolean, ctx: Context): SpannableString {
        var changedStr = crypto.percent24hBigDecimal().percent()
        // The P&L amount is appended only when asked for and when the transaction is more than one
        // day old.
        if (showPnl && System.currentTimeMillis() - transactionDate > TimeUnit.DAYS.toMillis(1)) {
            val pnl =
                getCurrentTotalCost().multiply(crypto.percentChange24h.toString().toBigDecimal())
            val appendText =
                pnl.divide(ONE_HUNDRED, RoundingMode.HALF_EVEN).toPrice(
                    2,
                    true,
                    EntriesUtils.getCurrencySymbol(portfolioCurrency),
                    false
                )
            changedStr += " ($appendText)"
        }
        // the colour covers the percent and the optional pnl, not the label
        val coloredLength = changedStr.length
        changedStr += " " + ctx.getString(R.string._24hr)
        val spannableString = SpannableString(changedStr)
        // The colour resource comes from getColor applied to the 24h percent, and the span runs
        // from index 0 up to, but not including, coloredLength.
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    ctx,
                    crypto.percent24hBigDecimal().getColor()
                )
            ), 0, coloredLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    private fun getAllTimePercent(): BigDecimal {
        return if (totalCostInPortfolioCurrency.isPositive()) {
            // The ratio is taken at scale 18, then 1 is subtracted and the result multiplied by
            // 100: a value of 150 on a cost of 100 gives 1.5 − 1 = 0.5, which becomes 50.
            getCurrentTotalCost().divide(totalCostInPortfolioCurrency, 18, RoundingMode.HALF_DOWN)
                .subtract(BigDecimal.ONE).multiply(ONE_HUNDRED)
        } else {
            // A zero or negative cost gives 0 instead of a division by zero, so such holdings also
            // sort as 0%.
            BigDecimal.ZERO
        }
    }

    fun formatAllTimePercent(ctx: Context, showAllTimePnl:Boolean=true): Spannable {
        // Gated on totalCost, the transaction-currency figure; anything not positive shows "N/A".
        return if (totalCost.isPositive()) {
            var changedStr = getAllTimePercent().percent()
            // The colour follows the sign of this absolute gain, not of the percent.
            val pnlValue = getCurrentTotalCost().subtract(totalCostInPortfolioCurrency)
            val gainAmount = pnlValue
                .toPrice(
                    2,
                    true,
                    EntriesUtils.getCurrencySymbol(portfolioCurrency),
                    false
                )

            changedStr += " ($gainAmount)"
            // the colour covers the percent and the pnl, not the label
            val coloredLength = changedStr.length
            changedStr += " ${if (showAllTimePnl) ctx.getString(R.string.pnl_all_time) else ""}"
            // Drops the trailing space left when the label is left out.
            changedStr = changedStr.trim()
            val spannableString = SpannableString(changedStr)
            spannableString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        ctx,
                        pnlValue.getColor()
                    )
                ), 0, coloredLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString
        } else {
            SpannableString("N/A")
        }
    }


    fun getCurrentTotalCost(): BigDecimal {
        // Through toString for the same reason as the 24h percent; a quantity of 2 at a price of
        // 100 gives 200.
        return (crypto.currentPrice.toString().toBigDecimal() * quantity)
    }

    private fun mapToSparkLineLineData(
        data: List<Long>,
        context: Context,
        isPositive: Boolean
    ): LineData {
        val entries = mutableListOf<Entry>()
        // X values start at 1, so a chart of n points spans 1..n; Long values become Float.
        data.forEachIndexed { index, value ->
            entries.add(Entry((index + 1).toFloat(), value.toFloat()))
        }
        val dataSet = LineDataSet(entries, "")
        dataSet.lineWidth = 1f
        dataSet.setDrawCircles(false)
        dataSet.setDrawValues(false)
        dataSet.color =
            ContextCompat.getColor(context, if (isPositive) R.color.success else R.color.alert)
        dataSet.setDrawFilled(true)
        dataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
        dataSet.fillDrawable = null
        dataSet.fillDrawable =
            ContextCompat.getDrawable(
                context,
                if (isPositive) R.drawable.chart_gradient_green else R.drawable.chart_gradient_red
            )

        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(dataSet)
        return LineData(dataSets)
    }

    fun formatAvgBuy(): String {
        return if (quantity.isPositive()) {
            // Divided at scale 18, so a low average keeps its digits; a zero or negative quantity
            // gives an empty string instead of a division by zero.
            val brAvg = totalCostInPortfolioCurrency.divide(quantity, 18, RoundingMode.HALF_EVEN)
            val symbol = EntriesUtils.getCurrencySymbol(portfolioCurrency)
            brAvg.toPrice(
                brAvg.calculateScale(),
                false,
                symbol,
                false
            )
        } else ""
    }

    /**
     * The trend flag picks a green or red chart; it needs MainApplication.mainApplication to be
     * set, or the !! throws.
     */
    fun setCrypto(item: RestItemExtended, sparkLine: OHLC) {
        this.crypto = item
        this.lineData =
            if (sparkLine != OHLC.HIDE) mapToSparkLineLineData(
                item.chart,
                MainApplication.mainApplication!!,
                when (sparkLine) {
                    // Only a strictly positive change counts as a rise, so 0 draws red.
                    OHLC.HOUR -> item.percentChange1h > 0.toFloat()
                    OHLC.DAY -> item.percentChange24h > 0.toFloat()
                    OHLC.WEEK -> item.percentChange7d > 0.toFloat()
                    OHLC.MONTH -> item.percentChange30d > 0.toFloat()
                    else -> {
                        // Any other OHLC value draws green.
                        true
                    }
                }
            ) else null
    }

    override fun toString(): String {
        return "RemoteAsset(portfolioId=$portfolioId, dbId=$dbId, cid=$cid, currency='$transactionCurrency', quantity=$quantity, totalCost=$totalCost, exchangeName=$exchangeName, date=$transactionDate)"
    }

    override fun compareTo(other: RemoteAsset): Int {
        // Each UP mode compares this to other in ascending order, and each DOWN mode swaps the
        // operands; an unknown sort value makes all items equal.
        return when (sort) {
            SortingHelper.SORT_RANK_UP -> {
                crypto.rank.compareTo(other.crypto.rank)
            }
            SortingHelper.SORT_RANK_DOWN -> {
                other.crypto.rank.compareTo(crypto.rank)
            }

            SortingHelper.SORT_DAY_PERCENT_UP -> {
                crypto.percentChange24h.compareTo(other.crypto.percentChange24h)
            }
            SortingHelper.SORT_DAY_PERCENT_DOWN -> {
                other.crypto.percentChange24h.compareTo(crypto.percentChange24h)
            }
            SortingHelper.SORT_HOLDINGS_UP -> {
                getCurrentTotalCost().compareTo(other.getCurrentTotalCost())
            }
            SortingHelper.SORT_HOLDINGS_DOWN -> {
                other.getCurrentTotalCost().compareTo(getCurrentTotalCost())
            }
            SortingHelper.SORT_ALL_TIME_PERCENT_UP -> {
                getAllTimePercent().compareTo(other.getAllTimePercent())
            }
            SortingHelper.SORT_ALL_TIME_PERCENT_DOWN -> {
                other.getAllTimePercent().compareTo(getAllTimePercent())
            }
            SortingHelper.SORT_BY_DATE_UP -> {
                // The date modes order by dbId rather than by transactionDate.
                dbId.compareTo(other.dbId)
            }
            SortingHelper.SORT_BY_DATE_DOWN -> {
                other.dbId.compareTo(dbId)
            }
            SortingHelper.SORT_NAME_UP -> {
                crypto.symbol.compareTo(other.crypto.symbol)
            }
            SortingHelper.SORT_NAME_DOWN -> {
                other.crypto.symbol.compareTo(crypto.symbol)
            }
            SortingHelper.SORT_VOLUME_UP -> {
                crypto.volume.compareTo(other.crypto.volume)
            }
            SortingHelper.SORT_VOLUME_DOWN -> {
                other.crypto.volume.compareTo(crypto.volume)
            }
            else -> 0
        }
    }

}
