/*
 * Shows gainer items as fixed-width cells in a RecyclerView and passes taps to an optional
 * callback. Each cell's width is the screen width minus padding, divided by itemsInLine, which
 * subclasses can override to fit more or fewer cells on a line.
 */
package com.gallarix.cryptocyrrency.ui.search

import android.app.Activity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.business.data.LeaderTickerItem
import com.gallarix.cryptocyrrency.util.IconUtil
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.toPx

/**
 * items is a plain var, so a caller who replaces it must also call a notify method for the list to
 * redraw.
 */
open class TopMoversAdapter(var items: List<LeaderTickerItem>,
                             var activity: Activity): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null by default; until it is set, taps do nothing.
     */
    var callBack: ((LeaderTickerItem) -> Unit)? = null

    open val itemsInLine = 3.0f

    // Screen width minus 32dp of padding, shared between the items of one line
    val width : Int by lazy {
        // Example: on a 1080 px screen at density 3, 32dp is 96 px, so each cell is (1080 - 96) /
        // 3 = 328 px. The value is computed on first access and then kept.
        val displaymetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displaymetrics)
        ((displaymetrics.widthPixels - 32f.toPx(activity)) / itemsInLine).toInt()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The cast holds because onCreateViewHolder only creates LeaderViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as LeaderViewHolder).bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mover, parent, false))
    }

    private inner class LeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val container = itemView.findViewById<RelativeLayout>(R.id.top_mover_container)
        private val nameView = itemView.findViewById<TextView>(R.id.top_mover_name)
        private val symbolView = itemView.findViewById<TextView>(R.id.top_mover_symbol)
        private val changeView = itemView.findViewById<TextView>(R.id.top_mover_change)
        private val iconView = itemView.findViewById<ImageView>(R.id.top_mover_coin_icon)

        fun bind(data: LeaderTickerItem) {
            // A width of zero or less, as on a screen narrower than the padding, leaves the
            // layout's own width in place.
            if (width > 0) {
                val lp = container.layoutParams
                lp.width = width
                container.layoutParams = lp
            }
            IconUtil.setCoinIcon(iconView, data.chartId)
            symbolView.text = data.symbol
            nameView.text = data.name
            changeView.text = data.getSecondValue(itemView.context)

            // The position is read at click time rather than bound data being captured, so a
            // reused holder reports the item it shows now. NO_POSITION occurs while the item is
            // being removed or the adapter is updating.
            itemView.clickListener2{
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    callBack?.invoke(items[bindingAdapterPosition])
                }
            }
        }
    }
}
