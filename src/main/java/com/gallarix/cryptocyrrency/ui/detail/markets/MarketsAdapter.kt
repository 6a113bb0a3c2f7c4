/*
 * Shows MarketItem rows in a RecyclerView using the item_market layout, with price and volume
 * formatted in USD. Callers assign items and callBack, and a tapped row passes its MarketItem to
 * callBack.
 */
package com.gallarix.cryptocyrrency.ui.detail.markets

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.util.MyFormatter
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.priceMarkets

class MarketsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list does not notify the RecyclerView from here, so the caller must trigger
     * a refresh.
     */
    var items: List<MarketItem> = ArrayList()
    var callBack: ((MarketItem) -> Unit)? = null

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MarketViewHolder).bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_market, parent, false)
        return MarketViewHolder(view)
    }

    private inner class MarketViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val exchangeName: TextView = itemView.findViewById(R.id.market_exchange_name)
        private val pair: TextView = itemView.findViewById(R.id.market_pair)
        private val currentPrice: TextView = itemView.findViewById(R.id.market_current_price)
        private val percentage: TextView = itemView.findViewById(R.id.market_percentage)
        private val volume24: TextView = itemView.findViewById(R.id.market_volume24)

        fun bind(item: MarketItem) {
            itemView.clickListener2 {
                // Clicks on a row that no longer has an adapter position are ignored. callBack is
                // read at click time, so a later reassignment still takes effect.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) callBack?.invoke(item)
            }
            exchangeName.text = item.exchange
            pair.text = item.pair
            currentPrice.text = item.price.priceMarkets("USD")
            // Cleared on every bind, so a recycled view never shows an old value.
            percentage.text = ""
            volume24.text = MyFormatter.formatVolume("USD", item.volume.toDouble(), true)
        }

    }
}
