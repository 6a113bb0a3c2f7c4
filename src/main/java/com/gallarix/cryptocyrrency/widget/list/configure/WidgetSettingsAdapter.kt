/*
 * Backs the widget configuration list: adapter position 0 is a header row summarising the widget's
 * settings, and each later position shows one ticker from `items`. Both holders read the shared
 * `header` and `items` when bound, so a setting change shows only after a row is rebound. Taps on
 * header selectors, remove buttons and drag handles are passed to `callBack`, which owns the
 * dialogs and the data. Drag and swipe events come through `onMove` and `onSwiped`, which change
 * `items` in place and notify the adapter. `allSettingsVisible` keeps the expanded header state
 * across rebinds.
 */
package com.gallarix.cryptocyrrency.widget.list.configure

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.LineChart
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.data.db.WidgetListObject
import com.gallarix.cryptocyrrency.ui.business.data.BaseTickerItem
import com.gallarix.cryptocyrrency.ui.business.data.WidgetConfigureTickerItem
import com.gallarix.cryptocyrrency.ui.business.data.WidgetSettingsHeader
import com.gallarix.cryptocyrrency.ui.detail.chart.prepareForList
import com.gallarix.cryptocyrrency.util.EntriesUtils
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.getName
import com.gallarix.cryptocyrrency.util.price

import java.util.Collections

class WidgetSettingsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter {
    /**
     * Every use is a safe call, so while this is null, taps and drag starts do nothing.
     */
    var callBack: WidgetAdapterCallBack? = null

    /**
     * The item at list index i is shown at adapter position i + 1; `onMove` and `onSwiped` reorder
     * or shrink this same list.
     */
    var items: MutableList<WidgetConfigureTickerItem> = mutableListOf()

    /**
     * Read at bind time by both holders: header texts come from it, and item rows take their text
     * color, background drawable and alpha from it.
     */
    var header = WidgetSettingsHeader()

    /**
     * Starts false and is set true only by the "show more" tap; it is never reset here, so once
     * expanded the color and text-color selectors stay visible on later binds.
     */
    private var allSettingsVisible = false

    companion object {
        /**
         * While the list holds fewer items than this, the add-coin container is shown: with 3
         * items it is visible, with 4 it is gone.
         */
        const val MIN_VISIBLE_ITEMS = 4

        private const val HEADER = 2
        private const val ITEM = 3
    }

    // Position 0 is the settings header, so item positions are shifted by one.
    override fun getItemCount(): Int = items.size + 1

