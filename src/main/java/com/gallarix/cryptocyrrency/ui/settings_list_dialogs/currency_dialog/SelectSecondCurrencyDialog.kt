/*
 * Reuses the parent's list to pick an optional second currency. It removes the entry equal to
 * excludeCurrency, puts a "no second currency" row first, and sets the check marks from currency2
 * instead of currentCurrency. Picking that first row reports an empty name. callBack is cleared
 * after one delivery.
 */
package com.gallarix.cryptocyrrency.ui.settings_list_dialogs.currency_dialog

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.CurrencyItem

class SelectSecondCurrencyDialog : SelectCurrencyDialog(){

    /* Public vars */
    var currency2: String?= null
    var excludeCurrency : String = "USD"

    /* Overrides */
    override var screenName = "SelectCurrency2"

    override var titleRes: Int = R.string.select_second_currency

    override fun prepareItems(): List<SettingsData> {
        val items = super.prepareItems().toMutableList()
        // The match ignores case and also applies to header rows.
        items.removeAll { it.name.equals(excludeCurrency, true) }
        items.add(0, CurrencyItem(getString(R.string.no_second_currency), "")) //first item

        // Replaces every check mark the parent set from currentCurrency. A null currency2 clears
        // them all, and row 0 is checked below.
        if (currency2 == null)
            items.forEach { it.isChecked = false }
        else
            items.forEach { it.isChecked = it.name.equals(currency2, ignoreCase = true) }

        if(currency2 == null)
            items[0].isChecked = true

        return items
    }

    override val adapterListener: (settingsData: SettingsData)->Unit get() =
        { settingsData ->
            val item = settingsData as CurrencyItem
            callBack?.invoke(
                Pair(
                    when (getString(R.string.no_second_currency).equals(settingsData.name, true)) {
                        true -> ""
                        false -> settingsData.name
                    }
                    , item.symbol
                )
            )
            //reset callback after the choice is delivered
            callBack = null
            dismiss()
        }

}
