/*
 * Shows coins as rows of name, symbol and icon, and reports the tapped coin to itemClickListener.
 * New results arrive through update, which replaces the whole list and redraws every row. The
 * string half of the incoming pair is not used.
 */
package com.gallarix.cryptocyrrency.ui.settings_list_dialogs.cryptocurrency_dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemBase
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.util.IconUtil
import com.gallarix.cryptocyrrency.util.clickListener2

class SelectCryptoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var itemClickListener: ((RestItemExtended) -> Unit)? = null

    //region Adapter implementation
    var items = emptyList<RestItemExtended>().toMutableList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        CryptoViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_select_crypto, parent, false)
        )

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CryptoViewHolder).bind(items[position])
    }
    //endregion

    fun update(searchResult: Pair<List<RestItemExtended>, String>) {
        // Clearing before adding makes each update a full replacement, so rows from an earlier
        // search never remain.
        items.clear()
        items.addAll(searchResult.first)
        // A full refresh is used because the old and new lists are not compared.
        notifyDataSetChanged()
    }

    //region ViewHolder
    private inner class CryptoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val iconView = itemView.findViewById<ImageView>(R.id.select_crypto_ico)
        private val nameView = itemView.findViewById<TextView>(R.id.select_crypto_name)
        private val symbolView = itemView.findViewById<TextView>(R.id.select_crypto_symbol)

        /**
         * The listener is set again on every bind, so a recycled row never keeps a handler tied to
         * its earlier item.
         */
        fun bind(item: RestItemBase) {
            nameView.text = item.name
            symbolView.text = item.symbol
            IconUtil.setCoinIcon(iconView, item.chartId)
            itemView.clickListener2 {
                // The position is read at click time rather than captured at bind, so the reported
                // item matches the row's current place. While a row is being removed or relaid out
                // the position is NO_POSITION, and the click is dropped.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) itemClickListener?.invoke(
                    items[bindingAdapterPosition]
                )
            }
        }
    }
    //endregion

}
