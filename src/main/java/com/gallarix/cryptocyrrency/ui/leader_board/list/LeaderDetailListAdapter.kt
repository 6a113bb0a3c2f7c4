/*
 * Shows leader tickers as a list of rows, each with a coin icon, rank and symbol, name, price and
 * a second value. onCreateViewHolder inflates the row layout, onBindViewHolder fills it from items
 * by position, and a row click passes its item to callBack.
 */
package com.gallarix.cryptocyrrency.ui.leader_board.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.business.data.LeaderTickerItem
import com.gallarix.cryptocyrrency.util.IconUtil
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.price

/**
 * items is a var, but replacing it alone does not refresh the view, because the adapter sends no
 * change notification when it is set.
 */
class LeaderDetailListAdapter(var items: List<LeaderTickerItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Optional click handler; while it is null, clicks are ignored.
     */
    var callBack: ((LeaderTickerItem) -> Unit)? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_leader_list_item, parent, false))
    }

    private inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val icon: ImageView = itemView.findViewById(R.id.leader_item_coin_icon)
        private val symbol: TextView = itemView.findViewById(R.id.leader_item_symbol)
        private val name: TextView = itemView.findViewById(R.id.leader_item_name)
        private val price: TextView = itemView.findViewById(R.id.leader_item_price)
        private val change: TextView = itemView.findViewById(R.id.leader_item_change)

        fun bind(item: LeaderTickerItem) {
            itemView.clickListener2 {
                // Skips clicks that arrive while the row has no adapter position, for example
                // during its removal.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    callBack?.invoke(item)
                }
            }
            IconUtil.setCoinIcon(icon, item.chartId)

            symbol.text = item.rankAndSymbol
            name.text = item.name
            // The price is narrowed to Float before it is formatted with the item's currency.
            price.text = item.currentPrice.toFloat().price(item.currency)
            change.text = item.getSecondValue(itemView.context)
        }
    }
}
