/*
 * Renders one full ticker row of prices, percent changes, market figures, a favorite star and a
 * sparkline chart. Views are looked up once when the holder is built, and the chart is prepared
 * once in init, so bind only pushes data into them. Clicks on the star and on the whole row go to
 * EventCallBack as positions, which the adapter turns back into items.
 */
package com.gallarix.cryptocyrrency.ui.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.business.data.HomeTickerItem
import com.gallarix.cryptocyrrency.ui.detail.chart.prepareForList
import com.gallarix.cryptocyrrency.util.IconUtil
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.getName
import com.gallarix.cryptocyrrency.util.percentWithTxt
import com.gallarix.cryptocyrrency.util.price

open class HomeViewHolder(
    itemView: View,
    private var callBack: EventCallBack?
) : RecyclerView.ViewHolder(itemView) {
    interface EventCallBack {
        fun onFavoriteClicked(position: Int)
        fun onItemClicked(position: Int)
    }

    private val name: TextView = itemView.findViewById(R.id.ticker_item_name)
    private val symbol: TextView = itemView.findViewById(R.id.ticker_item_rate_symbol)
    private val price: TextView = itemView.findViewById(R.id.ticker_item_price)
    private val priceSecond: TextView = itemView.findViewById(R.id.ticker_item_price_second)
    private val last1h: TextView = itemView.findViewById(R.id.ticker_item_last1h)
    private val last24h: TextView = itemView.findViewById(R.id.ticker_item_last24h)
    private val last7d: TextView = itemView.findViewById(R.id.ticker_item_last7d)
    private val mc: TextView = itemView.findViewById(R.id.ticker_item_market_cap)
    private val vol24: TextView = itemView.findViewById(R.id.ticker_item_volume_24h)
    private val supply: TextView = itemView.findViewById(R.id.ticker_item_circulation_supply)
    private val favIcon: ImageView = itemView.findViewById(R.id.ticker_item_favorite)
    private val ico: ImageView = itemView.findViewById(R.id.ticker_item_icon)
    private val lineChart: LineChart = itemView.findViewById(R.id.ticker_item_chart)
    private val sparkLineTypeText: TextView = itemView.findViewById(R.id.spark_line_type)


    /**
     * Chart setup runs once per holder, not on every bind, because a holder is reused for many
     * rows.
     */
    init {
        lineChart.prepareForList()
    }

    fun bind(item: HomeTickerItem) {
        itemView.apply {
            IconUtil.setCoinIcon(ico, item.chartId)
            symbol.text = item.rankAndSymbol
            name.text = item.name
            price.text = item.currentPrice.price(item.currency)
            // Unlike the main price, this line is formatted by the item itself without passing a
            // currency.
            priceSecond.text = item.secondPrice()
            last1h.text = item.percentChange1h.percentWithTxt(context, OHLC.HOUR)
            last24h.text = item.percentChange1d.percentWithTxt(context, OHLC.DAY)
            last7d.text = item.percentChange1w.percentWithTxt(context, OHLC.WEEK)
            mc.text = item.mCap(context)
            vol24.text = item.volume()
            supply.text = item.supply()
            favIcon.setImageResource(if (item.isFavorite) R.drawable.star_active else R.drawable.star)
            // Listeners are set again on every bind. They read bindingAdapterPosition when the
            // click happens rather than capturing a position now, so a row that has moved reports
            // its current slot. Clicks that arrive while the row is detached from the adapter
            // (NO_POSITION) are dropped.
            favIcon.clickListener2 {
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    callBack?.onFavoriteClicked(bindingAdapterPosition)
                }
            }
            itemView.clickListener2 {
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    callBack?.onItemClicked(bindingAdapterPosition)
                }
            }
            // Cancels any chart animation left over from the item this recycled holder showed
            // before.
            lineChart.clearAnimation()
            // The period label appears only when there is chart data. Otherwise it is set to an
            // empty string, so a recycled row never keeps the previous item's label.
            if (item.lineData != null) {
                sparkLineTypeText.text = context.getString(item.sparkLine.getName(true))
            } else {
                sparkLineTypeText.text = ""
            }
            // This is assigned even when null, so the previous row's chart data is always
            // replaced. invalidate then forces a redraw.
            lineChart.data = item.lineData
            lineChart.invalidate()
        }
    }
}
