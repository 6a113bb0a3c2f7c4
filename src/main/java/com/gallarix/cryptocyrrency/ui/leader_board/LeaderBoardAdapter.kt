/*
 * Shows a vertical list of leader categories, each row holding a title, a see-all link and a
 * nested horizontal list of that category's tickers drawn by LeaderBoardCellAdapter. Clicks from
 * both levels go to the single LeadersCallBack stored on this adapter. Both click lambdas read
 * that field only when a click happens, so a callback assigned after binding still receives them.
 */
package com.gallarix.cryptocyrrency.ui.leader_board

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.business.data.LeaderCategoryItem
import com.gallarix.cryptocyrrency.ui.business.data.LeaderTickerItem
import com.gallarix.cryptocyrrency.util.LeaderTypes
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.getTitle

class LeaderBoardAdapter(
    var items: List<LeaderCategoryItem>,
    var activity: Activity,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While null, see-all and ticker clicks are silently dropped.
     */
    var callBack: LeadersCallBack? = null

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The cast holds because onCreateViewHolder only creates LeaderCategoryViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as LeaderCategoryViewHolder).bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LeaderCategoryViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_leader, parent, false)
        )
    }

    interface LeadersCallBack {
        fun onItemClick(item: LeaderTickerItem)
        fun seeAllClick(type: LeaderTypes)
    }

    private inner class LeaderCategoryViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.leaders_title)
        private val seeAllView: TextView = itemView.findViewById(R.id.leaders_see_all)
        private val recyclerView: RecyclerView = itemView.findViewById(R.id.leader_recycler)

        fun bind(item: LeaderCategoryItem) {
            titleView.text = itemView.context.getString(item.type.getTitle())

            seeAllView.clickListener2 {
                // Skips clicks on a row that is being removed or is not yet laid out.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    callBack?.seeAllClick(item.type)
                }
            }

            // A fresh inner adapter is built on every bind, so a recycled row never keeps the
            // previous category's cells or listener.
            recyclerView.adapter = LeaderBoardCellAdapter(item.items, activity).apply {
                callBack = {
                    this@LeaderBoardAdapter.callBack?.onItemClick(it)
                }
            }
        }
    }

}
