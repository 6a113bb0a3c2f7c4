package com.gallarix.cryptocyrrency.ui.favorites.settings

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData

class SortingDialog : AbstractDialog<Triple<String, String, Boolean>>() {

    override var titleRes = R.string.sort_by
    override var screenName = "SelectSort"

    /**
     * These defaults check "rank" ascending when no current value is set.
     */
    var currentSorting = "rank"
    var currentIsDesc = false

    override val adapterListener: (SettingsData) -> Unit get() = { item ->
        (item as SortingItem).let {
            // Sends the key, the shown label (including its arrow) and the descending flag.
            // Dismissal follows the callback, so the choice is delivered before the dialog closes.
            callBack?.invoke(Triple(it.key, item.name, it.descending))
            super.dismiss()
        }
    }

    override fun prepareItems(): List<SettingsData> {
        // Each key appears twice: false is shown with ↑ and true with ↓. The key string is what
        // the callback hands back, so the text must match what the receiver sorts by.
        val items = listOf(
            SortingItem("rank", false, String.format(getString(R.string.by_rank), "\u2191")),
            SortingItem("rank", true, String.format(getString(R.string.by_rank), "\u2193")),
            SortingItem("price_usd", false, String.format(getString(R.string.by_price), "\u2191")),
            SortingItem("price_usd", true, String.format(getString(R.string.by_price), "\u2193")),
            SortingItem("market_cap_usd", false, String.format(getString(R.string.by_cap), "\u2191")),
            SortingItem("market_cap_usd", true, String.format(getString(R.string.by_cap), "\u2193")),
            SortingItem("percent_change_1h", false, String.format(getString(R.string.by_hour), "\u2191")),
            SortingItem("percent_change_1h", true, String.format(getString(R.string.by_hour), "\u2193")),
            SortingItem("percent_change_24h", false, String.format(getString(R.string.by_day), "\u2191")),
            SortingItem("percent_change_24h", true, String.format(getString(R.string.by_day), "\u2193")),
            SortingItem("percent_change_7d", false, String.format(getString(R.string.by_week), "\u2191")),
            SortingItem("percent_change_7d", true, String.format(getString(R.string.by_week), "\u2193")),
            SortingItem("volume_usd_24h", false, String.format(getString(R.string.by_volume), "\u2191")),
            SortingItem("volume_usd_24h", true, String.format(getString(R.string.by_volume), "\u2193"))
        )
        // At most one row matches. A currentSorting outside the seven keys here leaves nothing
        // checked.
        items.forEach { it.isChecked = it.key == currentSorting && it.descending == currentIsDesc }
        return items
    }

    private class SortingItem(
        val key: String,
        val descending: Boolean,
        name: String,
        checked: Boolean = false
    ) : SettingsData(name, checked)
}
