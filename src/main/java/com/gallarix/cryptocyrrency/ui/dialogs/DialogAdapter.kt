/*
 * Renders a list of SettingsData as rows, each with a name and an oval indicator that is filled
 * when isChecked is true and hidden entirely when hideCheckBox is set. Row clicks go to
 * itemClickListener, which is looked up at click time.
 */
package com.gallarix.cryptocyrrency.ui.dialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.util.clickListener2

open class DialogAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigning a new list does not notify the RecyclerView, so set it before attaching the
     * adapter or notify afterwards.
     */
    var items: List<SettingsData> = emptyList()
    var itemClickListener: ((SettingsData) -> Unit)? = null
    var hideCheckBox = false

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val name: TextView = itemView.findViewById(R.id.selection_item_name)
        private val indicator: ImageView = itemView.findViewById(R.id.selection_item_indicator)

        fun bindTo(dataHolder: SettingsData) {
            name.text = dataHolder.name
            indicator.setImageResource(
                if (dataHolder.isChecked) R.drawable.oval_added else R.drawable.oval_empty
            )
            indicator.visibility = if (hideCheckBox) View.GONE else View.VISIBLE
            itemView.clickListener2 {
                // The listener is read when the click happens, so setting it to null silences rows
                // that are already bound.
                itemClickListener?.invoke(dataHolder)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_abstract_dialog, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates an ItemHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemHolder).bindTo(items[position])
    }
}
