/*
 * Builds a serializable ticker row from a RestItemExtended. It copies the price and the 1h, 1d, 1w
 * and 1m percent changes, and unless the sparkline option is HIDE it turns the item's chart list
 * into MPAndroidChart LineData. The colour choice reads the percent fields, so they must be
 * declared above lineData, because Kotlin runs property initializers in declaration order.
 * lineData is @Transient, so it is not written when the object is serialized.
 */
package com.gallarix.cryptocyrrency.ui.business.data

import android.content.Context
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.gallarix.cryptocyrrency.MainApplication
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.util.OHLC
import java.io.Serializable
import java.util.ArrayList

open class ShortTickerItem(item: RestItemExtended, var currency: String, var sparkLine: OHLC) : BaseTickerItem(item), Serializable {
    var priceUsd = item.priceUsd
    var currentPrice: Float = item.currentPrice.toFloat()
    var percentChange1h = item.percentChange1h
    var percentChange1d: Float = item.percentChange24h
    var percentChange1w = item.percentChange7d
    var percentChange1m = item.percentChange30d

    // Chart is green when the change for the selected period is positive, red otherwise
    @Transient
    var lineData: LineData? = when (sparkLine) {
        OHLC.HIDE -> null
        else -> mapToSparkLineLineData(
            item.chart,
            MainApplication.mainApplication!!,
            when (sparkLine) {
                // A change of exactly zero is not positive, so it takes the red branch; any other
                // non-HIDE OHLC value falls through to green.
                OHLC.HOUR -> percentChange1h > 0
                OHLC.DAY -> percentChange1d > 0
                OHLC.WEEK -> percentChange1w > 0
                OHLC.MONTH -> percentChange1m > 0
                else -> true
            }
        )
    }

    /**
     * Wraps one dataset in the LineData; an empty chart list yields a dataset with no entries.
     */
    private fun mapToSparkLineLineData(chart: List<Long>, context: Context, criteria: Boolean): LineData {
        val lineEntryList = ArrayList<Entry>()

        // X positions start at 1, so the chart [100, 105, 103] becomes (1,100), (2,105), (3,103).
        chart.forEachIndexed { index, price ->
            lineEntryList.add(Entry(index + 1f, price.toFloat()))
        }

        // Has an empty legend label, no point circles or value labels, and a cubic-smoothed line
        // with a gradient fill chosen by criteria.
        val lineDataSet = LineDataSet(lineEntryList, "").apply {
            lineWidth = 1f
            setDrawCircles(false)
            setDrawValues(false)
            color = ContextCompat.getColor(
                context,
                if (criteria) R.color.success else R.color.alert
            )
            setDrawFilled(true)
            mode = LineDataSet.Mode.CUBIC_BEZIER
            fillDrawable = null
            fillDrawable = ContextCompat.getDrawable(
                context,
                if (criteria) R.drawable.chart_gradient_green else R.drawable.chart_gradient_red
            )
        }

        val dataSets: ArrayList<ILineDataSet> = ArrayList()
        dataSets.add(lineDataSet)

        return LineData(dataSets)
    }
}
