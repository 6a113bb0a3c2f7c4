/*
 * Renders currency rows in two layouts: header rows and selectable rows, chosen for each position
 * from the item's header flag. getItemViewType reads that flag, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the holder back by the same type, so the three
 * methods must agree on HEADER and ITEM. Every entry in items has to be a CurrencyItem.
 */
package com.gallarix.cryptocyrrency.ui.settings_list_dialogs.currency_dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.DialogAdapter
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.CurrencyItem

class CurrencyAdapter : DialogAdapter() {

    companion object {
        private const val HEADER = 1
        private const val ITEM = 2
    }

    override fun getItemViewType(position: Int): Int {
        // Any entry that is not a CurrencyItem throws ClassCastException here, before a holder is
        // created.
        return when ((items[position] as CurrencyItem).isHeader) {
            true -> HEADER
            false -> ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The cast works because onCreateViewHolder built a HeaderHolder only for HEADER and an
        // ItemHolder for every other type.
        if (HEADER == getItemViewType(position)) {
            (holder as HeaderHolder).bindTo(item)
        }
        else{
            (holder as ItemHolder).bindTo(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER -> {
                val v = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_currency_header, parent, false)
                HeaderHolder(v)
            }
            ITEM -> {
                val v = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_abstract_dialog, parent, false)
                ItemHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_abstract_dialog, parent, false)
                ItemHolder(v)
            }
        }
    }

    inner class HeaderHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView){

        private val name : TextView = itemView.findViewById(R.id.selection_item_name)

        fun bindTo(item: SettingsData) {
            // Shows the name and symbol separated by a space, so a header built with an empty
            // symbol, such as name "X", shows "X ".
            name.text = String.format("%s %s", item.name, (item as CurrencyItem).symbol)
        }
    }

}
