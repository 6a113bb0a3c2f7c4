/*
 * Lets the user pick a night mode. prepareItems builds three NightModeItems, each pairing a mode
 * constant with its label, and checks the one equal to currentMode. A tap sends the label and mode
 * to callBack before dismissing.
 */
package com.gallarix.cryptocyrrency.ui.settings

import android.os.Build
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData

class NightModeDialog : AbstractDialog<Pair<String, String>>() {

    /**
     * Set this before the item list is built, since it only decides which row starts checked.
     */
    var currentMode: String = SettingsFragment.NM_AUTO

    override val adapterListener: (SettingsData) -> Unit get() {
        return object : (SettingsData) -> Unit {
            override fun invoke(item: SettingsData) {
                // The cast holds because prepareItems creates only NightModeItem entries.
                callBack?.invoke(Pair(item.name, (item as NightModeItem).mode))
                dismiss()
            }
        }
    }

    override fun prepareItems(): List<SettingsData> {
        return listOf(
            NightModeItem(SettingsFragment.NM_ON, getString(R.string.on), SettingsFragment.NM_ON == currentMode),
            NightModeItem(
                SettingsFragment.NM_OFF,
                getString(R.string.off),
                SettingsFragment.NM_OFF == currentMode
            ),
            NightModeItem(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    SettingsFragment.NM_SYSTEM
                } else {
                    SettingsFragment.NM_AUTO
                },
                getString(R.string.auto),
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    SettingsFragment.NM_SYSTEM
                } else {
                    SettingsFragment.NM_AUTO
                }) == currentMode
            )
        )
    }

    override var screenName: String = "NightMode"

    override var titleRes: Int = R.string.night_mode

    private class NightModeItem(
        val mode: String,
        name: String,
        checked: Boolean
    ) : SettingsData(name, checked)
}
