package com.gallarix.cryptocyrrency.ui.settings_list_dialogs

import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData

/**
 * Extension of standard [SettingsData] class which also contains a currency symbol and a section-header flag.
 */
class CurrencyItem(name: String, var symbol: String, isChecked: Boolean = false, var isHeader:
Boolean = false) :
    SettingsData(name, isChecked)
