/*
 * Shows a coin's info screen as one header row followed by one row per link. Position 0 binds the
 * header from coinInfo, cId and nameSymbol, and each later position p binds items[p - 1]. The
 * owner sets these public fields and then calls notifyDataSetChanged. Tapping a link row passes
 * that row's url to callBack.
 */
package com.gallarix.cryptocyrrency.ui.detail.info

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.CoinInfo
import com.gallarix.cryptocyrrency.ui.custom_views.ExpandableTextViewCustom
import com.gallarix.cryptocyrrency.util.IconUtil
import com.gallarix.cryptocyrrency.util.clickListener2

class InfoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * The coin id that IconUtil.setCoinIcon uses to load the header icon.
     */
    var cId = 0
    /**
     * Called through ?.invoke, so while this is null, tapping a row does nothing.
     */
    var callBack: ((String) -> Unit)? = null
    var coinInfo: CoinInfo = CoinInfo()
    var nameSymbol = ""
    /**
     * Holds the link rows only, without the header. getItemCount adds one, so an empty list still
     * shows the header.
     */
    var items: List<InfoRow> = listOf()


    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        // Position 0 is the header, so row positions are shifted by one
        when {
            getItemViewType(position) == HEADER -> (viewHolder as HeaderViewHolder).bind(coinInfo)
            getItemViewType(position) == ITEM -> (viewHolder as ItemViewHolder).bind(items[position - 1])
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (HEADER == viewType) HeaderViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_info_header, viewGroup, false)
        ) else ItemViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_info, viewGroup, false)
        )

    /**
     * For example, 3 items give 4 positions, 0 to 3, where 0 is the header and 1 to 3 map to
     * items[0] to items[2].
     */
    override fun getItemCount() = items.size + 1

    /**
     * Only position 0 gets the HEADER type, so exactly one header is ever created.
     */
    override fun getItemViewType(position: Int) = if (position == 0) HEADER else ITEM

    private inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val image = itemView.findViewById<ImageView>(R.id.item_info_image)
        private val text = itemView.findViewById<TextView>(R.id.item_info_text)

        fun bind(infoRow: InfoRow) {
            image.setImageResource(infoRow.imgResId)
            text.text = itemView.context.getString(infoRow.title)
            itemView.clickListener2 {
                // The url is read from the row's current bindingAdapterPosition, not from the
                // infoRow captured at bind time. NO_POSITION skips taps on a row the adapter no
                // longer places. A tap at position 2 opens items[1].url.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION)callBack?.invoke(items[bindingAdapterPosition-1].url)
            }
        }
    }

    private inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val icon = itemView.findViewById<ImageView>(R.id.info_header_icon)
        private val title = itemView.findViewById<TextView>(R.id.info_header_title)
        private val category = itemView.findViewById<TextView>(R.id.info_header_category)
        private val description = itemView.findViewById<ExpandableTextViewCustom>(R.id.expand_text_view)
        private val date = itemView.findViewById<TextView>(R.id.info_header_date)

        fun bind(coinInfo: CoinInfo) {

            IconUtil.setCoinIcon(icon, cId)
            title.text = nameSymbol
            category.text = coinInfo.getCoinCategory()
            val formattedDate = coinInfo.getDateFormatted()
            // With no formatted date, the row is hidden, although its text is still set below.
            date.visibility = if (formattedDate.isNotEmpty()) View.VISIBLE else View.GONE
            date.text = String.format(itemView.context.getString(R.string.genesis_date_format), formattedDate)

            description.text = coinInfo.description
            description.disableTextOnClick(true)
            description.setClickableLinks()

        }

    }

    companion object {
        /**
         * Both constants feed getItemViewType and onCreateViewHolder, so they only need to differ
         * from each other.
         */
        private const val HEADER = 2
        private const val ITEM = 3
    }

}
