/*
 * Shows a choice list with one row per id in portfolioIds. Each row is labelled with the
 * menu_portfolio string, a space and the id. Tapping a row passes that id to callBack and
 * dismisses the dialog.
 */
package com.gallarix.cryptocyrrency.ui.detail.general

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData

class PortfolioSelectDialog: AbstractDialog<Int>() {

    /**
     * Must be assigned before prepareItems runs; an empty list produces a dialog with no rows.
     */
    var portfolioIds: List<Int> = ArrayList()

    override val adapterListener: (SettingsData) -> Unit get() {
        return {
            // The cast holds because prepareItems builds only PortfolioSettingsData rows.
            callBack?.invoke((it as PortfolioSettingsData).portfolioId)
            dismiss()
        }
    }

    override fun prepareItems(): List<SettingsData> {
        val result = ArrayList<SettingsData>(portfolioIds.size)
        portfolioIds.forEach {
            result += PortfolioSettingsData(
                it,
                getString(R.string.menu_portfolio) + " " + it
            )
        }
        return result
    }

    override var titleRes: Int = R.string.choose_portfolio
    override var screenName: String = "SelectPortf"

    private class PortfolioSettingsData(
        val portfolioId: Int,
        name: String,
        isSelected: Boolean = false
    ) : SettingsData(name, isSelected)
}
