/*
 * A single-choice dialog for picking the start screen among main, favorites and portfolio. The
 * entry whose key equals currentMode is shown checked, so currentMode must be set before the items
 * are built. A tap passes the entry's display name and mode key to callBack, then closes the
 * dialog.
 */
package com.gallarix.cryptocyrrency.ui.settings

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData

class StartPageDialog : AbstractDialog<Pair<String, String>>() {

    var currentMode: String = SettingsFragment.MAIN_KEY

    override var screenName = "StartPage"

    override var titleRes = R.string.start_screen

    /**
     * The cast to ModeItem holds because prepareItems supplies only ModeItem entries.
     */
    override val adapterListener: (SettingsData) -> Unit
        get() = {
            callBack?.invoke((it.name to (it as ModeItem).mode))
            super.dismiss()
        }

    override fun prepareItems() = listOf<SettingsData>(
        ModeItem(SettingsFragment.MAIN_KEY, getString(R.string.menu_main), SettingsFragment.MAIN_KEY == currentMode),
        ModeItem(SettingsFragment.FAVORITES_KEY, getString(R.string.menu_favorites), SettingsFragment.FAVORITES_KEY == currentMode),
        ModeItem(SettingsFragment.PORTFOLIO_KEY, getString(R.string.menu_portfolio), SettingsFragment.PORTFOLIO_KEY == currentMode)
    )

    private class ModeItem(val mode: String, name: String, isChecked: Boolean) :
        SettingsData(name, isChecked)

}