    /**
     * Only two view types exist: position 0 gives HEADER, and every other position gives ITEM.
     */
    override fun getItemViewType(position: Int): Int =
        if (position == 0) HEADER else ITEM

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (HEADER == viewType)
            HeaderViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_widget_settings_header, viewGroup, false))
        else
            ItemViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_widget_settings, viewGroup, false))

    /**
     * `getItemViewType` returns only HEADER or ITEM, so the `else` branch is never taken.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) = when {
        getItemViewType(position) == HEADER -> (viewHolder as HeaderViewHolder).bind()
        // The header takes position 0, so position 1 binds `items[0]`.
        getItemViewType(position) == ITEM -> (viewHolder as ItemViewHolder).bind(items[position - 1])
        else -> Unit
    }

    private inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val currencySelector = itemView.findViewById<View>(R.id.widget_header_currency_selector)
        private val currencyText = itemView.findViewById<TextView>(R.id.widget_header_currency)
        private val currency2Selector: View = itemView.findViewById(R.id.widget_header_currency_2_selector)
        private val currency2Text = itemView.findViewById<TextView>(R.id.widget_header_2_currency)

        private val transparencySelector: View = itemView.findViewById(R.id.widget_header_transparency_selector)
        private val transparencyText = itemView.findViewById<TextView>(R.id.widget_header_transparency)

        private val colorSelector: View = itemView.findViewById(R.id.widget_header_color_selector)
        private val colorText = itemView.findViewById<TextView>(R.id.widget_header_color)

        private val percentSelector: View = itemView.findViewById(R.id.widget_header_percent_selector)
        private val percentText = itemView.findViewById<TextView>(R.id.widget_header_percent)

        private val addCoinContainer: View = itemView.findViewById(R.id.widget_header_add_coin_container)
        private val addCoin: View = itemView.findViewById(R.id.widget_header_add_coin)

        private val previewContainer: View = itemView.findViewById(R.id.preview_container)

        private val showMoreSettings = itemView.findViewById<View>(R.id.widget_header_show_more_settings)

        private val textSelector: View = itemView.findViewById(R.id.widget_header_text_selector)
        private val text = itemView.findViewById<TextView>(R.id.widget_header_text)

        /**
         * Click listeners are reassigned on every bind, so each lambda reads the current
         * `callBack` and flag.
         */
        fun bind() {
            with(itemView.context) {
                currencyText.text = String.format("%s: %s %s",
                    getString(R.string.currency_text),
                    header.currency.uppercase(),
                    EntriesUtils.getCurrencySymbol(header.currency)
                )

                currency2Text.text = header.secondCurrencyFormatted(this)

                val percent = header.percent

                // `alpha` is scaled to a whole percentage and truncated: 0.755 gives "75".
                transparencyText.text = String.format(
                    getString(R.string.transparency),
                    (header.alpha * 100).toInt().toString()
                )
                colorText.text = String.format(getString(R.string.background_color), getString(header.color.titleRes))

                text.text = String.format(getString(R.string.text_color_format), getString(WidgetListObject.getTitleForTextColor(header.textColor)))

                percentText.text = String.format("%s: %s",
                    getString(R.string.sparkline),
                    getString(percent.getName()))

                // With an empty list, only the add-coin container is visible; every selector and
                // the preview need at least one item.
                addCoinContainer.visibility = if (items.size < MIN_VISIBLE_ITEMS) View.VISIBLE else View.GONE

                currencySelector.visibility = if (items.size > 0) View.VISIBLE else View.GONE
                currency2Selector.visibility = if (items.size > 0) View.VISIBLE else View.GONE
                percentSelector.visibility = if (items.size > 0) View.VISIBLE else View.GONE
                transparencySelector.visibility = if (items.size > 0) View.VISIBLE else View.GONE
                // The color and text-color selectors need both a non-empty list and the expanded
                // state; "show more" is their inverse while items exist.
                colorSelector.visibility = if (allSettingsVisible && items.size > 0) View.VISIBLE else View.GONE
                textSelector.visibility = if (allSettingsVisible && items.size > 0) View.VISIBLE else View.GONE
                previewContainer.visibility = if (items.size > 0) View.VISIBLE else View.GONE
                showMoreSettings.visibility = if (!allSettingsVisible && items.size > 0) View.VISIBLE else View.GONE

                currencySelector.clickListener2 {
                    callBack?.onCurrencyClicked()
                }

                transparencySelector.clickListener2 { callBack?.onTransparencyClicked() }

                currency2Selector.clickListener2 { callBack?.onSecondCurrencyClicked() }

                colorSelector.clickListener2 {
                    callBack?.onColorClicked()
                }

                percentSelector.clickListener2 { callBack?.onPercentClicked() }

                textSelector.clickListener2 { callBack?.onTextColorClicked() }

                // Changes the views directly for an instant effect and sets the flag, so the next
                // bind keeps the same layout.
                showMoreSettings.clickListener2 {
                    showMoreSettings.visibility = View.GONE
                    allSettingsVisible = true
                    textSelector.visibility = View.VISIBLE
                    colorSelector.visibility = View.VISIBLE
                }

                addCoin.clickListener2 {
                    callBack?.onAddCoinClicked()
                }
            }
        }
    }

    private inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val symbol = itemView.findViewById<TextView>(R.id.item_widget_symbol)
        private val price = itemView.findViewById<TextView>(R.id.item_widget_price)
        private val secondPrice = itemView.findViewById<TextView>(R.id.item_widget_price2)
        private val percentageChange = itemView.findViewById<TextView>(R.id.item_widget_percentage_change)
        private val dragHandle = itemView.findViewById<ImageView>(R.id.item_widget_drag)
        private val removeButton = itemView.findViewById<ImageView>(R.id.item_widget_remove)
        private val chart = itemView.findViewById<LineChart>(R.id.item_widget_chart).apply(LineChart::prepareForList)

        @SuppressLint("ClickableViewAccessibility")
        fun bind(widgetSettingsItem: WidgetConfigureTickerItem) {
            with(itemView.context) {
                // A `textColor` of 1 picks the dark color; any other value gives white.
                // `secondPrice` is not recolored here.
                val color = if (header.textColor == 1) R.color.dark else R.color.white

                symbol.setTextColor(ContextCompat.getColor(this, color))
                price.setTextColor(ContextCompat.getColor(this, color))
                percentageChange.setTextColor(ContextCompat.getColor(this, color))

                symbol.text = widgetSettingsItem.symbol

                price.text = widgetSettingsItem.currentPrice.price(widgetSettingsItem.currency)

                percentageChange.text = widgetSettingsItem.getPercentFormatted(this)
                // `alpha` is a fraction scaled to the 0..255 drawable range: 0.5 gives 127. If no
                // drawable is returned, the row gets no background.
                val itemBackground = ContextCompat.getDrawable(this, header.color.drawable)
                itemBackground?.alpha = (header.alpha * 255).toInt()

                itemView.background = itemBackground

                val secondCurrency = widgetSettingsItem.secondCurrency
                // Rows with no second currency hide the second price, so reused holders don't keep
                // a previous row's text.
                if (secondCurrency != null) {
                    secondPrice.visibility = View.VISIBLE
                    secondPrice.text = widgetSettingsItem.secondPrice.price(secondCurrency)
                } else {
                    secondPrice.visibility = View.GONE
                }

                // The position is read at tap time, not bind time, so it follows any moves since
                // binding. One is subtracted to skip the header.
                removeButton.clickListener2 {
                    if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                        callBack?.onItemRemove(bindingAdapterPosition, items[bindingAdapterPosition - 1])
                    }
                }

                // Any running animation is cleared first. The X animation starts only when there
                // is line data, and the chart is then redrawn with the new data, or with none.
                chart.apply {
                    clearAnimation()
                    if (widgetSettingsItem.lineData != null) {
                        animateX(200)
                    }
                    data = widgetSettingsItem.lineData
                    invalidate()
                }

                // Touching down on the handle asks the callback to start a drag. Returning false
                // leaves the event unconsumed.
                dragHandle.setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        callBack?.onStartDrag(this@ItemViewHolder)
                    }
                    false
                }
            }
        }
    }

    /**
     * Implemented by the screen that hosts the list. Positions passed to `onItemRemove` are
     * adapter positions, which include the header.
     */
    interface WidgetAdapterCallBack {
        fun onItemRemove(position: Int, widgetSettingsItem: BaseTickerItem)

        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)

        fun onCurrencyClicked()

        fun onSecondCurrencyClicked()

        fun onPercentClicked()

        fun onColorClicked()

        fun onTextColorClicked()

        fun onTransparencyClicked()

        fun onAddCoinClicked()
    }

    /**
     * `position` is an adapter position, so the list index is one less; the check avoids removing
     * past the end of `items`.
     */
    override fun onSwiped(position: Int) {
        if (position - 1 < items.size) {
            items.removeAt(position - 1)
            notifyItemRemoved(position)
        }
    }

    /**
     * A move to position 0 is refused, so the header stays on top. Items are swapped one step at a
     * time as the drag passes over each neighbour.
     */
    override fun onMove(position: Int, targetPosition: Int) {
        if (targetPosition != 0) {
            if (targetPosition - 1 < items.size) {
                Collections.swap(items, position - 1, targetPosition - 1)
                notifyItemMoved(position, targetPosition)
            }
        }
    }
}
