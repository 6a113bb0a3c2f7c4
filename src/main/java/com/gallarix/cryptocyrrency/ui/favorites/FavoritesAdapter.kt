/*
 * Shows favorite tickers in a RecyclerView. Each row is inflated from one layout and bound through
 * a holder that extends HomeViewHolder for the shared ticker fields and adds a portfolio block.
 * Row clicks reach the holder as positions, are mapped back to entries of items and are forwarded
 * to the optional FavoriteCallBack. The adapter reads items directly, so callers that change the
 * list must notify it themselves.
 */
package com.gallarix.cryptocyrrency.ui.favorites

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.business.data.BaseTickerItem
import com.gallarix.cryptocyrrency.ui.business.data.FavoriteTickerItem
import com.gallarix.cryptocyrrency.ui.home.HomeViewHolder
import com.gallarix.cryptocyrrency.util.price
import java.util.ArrayList

class FavoritesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: MutableList<FavoriteTickerItem> = ArrayList()
    var callBack: FavoriteCallBack? = null

    override fun getItemCount() = items.size

    /**
     * Row ids come from chartId, so two entries with the same chartId give the same id.
     */
    override fun getItemId(position: Int) = items[position].chartId.toLong()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FavoriteViewHolder).bindFavorite(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_favorite_new, parent, false)
        val eventCallBack = object : HomeViewHolder.EventCallBack {
            override fun onFavoriteClicked(position: Int) {
                // The listener is told before the flag flips, so it sees the favorite state as it
                // was at the tap. The entry then stays in items with the toggled flag, and only
                // its row is redrawn.
                val tickerItem = items[position]
                callBack?.onFavoriteClicked(tickerItem, position)
                tickerItem.isFavorite = !tickerItem.isFavorite
                notifyItemChanged(position)
            }

            override fun onItemClicked(position: Int) {
                callBack?.onItemClicked(items[position])
            }
        }
        return FavoriteViewHolder(itemView, eventCallBack)
    }

    private inner class FavoriteViewHolder(
        itemView: View,
        eventCallBack: HomeViewHolder.EventCallBack
    ) : HomeViewHolder(itemView, eventCallBack) {
        private val portfolioGroup: View = itemView.findViewById(R.id.portfolio_group)
        private val tickerItemDivider: View = itemView.findViewById(R.id.ticker_item_divider)
        private val quantityText = itemView.findViewById<TextView>(R.id.favorite_quantity)
        private val avgPurchasePriceText =
            itemView.findViewById<TextView>(R.id.favorite_avg_purchase_price_val)
        private val currentValueText = itemView.findViewById<TextView>(R.id.favorite_current_value)
        private val pnlText = itemView.findViewById<TextView>(R.id.favorite_pnl)

        fun bindFavorite(item: FavoriteTickerItem) {
            // HomeViewHolder binds the shared ticker fields first; only the portfolio views are
            // handled here.
            super.bind(item)
            // The divider is hidden as INVISIBLE rather than GONE, so it keeps its space, while
            // the portfolio group is removed from the layout entirely.
            portfolioGroup.visibility = if (item.showPortfolio()) View.VISIBLE else View.GONE
            tickerItemDivider.visibility = if (!item.showPortfolio()) View.INVISIBLE else View.VISIBLE
            if (item.showPortfolio()) {
                quantityText.text = item.remoteAsset.formatQuantity()
                avgPurchasePriceText.text = item.remoteAsset.formatAvgBuy()
                currentValueText.apply {
                    text = item.remoteAsset.getCurrentTotalCost().toFloat().price(item.currency)
                }
                pnlText.text = item.remoteAsset.formatAllTimePercent(itemView.context, false)
            } else {
                // Clearing the texts keeps a recycled holder from showing a previous item's
                // portfolio values.
                quantityText.text = ""
                avgPurchasePriceText.text = ""
                currentValueText.text = ""
                pnlText.text = ""
            }
        }
    }

    interface FavoriteCallBack {
        fun onFavoriteClicked(baseTickerItem: BaseTickerItem, position: Int)
        fun onItemClicked(baseTickerItem: BaseTickerItem)
    }
}
