/*
 * Extension functions that give MPAndroidChart charts and datasets a shared look and touch
 * behaviour. Candle and line charts get a left price axis drawn inside the chart with currency
 * labels, a disabled right axis, and an x axis that shows grid lines but no labels. The bar chart
 * shows only bottom x labels and ignores touch, and prepareForList hides every axis for a small,
 * touch-free line chart. The dataset prepare functions pick colours, fills and highlight styling.
 * The refreshYValueFormatter functions swap only the price label formatter, so they are used after
 * prepare when the currency changes.
 */
package com.gallarix.cryptocyrrency.ui.detail.chart

import android.content.Context
import android.graphics.Paint
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.CandleStickChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.CandleDataSet
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.util.price

/**
 * Each "?: return" stops the setup early only when that axis is null, which leaves the remaining
 * chart settings unapplied.
 */
fun CandleStickChart.prepare(lineWidth: Float, currency: String, ctx: Context) {
    axisLeft?.let {
        it.setDrawAxisLine(false)
        it.position = YAxis.YAxisLabelPosition.INSIDE_CHART
        it.xOffset = 0f
        it.textSize = labelTextSize
        it.gridLineWidth = lineWidth
        it.setDrawGridLines(true)
        it.setDrawLabels(true)
        // Passing true forces exactly yLabelsCount evenly spaced labels instead of letting the
        // library choose rounded steps.
        it.setLabelCount(yLabelsCount, true)

        it.textColor = ContextCompat.getColor(ctx, R.color.candle_text_label_color)
        it.gridColor = ContextCompat.getColor(ctx, R.color.candle_grid_color)

        // Negative axis values get a blank label, so only zero and above show a formatted price.
        it.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float) =
                    if (value >= 0F) value.price(currency) else ""
        }
    } ?: return

    axisRight?.setEnabled(false) ?: return

    xAxis?.let {
        it.position = XAxis.XAxisPosition.BOTTOM
        it.textColor = ContextCompat.getColor(ctx, R.color.candle_text_label_color)
        it.gridColor = ContextCompat.getColor(ctx, R.color.candle_grid_color)
        it.setDrawAxisLine(false)
        it.setDrawLabels(false)
        it.setDrawGridLines(true)
        it.setLabelCount(xLabelsCount, true)
        it.gridLineWidth = lineWidth
        // Granularity 1 keeps x axis steps at least one unit apart, even when the visible range is
        // small.
        it.granularity = 1f
        it.isGranularityEnabled = true
        it.setAvoidFirstLastClipping(true)
    } ?: return

    // Dragging moves the highlight, while zoom and scale are turned off, so a drag never changes
    // the viewport.
    isHighlightPerDragEnabled = true
    setDrawBorders(false)
    setPinchZoom(false)
    setExtraTopOffset(8f)
    setExtraBottomOffset(8f)
    description?.isEnabled = false
    isScaleXEnabled = false
    isScaleYEnabled = false
    setDoubleTapToZoomEnabled(false)
    legend?.setEnabled(false)
    noDataText = ""
    description?.text = ""
    // Removes the default padding; the extra top and bottom offsets of 8 keep some room around the
    // plot.
    setMinOffset(0f)
}

/**
 * Strips the line chart down to the bare line, with no axes, legend, description or touch.
 */
fun LineChart.prepareForList() {
    axisLeft.isEnabled = false
    axisLeft.xOffset = 0f
    axisRight.isEnabled = false
    axisRight.xOffset = 0f
    xAxis.isEnabled = false
    setDrawGridBackground(false)
    setDrawBorders(false)
    setTouchEnabled(false)
    legend.isEnabled = false
    description.isEnabled = false
    setMinOffset(0f)
    description?.isEnabled = false
    noDataText = ""
}

/**
 * Installs the same non-negative price formatter that prepare sets, so the axis labels follow a
 * new currency on the next draw.
 */
fun CandleStickChart.refreshYValueFormatter(currency: String) {
    axisLeft?.valueFormatter = object : ValueFormatter() {
        override fun getFormattedValue(value: Float) =
                if (value >= 0F) value.price(currency) else ""
    }
}

fun LineChart.refreshYValueFormatter(currency: String) {
    axisLeft?.valueFormatter = object : ValueFormatter() {
        override fun getFormattedValue(value: Float) =
                if (value >= 0F) value.price(currency) else ""
    }
}

/**
 * Matches CandleStickChart.prepare except that the x axis gets no granularity or first/last
 * clipping settings.
 */
