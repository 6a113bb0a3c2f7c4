/*
 * Shows a single-choice dialog of portfolio sort orders and reports which one the user picked.
 * prepareItems builds fourteen options, an _UP and a _DOWN option for each of seven criteria, and
 * each pairs a SortingHelper id with a localized label. The entry whose id equals currentSorting
 * is pre-checked. A tap runs adapterListener, which passes the option's id and label to callBack
 * and closes the dialog, so the caller gets the choice only through the callback.
 */
package com.gallarix.cryptocyrrency.ui.portfolio.settings

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData
import com.gallarix.cryptocyrrency.util.SortingHelper

class PortfolioSortingDialog : AbstractDialog<Pair<Int, String>>() {

    override var titleRes: Int = R.string.sort_by
    override var screenName: String = "SelectPortfSort"

    /**
     * Only prepareItems reads this, so the caller must set it before the items are built. An id
     * that matches no option leaves every entry unchecked.
     */
    var currentSorting = SortingHelper.SORT_BY_DATE_UP
    /**
     * The cast holds only because prepareItems creates nothing but SortingOption items. For
     * example, tapping the rank-down entry delivers (SORT_RANK_DOWN, its arrowed label).
     */
    override val adapterListener: (SettingsData) -> Unit
        get() = {
            callBack?.invoke(Pair((it as SortingOption).sortId, it.name))
            dismiss()
        }

    override fun prepareItems(): List<SettingsData> {
        // Each label string takes one format argument: the _UP id gets an up arrow and the _DOWN
        // id gets a down arrow.
        val byDateUp = SortingOption(SortingHelper.SORT_BY_DATE_UP, String.format(getString(R.string.by_date), "\u2191"))
        val byDateDown = SortingOption(SortingHelper.SORT_BY_DATE_DOWN, String.format(getString(R.string.by_date), "\u2193"))

        val byRankUp = SortingOption(SortingHelper.SORT_RANK_UP, String.format(getString(R.string.by_rank), "\u2191"))
        val byRankDown = SortingOption(SortingHelper.SORT_RANK_DOWN, String.format(getString(R.string.by_rank), "\u2193"))

        val byHoldingsUp = SortingOption(SortingHelper.SORT_HOLDINGS_UP, String.format(getString(R.string.by_holdings), "\u2191"))
        val byHoldingsDown = SortingOption(SortingHelper.SORT_HOLDINGS_DOWN, String.format(getString(R.string.by_holdings), "\u2193"))

        val byVolumeUp = SortingOption(SortingHelper.SORT_VOLUME_UP, String.format(getString(R.string.by_volume), "\u2191"))
        val byVolumeDown = SortingOption(SortingHelper.SORT_VOLUME_DOWN, String.format(getString(R.string.by_volume), "\u2193"))

        val byDayUp = SortingOption(SortingHelper.SORT_DAY_PERCENT_UP, String.format(getString(R.string.by_day), "\u2191"))
        val byDayDown = SortingOption(SortingHelper.SORT_DAY_PERCENT_DOWN, String.format(getString(R.string.by_day), "\u2193"))

        val byPNLUp = SortingOption(SortingHelper.SORT_ALL_TIME_PERCENT_UP, String.format(getString(R.string.by_pnl_all_time), "\u2191"))
        val byPNLDown = SortingOption(SortingHelper.SORT_ALL_TIME_PERCENT_DOWN, String.format(getString(R.string.by_pnl_all_time), "\u2193"))

        val byTickerSymbolUp = SortingOption(SortingHelper.SORT_NAME_UP, String.format(getString(R.string.by_ticker_symbol), "\u2191"))
        val byTickerSymbolDown = SortingOption(SortingHelper.SORT_NAME_DOWN, String.format(getString(R.string.by_ticker_symbol), "\u2193"))


        // Each criterion's up option sits directly before its down option.
        val list = listOf(
            byDateUp, byDateDown, byRankUp, byRankDown, byHoldingsUp, byHoldingsDown, byVolumeUp, byVolumeDown, byDayUp, byDayDown,
            byPNLUp, byPNLDown, byTickerSymbolUp, byTickerSymbolDown
        )

        // Every flag is assigned, not only the match, so at most one entry ends up checked.
        list.forEach { it.isChecked = it.sortId == currentSorting }
        return list
    }


    /**
     * Adds the numeric sortId to SettingsData so the tap handler can return it. checked defaults
     * to false, and prepareItems then overwrites it.
     */
    private class SortingOption(
        val sortId: Int,
        name: String,
        checked: Boolean = false
    ) : SettingsData(name, checked)
}
