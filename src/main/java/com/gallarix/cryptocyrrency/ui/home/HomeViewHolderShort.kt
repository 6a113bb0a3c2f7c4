/*
 * Renders one compact ticker row with symbol, name, price, a single colored percent change and a
 * sparkline. The shown change follows the period in item.sparkLine. Row clicks go to a position
 * lambda supplied by the adapter.
 */
package com.gallarix.cryptocyrrency.ui.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.business.data.ShortTickerItem
import com.gallarix.cryptocyrrency.ui.detail.chart.prepareForList
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.colorPercent
import com.gallarix.cryptocyrrency.util.price

class HomeViewHolderShort(
    itemView: View,
    private var callBack: ((position: Int) -> Unit)?
) : RecyclerView.ViewHolder(itemView) {

    private val name: TextView = itemView.findViewById(R.id.ticker_short_name)
    private val symbol: TextView = itemView.findViewById(R.id.ticker_short_symbol)
    private val price: TextView = itemView.findViewById(R.id.ticker_short_price)
    private val last24h: TextView = itemView.findViewById(R.id.ticker_short_change)
    private val lineChart: LineChart = itemView.findViewById(R.id.ticker_short_item_chart)

    /**
     * Chart setup runs once per holder, not on every bind.
     */
    init {
        lineChart.prepareForList()
    }

    fun bind(item: ShortTickerItem) {
        symbol.text = item.symbol
        name.text = item.name
        price.text = item.currentPrice.price(item.currency)
        // Picks the percent for the sparkline's period, so a WEEK sparkline shows percentChange1w.
        // Any other OHLC value falls back to the daily change.
        last24h.text = when (item.sparkLine) {
            OHLC.HOUR -> item.percentChange1h.colorPercent(itemView.context)
            OHLC.DAY -> item.percentChange1d.colorPercent(itemView.context)
            OHLC.WEEK -> item.percentChange1w.colorPercent(itemView.context)
            OHLC.MONTH -> item.percentChange1m.colorPercent(itemView.context)
            else -> item.percentChange1d.colorPercent(itemView.context)
        }
        // Cancels leftover animation and replaces the recycled chart's data, even with null,
        // before redrawing.
        lineChart.clearAnimation()
        lineChart.data = item.lineData
        lineChart.invalidate()

        // The listener is set again on each bind. It reads the position at click time and ignores
        // clicks that report NO_POSITION.
        itemView.clickListener2 {
            if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                callBack?.invoke(bindingAdapterPosition)
            }
        }
    }
}
