/*
 * Shows a choice of list layouts in a dialog built on AbstractDialog and reports the one the user
 * taps. prepareItems builds the rows and checks the one equal to currentListType. adapterListener
 * passes the tapped row's ListType to callBack and closes the dialog. currentListType and
 * hideShortList are read only inside prepareItems.
 */
package com.gallarix.cryptocyrrency.ui.favorites.settings

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData
import com.gallarix.cryptocyrrency.util.ListType
import com.gallarix.cryptocyrrency.util.getTitle

class ListTypeDialog : AbstractDialog<ListType>() {

    override var screenName = "SelectListType"
    override var titleRes = R.string.list_type

    var currentListType = ListType.FULL
    var hideShortList = false

    /**
     * If callBack is null, the choice is dropped but the dialog still dismisses.
     */
    override val adapterListener: (SettingsData) -> Unit get() = { data ->
        (data as ListTypeItem).let {
            callBack?.invoke(it.listType)
            super.dismiss()
        }
    }

    override fun prepareItems(): List<SettingsData> {
        val items = mutableListOf(
            ListTypeItem(
                ListType.FULL,
                getString(ListType.FULL.getTitle()),
                false
            ),
            ListTypeItem(
                ListType.GRID,
                getString(ListType.GRID.getTitle()),
                false
            )
        )
        // SHORT is inserted at index 1, so the order is FULL, SHORT, GRID. If it is hidden while
        // currentListType is SHORT, no row ends up checked.
        if (!hideShortList) {
            items.add(
                1,
                ListTypeItem(
                    ListType.SHORT,
                    getString(ListType.SHORT.getTitle()),
                    false
                )
            )
        }
        items.forEach { it.isChecked = it.listType == currentListType }
        return items
    }

    private class ListTypeItem(
        val listType: ListType,
        name: String,
        checked: Boolean
    ) : SettingsData(name, checked)
}
