/*
 * Shows a choice of OHLC change periods, one row per OHLC value titled from its getName resource,
 * with the row equal to currentPercent marked selected. Tapping a row passes its OHLC value to
 * callBack and dismisses. Set currentPercent before the items are prepared, otherwise OHLC.DAY is
 * the marked row.
 */
package com.gallarix.cryptocyrrency.widget.list.settings

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.getName

/**
 * Диалог с выбором периода изменения в процентах
 */
class PercentSelect : AbstractDialog<OHLC>() {

    private var currentPercent: OHLC = OHLC.DAY

    override var titleRes: Int = R.string.select_percent
    override var screenName: String = "SelectPercent"

    /**
     * The getter builds a new lambda on each read, and the cast relies on every row coming from
     * prepareItems.
     */
    override val adapterListener: (SettingsData) -> Unit get() = {
        callBack?.invoke((it as PercentItem).ohlc)
        super.dismiss()
    }

    override fun prepareItems(): List<SettingsData> {
        return OHLC.values().map {
            val title: String = getString(it.getName())
            val selected: Boolean = it == currentPercent
            PercentItem(it, title, selected)
        }
    }

    private class PercentItem(val ohlc: OHLC, name: String, selected: Boolean) :
        SettingsData(name, selected)

    fun getCurrentPercent(): OHLC {
        return currentPercent
    }

    fun setCurrentPercent(currentPercent: OHLC) {
        this.currentPercent = currentPercent
    }
}
