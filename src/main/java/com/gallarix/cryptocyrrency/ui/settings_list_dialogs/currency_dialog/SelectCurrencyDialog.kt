/*
 * Builds the currency list from three string-array resources, with a header row before each
 * section, and checks the entry whose name matches currentCurrency. Tapping an entry returns its
 * name and symbol through callBack and then dismisses the dialog. excludeBusd and currentCurrency
 * must be set before the items are prepared, because prepareItems and extractItems read them at
 * that time.
 */
package com.gallarix.cryptocyrrency.ui.settings_list_dialogs.currency_dialog

import androidx.annotation.ArrayRes
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.dialogs.DialogAdapter
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.CurrencyItem
import java.util.Locale

open class SelectCurrencyDialog : AbstractDialog<Pair<String, String>>() {

    /* Public vars */
    override var titleRes: Int = R.string.select_currency
    /**
     * Only the crypto section is filtered, and it is filtered by substring, so any crypto name
     * containing "BUSD" is dropped.
     */
    var excludeBusd : Boolean = false
    /**
     * Compared with each parsed name, ignoring case, to decide which row starts out checked.
     */
    var currentCurrency : String = "USD" //selected currency

    /* Overrides */
    override var adapter: DialogAdapter = CurrencyAdapter()

    override var screenName = "SelectCurrency"

    override fun prepareItems(): List<SettingsData> {
        val items = mutableListOf<SettingsData>()
        items.add(CurrencyItem(getString(R.string.pop_currencies), "", false, true)) // header
        items.addAll(extractItems(R.array.pop_currencies))
        items.add(CurrencyItem(getString(R.string.fiat_currencies), "", false, true)) // header
        items.addAll(extractItems(R.array.fiat_currencies))
        items.add(CurrencyItem(getString(R.string.currencies_crypto), "", false, true)) // header
        val cryptoItems = extractItems(R.array.crypto_currencies)
        if(excludeBusd)
            items.addAll(cryptoItems.filter { !it.name.contains("BUSD") })
        else
            items.addAll(cryptoItems)
        return items
    }

    /**
     * Each array entry must be "NAME SYMBOL" once trimmed; for example "usd $" gives name "USD"
     * and symbol "$". Entries that do not split into exactly two pieces, including ones with a
     * double space between the parts, are skipped silently.
     */
    private fun extractItems(@ArrayRes arrayId : Int) : MutableList<CurrencyItem> {
        val list = mutableListOf<CurrencyItem>()
        val res = mutableListOf<String>().run {
            addAll(requireContext().resources.getStringArray(arrayId))
            this
        }
        res.forEach {
            val split = it.trim().split(" ")

            if(split.size == 2) {
                val name = split[0].uppercase()
                // Names are uppercased before the compare, and the compare ignores case, so "usd"
                // in the array still matches a currentCurrency of "USD".
                list.add(CurrencyItem(name, split[1], name.equals(currentCurrency, ignoreCase = true)))
            }
        }
        return list
    }

    /**
     * The getter builds a new lambda on each read. The tapped item is cast to CurrencyItem, and
     * its name and symbol are passed on.
     */
    override val adapterListener: (settingsData: SettingsData)->Unit get() =
        {
            callBack?.invoke(Pair(it.name, (it as CurrencyItem).symbol))
            super.dismiss()
        }
}
