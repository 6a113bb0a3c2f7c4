/*
 * Realm-persisted settings for one coin entry in a widget list, covering position, colours,
 * currencies and the OHLC period stored as an int.
 */
package com.gallarix.cryptocyrrency.data.db

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.util.OHLC
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class WidgetListObject : RealmObject() {

    @PrimaryKey
    var id: String = ""
    var coinId: String = ""
    var widgetId = 0
    var chartId = 0
    var position = 0
    var transparency = 0
    var color = 0

    var currency = "USD"
    var secondCurrency: String? = null

    /**
     * Stored as the enum's old int value and defaults to DAY, so ohlc resolves for new rows.
     */
    var percentage = OHLC.DAY.oldValue

    var textColor = 0

    val ohlc: OHLC get() {
        // Picks the enum entry whose oldValue equals the stored int, and first throws
        // NoSuchElementException if none matches.
        return OHLC.values().first { it.oldValue == percentage }
    }

    fun generateId(): String {
        // Concatenates with no separator, so widget 12, coin "btc" and position 3 give "12btc3".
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