fun LineChart.prepare(lineWidth: Float, currency: String, ctx: Context) {
    axisLeft?.let {
        it.setDrawAxisLine(false)
        it.position = YAxis.YAxisLabelPosition.INSIDE_CHART
        it.xOffset = 0f
        it.textSize = labelTextSize
        it.gridLineWidth = lineWidth
        it.setDrawGridLines(true)
        it.setDrawLabels(true)
        it.setLabelCount(yLabelsCount, true)

        it.textColor = ContextCompat.getColor(ctx, R.color.candle_text_label_color)
        it.gridColor = ContextCompat.getColor(ctx, R.color.candle_grid_color)

        it.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float) =
                    if (value >= 0F) value.price(currency) else ""
        }
    } ?: return

    axisRight?.setEnabled(false) ?: return

    xAxis?.let {
        it.position = XAxis.XAxisPosition.BOTTOM
        it.textColor = ContextCompat.getColor(ctx, R.color.candle_text_label_color)
        it.gridColor = ContextCompat.getColor(ctx, R.color.candle_grid_color)
        it.setDrawAxisLine(false)
        it.setDrawLabels(false)
        it.setDrawGridLines(true)
        it.setLabelCount(xLabelsCount, true)
        it.gridLineWidth = lineWidth
    } ?: return

    isHighlightPerDragEnabled = true
    setDrawBorders(false)
    setPinchZoom(false)
    setExtraTopOffset(8f)
    setExtraBottomOffset(8f)
    description?.isEnabled = false
    isScaleXEnabled = false
    isScaleYEnabled = false
    setDoubleTapToZoomEnabled(false)
    legend?.setEnabled(false)
    noDataText = ""
    description?.text = ""
    setMinOffset(0f)
}

/**
 * Both y axes are off, and five x labels are forced along the bottom.
 */
fun BarChart.prepare(ctx: Context) {
    axisLeft?.setEnabled(false) ?: return
    axisRight?.setEnabled(false) ?: return
    xAxis?.let {
        it.setDrawAxisLine(false)
        it.setDrawLabels(true)
        it.setDrawGridLines(false)
        it.textSize = 10f
        it.xOffset = 0f
        it.position = XAxis.XAxisPosition.BOTTOM
        it.granularity = 1f
        it.isGranularityEnabled = true
        it.setAvoidFirstLastClipping(true)
        it.setLabelCount(5, true)
        it.textColor = ContextCompat.getColor(ctx, R.color.candle_text_label_color)
    } ?: return
    setDrawBorders(false)
    legend?.setEnabled(false)
    noDataText = ""
    description?.text = ""
    setMinOffset(0f)
    // Highlighting and touch are both disabled, so the bar chart is display-only.
    isHighlightPerTapEnabled = false
    isHighlightPerDragEnabled = false
    setTouchEnabled(false)
    setPinchZoom(false)
    isScaleXEnabled = false
    isScaleYEnabled = false
    setDoubleTapToZoomEnabled(false)
    setExtraBottomOffset(6f)
}

/**
 * The lineWidth argument only sets the highlight line width; the candle shadow width comes from a
 * dimension resource.
 */
fun CandleDataSet.prepare(context: Context, lineWidth: Float) {
    color = ContextCompat.getColor(context, R.color.color_white_bg)
    axisDependency = YAxis.AxisDependency.LEFT
    setDrawValues(false)
    setDrawIcons(false)
    shadowWidth = context.resources.getDimension(R.dimen.candl_line_width)
    decreasingColor = ContextCompat.getColor(context, R.color.alert)
    increasingColor = ContextCompat.getColor(context, R.color.success)
    // Candles whose open equals close use the same colour as rising candles.
    neutralColor = ContextCompat.getColor(context, R.color.success)
    increasingPaintStyle = Paint.Style.FILL
    decreasingPaintStyle = Paint.Style.FILL
    setShadowColorSameAsCandle(true)
    setShowCandleBar(true)
    setHighlightEnabled(true)
    setDrawHorizontalHighlightIndicator(true)
    setDrawVerticalHighlightIndicator(true)
    highLightColor = ContextCompat.getColor(context, R.color.main_variant)
    highlightLineWidth = lineWidth
}

/**
 * isPositive picks green or red for both the line colour and the gradient fill.
 */
fun LineDataSet.prepare(ctx: Context, isPositive: Boolean) {
    color = ContextCompat.getColor(
            ctx,
            if (isPositive) R.color.success else R.color.alert
    )
    axisDependency = YAxis.AxisDependency.LEFT
    setDrawCircles(false)
    setDrawValues(false)
    setHighlightEnabled(true)
    setDrawHorizontalHighlightIndicator(true)
    setDrawVerticalHighlightIndicator(true)
    highLightColor = ContextCompat.getColor(ctx, R.color.main_variant)
    // The highlight width is fixed at 1 here, unlike the candle dataset, which takes it from its
    // argument.
    highlightLineWidth = 1f
    lineWidth = lineWidth
    setDrawFilled(true)
    // Cubic Bezier mode smooths the line between points.
    mode = LineDataSet.Mode.CUBIC_BEZIER
    val drawable = ContextCompat.getDrawable(
            ctx,
            if (isPositive) R.drawable.chart_gradient_green else R.drawable.chart_gradient_red
    )
    fillDrawable = drawable
}

fun BarDataSet.prepare() {
    setDrawValues(false)
    axisDependency = YAxis.AxisDependency.LEFT
    setHighlightEnabled(true)
    // An alpha of 200 out of 255 leaves highlighted bars slightly see-through.
    highLightAlpha = 200
}

/**
 * Label size and label counts shared by the candle and line chart setup.
 */
const val labelTextSize = 12f
const val yLabelsCount = 5
const val xLabelsCount = 5
