/*
 * Holds a widget's appearance settings with defaults, or fills them from a stored WidgetListObject
 * by converting its raw numbers into enums and a 0..1 alpha.
 */
package com.gallarix.cryptocyrrency.ui.business.data

import android.content.Context
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.data.db.WidgetListObject
import com.gallarix.cryptocyrrency.util.COLOR
import com.gallarix.cryptocyrrency.util.EntriesUtils
import com.gallarix.cryptocyrrency.util.OHLC
import java.io.Serializable
import java.util.Locale

class WidgetSettingsHeader() : Serializable {
    /**
     * The primary constructor sets the property defaults first, and this body then overwrites
     * them.
     */
    constructor(item: WidgetListObject) : this() {
        currency = item.currency
        // Stored transparency is 0..255
        alpha = item.transparency / 255f
        // Color is stored as the enum ordinal, and an out-of-range index throws.
        color = COLOR.values()[item.color]
        // first throws NoSuchElementException if no OHLC has a matching oldValue.
        percent = OHLC.values().first { it.oldValue == item.percentage }
        textColor = item.textColor
        currency2 = item.secondCurrency
    }

    var currency: String = "USD"
    var alpha: Float = 0.8f
    var color: COLOR = COLOR.DEFAULT
    var percent: OHLC = OHLC.DAY
    var textColor = 0
    var currency2: String? = null

    fun secondCurrencyFormatted(ctx: Context): String {
        // Returns "<label>: <CODE> <symbol>", or the no-second-currency text when currency2 is
        // null.
        return String.format(
            "%s: %s", ctx.getString(R.string.second_currency), when (currency2) {
                null -> ctx.getString(R.string.no_second_currency)
                else -> String.format(
                    "%s %s",
                    currency2!!.uppercase(),
                    EntriesUtils.getCurrencySymbol(currency2!!)
                )
            }
        )
    }
}
