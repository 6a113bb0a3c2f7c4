package com.gallarix.cryptocyrrency.data.db

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.util.OHLC
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class WidgetListObject : RealmObject() {

    @PrimaryKey
    private var id: String = ""
    private var coinId: String = ""
    private var widgetId = 0
    private var chartId = 0
    private var position = 0
    private var transparency = 0
    private var color = 0

    fun getId(): String {
        return id
    }

    fun setId(id: String) {
        this.id = id
    }

    fun getCoinId(): String {
        return coinId
    }

    fun setCoinId(coinId: String) {
        this.coinId = coinId
    }

    fun getWidgetId(): Int {
        return widgetId
    }

    fun setWidgetId(widgetId: Int) {
        this.widgetId = widgetId
    }

    fun getPosition(): Int {
        return position
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    fun getTransparency(): Int {
        return transparency
    }

    fun setTransparency(transparency: Int) {
        this.transparency = transparency
    }

    fun getColor(): Int {
        return color
    }

    fun setColor(color: Int) {
        this.color = color
    }

    /**
     * New widgets default to USD until a currency is set.
     */
    private var currency = "USD"
    var secondCurrency: String? = null
    fun getCurrency(): String {
        return currency
    }

    fun setCurrency(currency: String) {
        this.currency = currency
    }

    /**
     * Stored as the enum's old int value and defaults to DAY, so getOhlc() resolves for new rows.
     */
    private var percentage = OHLC.DAY.getOldValue()
    fun getPercentage(): Int {
        return percentage
    }

    fun setPercentage(percentage: Int) {
        this.percentage = percentage
    }

    private var textColor = 0
    fun getTextColor(): Int {
        return textColor
    }

    fun setTextColor(textColor: Int) {
        this.textColor = textColor
    }

    fun getOhlc(): OHLC {
        // first() throws NoSuchElementException if the stored percentage matches no OHLC old
        // value.
        return OHLC.values().first { it.getOldValue() == percentage }
    }

    fun getChartId(): Int {
        return chartId
    }

    fun setChartId(chartId: Int) {
        this.chartId = chartId
    }

    fun generateId(): String {
        // Concatenates the parts with no separator, e.g. widgetId 12, coinId "btc" and position 3
        // give "12btc3".
        return widgetId.toString() + coinId + position
    }

    companion object {
        const val defaultTransparency = 204
        const val WHITE_TEXT = 0
        const val BLACK_TEXT = 1

        fun getTitleForTextColor(color: Int): Int {
            // Any value other than the two constants falls back to the white title.
            return when (color) {
                WHITE_TEXT -> R.string.white
                BLACK_TEXT -> R.string.black
                else -> R.string.white
            }
        }
    }
}
