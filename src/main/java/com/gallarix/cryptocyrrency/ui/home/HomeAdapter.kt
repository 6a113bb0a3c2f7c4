/*
 * Shows ticker items in a RecyclerView in one of two row layouts, picked by the type of the first
 * item: full rows through HomeViewHolder or compact rows through HomeViewHolderShort. Holders
 * report clicks as adapter positions. The adapter maps each position back to its entry in items
 * and forwards it to tickerCallBack. A favorite click also flips the item's flag in place and
 * rebinds the row.
 */
package com.gallarix.cryptocyrrency.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.business.data.BaseTickerItem
import com.gallarix.cryptocyrrency.ui.business.data.HomeTickerItem
import com.gallarix.cryptocyrrency.ui.business.data.ShortTickerItem

class HomeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * An empty list gives false. Creating and binding both assume every item is the same kind as
     * the first, because no separate view type is declared.
     */
    private fun isFulList(): Boolean {
        return items.firstOrNull() is HomeTickerItem
    }

    interface TickerListCallBack {
        fun onFavoriteClicked(id: Int)
        fun onItemClicked(baseTickerItem: BaseTickerItem)
    }

    var tickerCallBack: TickerListCallBack? = null

    /**
     * Assigning or editing this list does not notify the adapter, so the caller must trigger a
     * refresh.
     */
    var items: MutableList<BaseTickerItem> = arrayListOf()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isFulList()) {
            (holder as HomeViewHolder).bind(items[position] as HomeTickerItem)
        } else {
            (holder as HomeViewHolderShort).bind(items[position] as ShortTickerItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (isFulList()) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home, parent, false)
            HomeViewHolder(
                itemView = view,
                callBack = object : HomeViewHolder.EventCallBack {
                    override fun onFavoriteClicked(position: Int) {
                        val item = items[position]
                        // The host gets the chartId before the flag flips. notifyItemChanged then
                        // rebinds the row so the star shows the new isFavorite value.
                        tickerCallBack?.onFavoriteClicked(item.chartId)
                        (item as HomeTickerItem).isFavorite = !item.isFavorite
                        notifyItemChanged(position)
                    }

                    override fun onItemClicked(position: Int) {
                        tickerCallBack?.onItemClicked(items[position])
                    }
                })
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_short, parent, false)
            HomeViewHolderShort(
                itemView = view,
                {
                    // `it` is the position the holder reports at click time.
                    tickerCallBack?.onItemClicked(items[it])
                }
            )
        }
    }
}
