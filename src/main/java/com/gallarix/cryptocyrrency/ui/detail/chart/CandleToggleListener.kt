/*
 * Flips the chart between line and candlestick on click, passing the new type to the view model,
 * saving it as a preference and swapping the toggle icon.
 */
package com.gallarix.cryptocyrrency.ui.detail.chart

import android.view.View
import android.widget.ImageView

import com.gallarix.cryptocyrrency.R

internal class CandleToggleListener(private val model: ChartViewModel, private val fragment: ChartFragment, private val view: ImageView) : (View) -> Unit {

    override fun invoke(clickedView: View) {
        // The new type is the inverse of the model's current chartState flag.
        val isCandleStick = !model.chartState.second
        model.onChartTypeChanged(isCandleStick, fragment.requireContext())

        fragment.prefManager.setCandleStick(isCandleStick)
        view.setImageResource(if (isCandleStick) R.drawable.linear_chart else R.drawable.candlestick_light)
    }
}
