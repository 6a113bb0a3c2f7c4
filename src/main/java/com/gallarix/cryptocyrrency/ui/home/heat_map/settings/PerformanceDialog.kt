/*
 * Builds a single-choice dialog over the four OHLC periods HOUR, DAY, WEEK and MONTH, marking as
 * selected the item equal to the performance field. Tapping an item passes its period to the
 * inherited callBack and then dismisses the dialog.
 */
package com.gallarix.cryptocyrrency.ui.home.heat_map.settings

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.getName

class PerformanceDialog : AbstractDialog<OHLC>() {

    /**
     * Set this before the items are built; left unset, the DAY item is the one marked selected.
     */
    var performance: OHLC = OHLC.DAY

    override var titleRes: Int = R.string.select_block_type

    override var screenName: String = "SelectPerformance"

    override fun prepareItems(): List<SettingsData> {
        val hourItem = PerformanceItem(OHLC.HOUR, getString(OHLC.HOUR.getName()), performance == OHLC.HOUR)
        val dayItem = PerformanceItem(OHLC.DAY, getString(OHLC.DAY.getName()), performance == OHLC.DAY)
        val weekItem = PerformanceItem(OHLC.WEEK, getString(OHLC.WEEK.getName()), performance == OHLC.WEEK)
        val monthItem = PerformanceItem(OHLC.MONTH, getString(OHLC.MONTH.getName()), performance == OHLC.MONTH)
        return listOf(hourItem, dayItem, weekItem, monthItem)
    }

    override val adapterListener: (SettingsData) -> Unit
        get() {
            // The cast holds for the items built in prepareItems, which are all PerformanceItem; a
            // null callBack skips reporting but the dialog still closes.
            return { item: SettingsData ->
                callBack?.invoke((item as PerformanceItem).type)
                super.dismiss()
            }
        }

    /**
     * Keeps the OHLC value next to the display name so the listener can recover the chosen period.
     */
    private class PerformanceItem(val type: OHLC, name: String, selected: Boolean) : SettingsData(name, selected)
}
