/*
 * Binds a list of exchange names to rows and passes the name of a tapped row to callBack, which
 * the owner sets and may clear to null. The owner replaces exchanges and calls
 * notifyDataSetChanged itself, because the adapter does not notify on assignment.
 */
package com.gallarix.cryptocyrrency.ui.portfolio.create_edit.exchanges_dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.util.clickListener2

class ExchangesAdapter : RecyclerView.Adapter<ExchangesAdapter.ItemHolder>() {

    var exchanges: List<String> = emptyList()
    var callBack: ((String) -> Unit)? = null

    override fun getItemCount(): Int {
        return exchanges.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bindTo(exchanges[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_exchange, parent, false)
        return ItemHolder(itemView)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.name)

        fun bindTo(exchange: String) {
            name.text = exchange

            itemView.clickListener2 {
                // The name is read from exchanges when the click happens, not captured at bind
                // time. A row that has no adapter position sends nothing.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    callBack?.invoke(exchanges[bindingAdapterPosition])
                }
            }
        }
    }
}
