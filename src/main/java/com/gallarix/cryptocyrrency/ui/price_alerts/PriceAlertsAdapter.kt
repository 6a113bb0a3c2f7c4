/*
 * Lists price alerts as RecyclerView rows and reports taps on them. The caller assigns list and
 * callBack. onCreateViewHolder inflates item_notification rows, and onBindViewHolder hands each
 * RemoteAlert to AlertViewHolder.bind. bind fills in the coin icon, title, status, current price,
 * one or two threshold lines and the repeat interval. Row views are recycled, so each bind sets
 * every optional field both ways, showing or clearing it, and a tap looks up the alert by the
 * row's position at click time.
 */
package com.gallarix.cryptocyrrency.ui.price_alerts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAlert
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.IconUtil
import com.gallarix.cryptocyrrency.util.price
import com.gallarix.cryptocyrrency.util.toPx

class PriceAlertsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is read at bind time and again at click time, so callBack receives the alert at the
     * row's position in whatever list is assigned when the tap happens.
     */
    var list: List<RemoteAlert> = emptyList()
    var callBack: ((RemoteAlert) -> Unit)? = null

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AlertViewHolder).bind(list[position])
        // Only the last row gets a bottom margin of 100, which leaves space below the final alert.
        // The else branch resets the margin to 0 so that a recycled view which was once last does
        // not keep the gap.
        if (position == list.lastIndex) {
            holder.itemView.apply {
                val lp = layoutParams as RecyclerView.LayoutParams
                lp.bottomMargin = 100
                layoutParams = lp
            }
        } else {
            holder.itemView.apply {
                val lp = layoutParams as RecyclerView.LayoutParams
                lp.bottomMargin = 0
                layoutParams = lp
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AlertViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
        )
    }

    /**
     * The class is inner so the click handler can reach the adapter's list and callBack. The view
     * lookups below run once per created view, not on every bind.
     */
    private inner class AlertViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val symbolText: TextView = itemView.findViewById(R.id.symbol)
        private val currentPriceText: TextView = itemView.findViewById(R.id.current_price)

        private val priceText: TextView = itemView.findViewById(R.id.price)
        private val price2Text: TextView = itemView.findViewById(R.id.price2)
        private val repeatMinutesText: TextView = itemView.findViewById(R.id.repeat_minutes)

        private val pairIconView: ImageView = itemView.findViewById(R.id.pair_ico)
        private val statusText: TextView = itemView.findViewById(R.id.status)
        private val repeatingIconView: ImageView = itemView.findViewById(R.id.is_repeating_img)

        fun bind(item: RemoteAlert) {
            IconUtil.setCoinIcon(pairIconView, item.c_id)

            symbolText.text = item.title()

            val context = itemView.context

            statusText.text = item.getActiveStateFormatted(context)
            // The current price is formatted in the alert's own currency.
            currentPriceText.setText(item.currentPrice.price(item.currency))

            val priceMoreFormatted = item.getPriceMoreFormatted(context)
            val priceLessFormatted = item.getPriceLessFormatted(context)

            // There are three layouts. With both thresholds, the row shows two lines with a 2 dp
            // gap under the first. With only the "more" threshold, that line shows alone with a 10
            // dp gap. Otherwise the "less" line shows alone, and this branch is also taken, with
            // empty text, when neither threshold is set.
            if (priceMoreFormatted.isNotEmpty() && priceLessFormatted.isNotEmpty()) {
                priceText.text = priceMoreFormatted
                price2Text.text = priceLessFormatted
                price2Text.visibility = View.VISIBLE

                val lp = priceText.layoutParams as RelativeLayout.LayoutParams
                lp.bottomMargin = 2f.toPx(context).toInt()
            } else if (priceMoreFormatted.isNotEmpty()) {
                priceText.text = priceMoreFormatted
                price2Text.text = ""
                price2Text.visibility = View.GONE

                val lp = priceText.layoutParams as RelativeLayout.LayoutParams
                lp.bottomMargin = 10f.toPx(context).toInt()
            } else {
                priceText.text = priceLessFormatted
                price2Text.text = ""
                price2Text.visibility = View.GONE

                val lp = priceText.layoutParams as RelativeLayout.LayoutParams
                lp.bottomMargin = 10f.toPx(context).toInt()
            }

            if (item.repeating) {
                repeatingIconView.setImageResource(R.drawable.ic_repeat)
                // Only 600, 1800, 3600 and 86400 have their own labels. Zero, a negative value or
                // any other value, such as 900, falls back to the 10-minute label.
                repeatMinutesText.text = if (item.interval <= 0) itemView.context.getString(R.string.interval_10_min) else {
                    // interval is in seconds
                    when (item.interval) {
                        600 -> itemView.context.getString(R.string.interval_10_min)
                        1800 -> itemView.context.getString(R.string.interval_30_min)
                        3600 -> itemView.context.getString(R.string.interval_1_hour)
                        86400 -> itemView.context.getString(R.string.interval_24_hour)
                        else -> itemView.context.getString(R.string.interval_10_min)
                    }
                }
            } else {
                // Clearing the icon and the text matters for a recycled row that last showed a
                // repeating alert.
                repeatingIconView.setImageBitmap(null)
                repeatMinutesText.text = ""
            }

            itemView.clickListener2 {
                // NO_POSITION means the row is no longer bound to an adapter item, for example
                // after the item was removed, and the tap is then ignored.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    callBack?.invoke(list[bindingAdapterPosition])
                }
            }
        }
    }
}
