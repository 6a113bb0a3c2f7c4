/*
 * Lets the user pick which OHLC period the sparkline covers, or HIDE, from five rows in a dialog
 * built on AbstractDialog. The row equal to sparkLine is shown checked. A tap returns a Pair of
 * the row's label and its OHLC value through callBack and closes the dialog.
 */
package com.gallarix.cryptocyrrency.ui.favorites.settings

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.getName

class SparkLineDialog : AbstractDialog<Pair<String, OHLC>>() {

    override var titleRes = R.string.sparkline
    override var screenName = "SelectSpark"

    var sparkLine = OHLC.DAY

    override val adapterListener: (SettingsData) -> Unit get() = { data ->
        (data as SparkLineItem).let {
            // data.name is the localized label taken from getName, sent alongside the enum value.
            callBack?.invoke(Pair(data.name, it.value))
            super.dismiss()
        }
    }

    override fun prepareItems(): List<SettingsData> {
        // Each row's checked flag is computed inline, so a sparkLine value other than these five
        // leaves every row unchecked.
        return listOf(
            SparkLineItem(OHLC.HOUR, getString(OHLC.HOUR.getName()), OHLC.HOUR == sparkLine),
            SparkLineItem(OHLC.DAY, getString(OHLC.DAY.getName()), OHLC.DAY == sparkLine),
            SparkLineItem(OHLC.WEEK, getString(OHLC.WEEK.getName()), OHLC.WEEK == sparkLine),
            SparkLineItem(OHLC.MONTH, getString(OHLC.MONTH.getName()), OHLC.MONTH == sparkLine),
            SparkLineItem(OHLC.HIDE, getString(OHLC.HIDE.getName()), OHLC.HIDE == sparkLine)
        )
    }

    private class SparkLineItem(
        val value: OHLC,
        name: String,
        checked: Boolean
    ) : SettingsData(name, checked)
}
