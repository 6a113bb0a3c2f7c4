/*
 * Fills a RecyclerView with one portfolio header row followed by one row per RemoteAsset. Position
 * 0 is always the header, and position n shows items[n - 1]. The header row reads the portfolio id
 * and currency from the first asset. The three show flags are read only when a row is bound, so a
 * change reaches a row only when it is bound again. Clicks on the header and on asset rows go out
 * through the PortfolioItemCallBack set in callBack.
 */
package com.gallarix.cryptocyrrency.ui.portfolio.page

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAsset
import com.gallarix.cryptocyrrency.ui.business.data.PortfolioListHeader
import com.gallarix.cryptocyrrency.ui.detail.chart.prepareForList
import com.gallarix.cryptocyrrency.util.EntriesUtils
import com.gallarix.cryptocyrrency.util.IconUtil
import com.gallarix.cryptocyrrency.util.calculateScale
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.getColor
import com.gallarix.cryptocyrrency.util.percent
import com.gallarix.cryptocyrrency.util.price
import com.gallarix.cryptocyrrency.util.toPrice
import java.math.BigDecimal

class PortfolioPageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assets in display order. The header also takes portfolioId and portfolioCurrency from the
     * first entry.
     */
    var items: List<RemoteAsset> = listOf()
    var callBack: PortfolioItemCallBack? = null
    var header: PortfolioListHeader = PortfolioListHeader()
    /**
     * These flags are read in ItemViewHolder.bind, so rows that are already bound keep their old
     * state until they are bound again.
     */
    var show24hPnl: Boolean = false
    var showAllTimePnl: Boolean = false
    var showCoinPrice: Boolean = false

    companion object {
        /**
         * These values only need to differ from each other, because getItemViewType and
         * onCreateViewHolder compare against them.
         */
        private const val HEADER = 2
        private const val ITEM = 3
    }

    override fun getItemCount(): Int {
        // The extra row is the header. For example, 3 assets give 4 rows. An empty list gives 0
        // rows, so the header is hidden too.
        return if (items.isEmpty()) 0 else items.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == HEADER) {
            (holder as HeaderViewHolder).bind(header)
        } else if (getItemViewType(position) == ITEM) {
            (holder as ItemViewHolder).bind(items[position - 1])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than HEADER inflates an asset row.
        return if (HEADER == viewType) {
            val headerView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_portfolio_header, parent, false)
            HeaderViewHolder(headerView)
        } else {
            val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_portfolio, parent, false)
            ItemViewHolder(itemView)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0){
            HEADER
        } else {
            ITEM
        }
    }

    private inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val portfolioNameText: TextView = itemView.findViewById(R.id.my_portfolio_text)
        private val editNameButton: View = itemView.findViewById(R.id.edit_portfolio_name)
        private val moreOptionsButton: View = itemView.findViewById(R.id.portfolio_header_more_options)
        private val totalValueText: TextView = itemView.findViewById(R.id.portfolio_header_total_value)
        private val change24hText: TextView = itemView.findViewById(R.id.portfolio_header_change_24hr)
        private val changeAllTimeText: TextView = itemView.findViewById(R.id.portfolio_header_change_all_time)

        /**
         * The listeners are set again on each bind, so each one closes over the header passed in
         * this time.
         */
        fun bind(header: PortfolioListHeader) {
            moreOptionsButton.clickListener2 {
                // Ignores clicks that arrive while the holder is not bound to an adapter position.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    callBack?.onMoreOptionsClicked()
                }
            }
            val onEditName = View.OnClickListener {
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    // Falls back to id 0 when there are no assets.
                    val portfolioId =  items.firstOrNull()?.portfolioId ?: 0
                    callBack?.openChangeName(portfolioId, header.name)
                }
            }
            portfolioNameText.clickListener2(onEditName)
            editNameButton.clickListener2(onEditName)
            // Falls back to "USD" when the list is empty, and the same currency is used for the
            // total and for the all-time value.
            val portfolioCurrency = items.firstOrNull()?.portfolioCurrency ?: "USD"
            val currencySymbol = EntriesUtils.getCurrencySymbol(portfolioCurrency)
            totalValueText.text = header.totalCost.toPrice(fraction = 2, withSign = false, symbol = currencySymbol, withText = true, currency2 = portfolioCurrency)
            change24hText.text = header.change24hPercent.percent()
            // The text and the background color both come from the same 24h percentage, so the
            // color follows its sign through getColor.
            change24hText.setBackgroundColor(ContextCompat.getColor(itemView.context, header.change24hPercent.getColor()))
            // The all-time text appears only when the percentage differs from BigDecimal.ZERO.
            // INVISIBLE keeps the view's space in the layout.
            if (header.changeAllTimePercent != BigDecimal.ZERO) {
                changeAllTimeText.visibility = View.VISIBLE
                val allTimePercentageText = header.changeAllTimePercent.percent()
                val allTimeValueText = header.changeAllTimeValue.toPrice(
                    fraction = 2,
                    symbol = EntriesUtils.getCurrencySymbol(portfolioCurrency),
                    withSign = true,
                    withText = false
                )
                // Puts the formatted percentage first and the signed value in parentheses after
                // it.
                changeAllTimeText.text = String.format("%s (%s)", allTimePercentageText, allTimeValueText)
                changeAllTimeText.setBackgroundColor(ContextCompat.getColor(itemView.context, header.changeAllTimePercent.getColor()))
            } else {
                changeAllTimeText.visibility = View.INVISIBLE
            }
            // An empty header name shows the default portfolio label instead.
            if (header.name.isNotEmpty()){
                portfolioNameText.text = header.name
            } else {
                val defName = itemView.context.getString(R.string.my_portfolio)
                portfolioNameText.text = defName
            }
        }
    }

    private inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val coinIcon: ImageView = itemView.findViewById(R.id.pair_ico)
        private val chart: LineChart = itemView.findViewById(R.id.portfolio_item_chart)
        private val symbolText: TextView = itemView.findViewById(R.id.symbol)
        private val exchangeText: TextView = itemView.findViewById(R.id.exchangeName)
        private val priceText: TextView = itemView.findViewById(R.id.portfolio_item_price)
        private val quantityText: TextView = itemView.findViewById(R.id.quantity)
        private val dayPercentText: TextView = itemView.findViewById(R.id.day_percentage)
        private val allTimePercentText: TextView = itemView.findViewById(R.id.all_time_percentage)
        private val coinPriceText: TextView = itemView.findViewById(R.id.coin_price)

        /**
         * The chart is prepared once for each holder, not on every bind.
         */
        init {
            chart.prepareForList()
        }

        fun bind(item: RemoteAsset) {
            IconUtil.setCoinIcon(coinIcon, item.cid)

            symbolText.text = item.crypto.symbol
            exchangeText.text = item.exchangeName
            val currencySymbol = EntriesUtils.getCurrencySymbol(item.portfolioCurrency)
            // The number of fraction digits comes from calculateScale applied to the total cost.
            priceText.text = item.getCurrentTotalCost().toPrice(symbol = currencySymbol, fraction = item.getCurrentTotalCost().calculateScale(), withSign = false, withText = false)
            quantityText.text = item.formatQuantity()
            dayPercentText.text = item.format24hPercent(show24hPnl, itemView.context)
            // GONE removes the view from the layout, and its text is set only when the view is
            // shown.
            allTimePercentText.visibility = if (showAllTimePnl) View.VISIBLE else View.GONE
            if (showAllTimePnl){
                allTimePercentText.text = item.formatAllTimePercent(itemView.context)
            }
            coinPriceText.visibility = if (showCoinPrice) View.VISIBLE else View.GONE
            if (showCoinPrice){
                coinPriceText.text = item.crypto.currentPrice.toFloat().price(item.portfolioCurrency)
            }
            itemView.clickListener2 {
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    // The asset is looked up at click time, not captured at bind time, and the
                    // header offset is subtracted. For example, adapter position 2 gives items[1].
                    callBack?.onItemClicked(items[bindingAdapterPosition - 1])
                }
            }
            // Holders are reused, so the old animation is stopped and the new line data is set,
            // then invalidate triggers a redraw.
            chart.clearAnimation()
            chart.data = item.lineData
            chart.invalidate()
        }
    }

    /**
     * The host implements this to handle taps on an asset row, on the header's more-options
     * button, and on the portfolio name.
     */
    interface PortfolioItemCallBack {

        fun onItemClicked(item: RemoteAsset)

        fun onMoreOptionsClicked()

        /**
         * Receives the first asset's portfolio id, or 0, along with the header name as it was at
         * bind time.
         */
        fun openChangeName(portfolioId: Int, oldName: String)
    }

}
