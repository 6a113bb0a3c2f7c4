package com.gallarix.cryptocyrrency.ui.settings

import android.os.Build
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData

class NightModeDialog : AbstractDialog<Pair<String, String>>() {

    var currentMode: String = "night_mode_auto"

    override val adapterListener: (SettingsData) -> Unit get() {
        return object : (SettingsData) -> Unit {
            override fun invoke(it: SettingsData) {
                // The cast holds because prepareItems only builds NightModeItem. The pair is
                // (label, mode key).
                callBack?.invoke(Pair(it.name, (it as NightModeItem).mode))
                dismiss()
            }
        }
    }

    /**
     * An item is checked only when currentMode equals its key. The auto key is "follow_system" on
     * API 29 (Q) and later, and "night_mode_auto" before that. On Q and later the default
     * currentMode therefore checks no item.
     */
    override fun prepareItems(): List<SettingsData> {
        return listOf(
            NightModeItem("night_mode_on", getString(R.string.on), "night_mode_on" == currentMode),
            NightModeItem(
                "night_mode_off",
                getString(R.string.off),
                "night_mode_off" == currentMode
            ),
            NightModeItem(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    "follow_system"
                } else {
                    "night_mode_auto"
                },
                getString(R.string.auto),
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    "follow_system"
                } else {
                    "night_mode_auto"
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
