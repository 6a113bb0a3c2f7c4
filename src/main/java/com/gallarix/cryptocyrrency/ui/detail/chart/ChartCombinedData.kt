/*
 * Holds the candle, line and bar datasets together with the raw price points and chart settings,
 * and turns a chart x value back into a time label, a volume label or a percentage change against
 * the last point.
 */
package com.gallarix.cryptocyrrency.ui.detail.chart

import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.CandleData
import com.github.mikephil.charting.data.LineData
import com.gallarix.cryptocyrrency.api.entities.cryptocompare.Datum
import com.gallarix.cryptocyrrency.util.MyFormatter
import com.gallarix.cryptocyrrency.util.SCALE
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Suppress("unused")
class ChartCombinedData(
    val candleData: CandleData?,
    val lineData: LineData?,
    val barData: BarData?,
    var chartState: Pair<SCALE, Boolean>,
    var points: List<Datum>,
    var error: String?,
    var source: String
) {
    companion object {
        const val chartVolumeFormat = "Volume %s"
    }

    /**
     * Builds an error-state instance with no datasets, no points and an empty source, so toTime
     * and toVolume return empty strings for it.
     */
    constructor(chartState: Pair<SCALE, Boolean>, error: String?) : this(
        null, null, null, chartState = chartState, emptyList(), error, ""
    )

    /**
     * Measures against the close of the last point, so points must not be empty; endPrice 110 with
     * a last close of 100 gives (1.1 - 1) * 100 = 10.
     */
    fun getPercentage(endPrice: Float) = (endPrice / points[points.lastIndex].close.toFloat() - 1) * 100f

    fun toTime(value: Float) = if (points.isNotEmpty()) {
        // The x value is truncated to an index, and indexes past the end clamp to the last point,
        // so 5.7 with three points reads index 2; point times are in seconds, hence the multiply
        // by 1000.
        val stamp = (if (points.size > value.toInt()) points[value.toInt()].time else {
            points[points.lastIndex].time
        }) * 1000L
        val sdf = SimpleDateFormat(chartState.first.sdf, Locale.getDefault())
        sdf.format(Date(stamp))
    } else ""

    fun toVolume(value: Float, currency: String) = if (points.isNotEmpty()) {
        val volume = if (points.size > value.toInt()) points[value.toInt()].volumeto else {
            points[points.lastIndex].volumeto
        }
        // A zero or negative volume yields an empty label rather than "Volume 0".
        if (volume > 0) String.format(
            chartVolumeFormat, MyFormatter.formatVolume(
                currency = currency, volume = volume, isShortFormat = false
            )
        )
        else ""
    } else ""
}
