/*
 * Offers seven sort keys, each as an ascending and a descending row, giving fourteen rows in a
 * dialog built on AbstractDialog. The row matching both currentSorting and currentIsDesc is shown
 * checked. A tap sends a Triple of the key, the row's displayed label and its descending flag
 * through callBack, then dismisses the dialog. Callers set currentSorting and currentIsDesc, which
 * only prepareItems reads.
 */
package com.gallarix.cryptocyrrency.ui.favorites.settings

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData
import com.gallarix.cryptocyrrency.util.SortingHelper

class SortingDialog : AbstractDialog<Triple<String, String, Boolean>>() {

    override var titleRes = R.string.sort_by
    override var screenName = "SelectSort"

    /**
     * Together with currentIsDesc, this picks the checked row. A key matching no row leaves every
     * row unchecked.
     */
    var currentSorting = SortingHelper.RANK
    var currentIsDesc = false

    override val adapterListener: (SettingsData) -> Unit get() = { item ->
        (item as SortingItem).let {
            // The second element is the label as formatted in prepareItems, arrow included, rather
            // than a key.
            callBack?.invoke(Triple(it.key, item.name, it.descending))
            super.dismiss()
        }
    }

    override fun prepareItems(): List<SettingsData> {
        // Each string resource is a format pattern whose placeholder receives an up arrow for the
        // ascending row and a down arrow for the descending row. For example, the two RANK rows
        // differ only in that arrow and their descending flag. String.format here uses the default
        // locale.
        val items = listOf(
            SortingItem(SortingHelper.RANK, false, String.format(getString(R.string.by_rank), "\u2191")),
            SortingItem(SortingHelper.RANK, true, String.format(getString(R.string.by_rank), "\u2193")),
            SortingItem(SortingHelper.PRICE, false, String.format(getString(R.string.by_price), "\u2191")),
            SortingItem(SortingHelper.PRICE, true, String.format(getString(R.string.by_price), "\u2193")),
            SortingItem(SortingHelper.CAP, false, String.format(getString(R.string.by_cap), "\u2191")),
            SortingItem(SortingHelper.CAP, true, String.format(getString(R.string.by_cap), "\u2193")),
            SortingItem(SortingHelper.HOUR, false, String.format(getString(R.string.by_hour), "\u2191")),
            SortingItem(SortingHelper.HOUR, true, String.format(getString(R.string.by_hour), "\u2193")),
            SortingItem(SortingHelper.DAY, false, String.format(getString(R.string.by_day), "\u2191")),
            SortingItem(SortingHelper.DAY, true, String.format(getString(R.string.by_day), "\u2193")),
            SortingItem(SortingHelper.WEEK, false, String.format(getString(R.string.by_week), "\u2191")),
            SortingItem(SortingHelper.WEEK, true, String.format(getString(R.string.by_week), "\u2193")),
            SortingItem(SortingHelper.VOL_DAY, false, String.format(getString(R.string.by_volume), "\u2191")),
            SortingItem(SortingHelper.VOL_DAY, true, String.format(getString(R.string.by_volume), "\u2193"))
        )
        // Key and direction must both match. For example, PRICE with currentIsDesc true checks
        // only the fourth row, and PRICE with false checks the third.
        items.forEach { it.isChecked = it.key == currentSorting && it.descending == currentIsDesc }
        return items
    }

    /**
     * checked defaults to false because prepareItems sets isChecked on every row after building
     * the list.
     */
    private class SortingItem(
        val key: String,
        val descending: Boolean,
        name: String,
        checked: Boolean = false
    ) : SettingsData(name, checked)
}
