package com.gallarix.cryptocyrrency.ui.settings

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData

class StartPageDialog : AbstractDialog<Pair<String, String>>() {

    var currentMode: String = "main_key"

    override var screenName = "StartPage"

    override var titleRes = R.string.start_screen

    /**
     * The cast holds because prepareItems only creates ModeItem entries. The caller gets the
     * display name paired with the mode key.
     */
    override val adapterListener: (SettingsData) -> Unit
        get() = {
            callBack?.invoke((it.name to (it as ModeItem).mode))
            super.dismiss()
        }

    /**
     * One row is checked when currentMode equals one of the three keys. For any other value, no
     * row is checked.
     */
    override fun prepareItems() = listOf<SettingsData>(
        ModeItem("main_key", getString(R.string.menu_main), "main_key" == currentMode),
        ModeItem("favorites_key", getString(R.string.menu_favorites), "favorites_key" == currentMode),
        ModeItem("portfolio_key", getString(R.string.menu_portfolio), "portfolio_key" == currentMode)
    )

    private class ModeItem(val mode: String, name: String, isChecked: Boolean) :
        SettingsData(name, isChecked)

}
