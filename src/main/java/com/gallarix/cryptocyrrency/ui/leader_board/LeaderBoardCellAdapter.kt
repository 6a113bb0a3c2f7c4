/*
 * Draws the ticker cells of one leader category, reusing the items, activity and callBack
 * inherited from TopMoversAdapter. Every cell gets the same width, computed once per adapter so
 * that two and a half cells span the screen minus 32dp, leaving a partial cell visible at the
 * edge. Binding sets that width, the click handler, icon, symbol, name, price, change text and
 * chart data. The chart is configured once per view holder and only refilled on each bind.
 */
package com.gallarix.cryptocyrrency.ui.leader_board

import android.app.Activity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.business.data.LeaderTickerItem
import com.gallarix.cryptocyrrency.ui.detail.chart.prepareForList
import com.gallarix.cryptocyrrency.ui.search.TopMoversAdapter
import com.gallarix.cryptocyrrency.util.IconUtil
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.price
import com.gallarix.cryptocyrrency.util.toPx

class LeaderBoardCellAdapter(
    items: List<LeaderTickerItem>,
    activity: Activity,
) :
    TopMoversAdapter(items, activity)  {

    /**
     * Fractional on purpose: the half cell shows that the row scrolls.
     */
    override val itemsInLine: Float = 2.5f

    // Cell width so that itemsInLine cells fit the screen width minus 32dp
    val itemWith: Int by lazy {
        // Runs on first access only, for example (1080px − 96px for 32dp at density 3) / 2.5 =
        // 393px.
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        (((displayMetrics.widthPixels) - 32f.toPx(activity)) / itemsInLine).toInt()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The cast holds because onCreateViewHolder only creates LeaderCellViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as LeaderCellViewHolder).bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LeaderCellViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_leader_cell, parent, false)
        )
    }

    private inner class LeaderCellViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val coinIcon: ImageView = itemView.findViewById(R.id.leader_item1_coin_icon)
        private val symbolView: TextView = itemView.findViewById(R.id.leader_item1_symbol)
        private val nameView: TextView = itemView.findViewById(R.id.leader_item1_name)
        private val priceView: TextView = itemView.findViewById(R.id.leader_item1_price)
        private val changeView: TextView = itemView.findViewById(R.id.leader_item1_change)
        private val chartView: LineChart = itemView.findViewById(R.id.leader_item1_chart)

        init {
            // Done once per holder rather than per bind, since the chart setup does not depend on
            // the item.
            chartView.prepareForList()
        }

        fun bind(item: LeaderTickerItem) {
            // Overrides the inflated width on every bind so recycled views keep the computed size.
            itemView.layoutParams = itemView.layoutParams.apply {
                width = itemWith
            }

            itemView.clickListener2 {
                // Ignores clicks on a cell no longer bound to an adapter position.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    callBack?.invoke(item)
                }
            }

            IconUtil.setCoinIcon(coinIcon, item.chartId)


            symbolView.text = item.symbol
            nameView.text = item.name
            priceView.text = item.currentPrice.toFloat().price(item.currency)

            changeView.text = item.getSecondValue(itemView.context)

            with(chartView) {
                // Stops any view animation left over from the cell's previous item.
                clearAnimation()
                // Animates only when there is data, and a null lineData leaves the chart empty.
                if (item.lineData != null) animateX(200)
                data = item.lineData
                // Forces a redraw so the new data shows even without animation.
                invalidate()
            }
        }
    }
}
