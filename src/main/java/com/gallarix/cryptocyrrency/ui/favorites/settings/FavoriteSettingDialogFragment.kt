/*
 * Shows a bottom sheet that summarises the list settings held in a ListConfig and lets the user
 * change each one through its own sub-dialog. The config travels in the fragment arguments and is
 * read lazily. onViewCreated fills each row's text from it and wires each row to open sorting,
 * currency, second currency, list type or sparkline pickers. Each picker's callback rewrites that
 * row's text and forwards the new value to callBack, which the host must set. callBack asks to
 * show ads on resume, is told to hide them on dismiss, and is then cleared.
 */
package com.gallarix.cryptocyrrency.ui.favorites.settings

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.data.shared_prefs.ListConfig
import com.gallarix.cryptocyrrency.ui.BaseBottomSheetDialog
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.SettingsEventCallback
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.currency_dialog.SelectCurrencyDialog
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.currency_dialog.SelectSecondCurrencyDialog
import com.gallarix.cryptocyrrency.util.EntriesUtils
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.SortingHelper
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.getName
import com.gallarix.cryptocyrrency.util.getTitle

/**
 * Declared open so subclasses can override isHideShortList and reuse the same settings rows.
 */
open class FavoriteSettingDialogFragment : BaseBottomSheetDialog() {

    companion object {

        const val CURRENCY_FORMAT = "%s %s"

        const val TAG = "SettingsFav"

        /**
         * Stores the config under the "config" key that the lazy config property reads back, so
         * creating the fragment any other way leaves config unreadable.
         */
        fun newInstance(config: ListConfig): FavoriteSettingDialogFragment {
            val fragment = FavoriteSettingDialogFragment()
            val args = Bundle()
            args.putSerializable("config", config)
            fragment.arguments = args
            return fragment
        }
    }

    override var screenName: String = TAG

    /**
     * Read on first access; requireArguments throws if the fragment was built without arguments.
     */
    protected val config: ListConfig by lazy {
        requireArguments().getSerializable("config") as ListConfig
    }

    /**
     * Receives every settings change; it is nulled in onDestroyView and onDismiss, so selections
     * that arrive afterwards are dropped.
     */
    var callBack: SettingsEventCallback? = null
    private var currency: TextView? = null
    private var currency2: TextView? = null
    private var sortType: TextView? = null
    private var sparkLine: TextView? = null
    private var listTypeTextView: TextView? = null
    private var minimizeMc: SwitchCompat? = null

    /**
     * Passed to ListTypeDialog as hideShortList.
     */
    open var isHideShortList: Boolean = true

    // Maps a sorting key to its title resource; unknown keys fall back to rank
    private fun getNameForSort(sortBy: String): Int {
        return when (sortBy) {
            SortingHelper.PRICE -> R.string.by_price
            SortingHelper.HOUR -> R.string.by_hour
            SortingHelper.WEEK -> R.string.by_week
            SortingHelper.VOL_DAY -> R.string.by_volume
            SortingHelper.DAY -> R.string.by_day
            SortingHelper.RANK -> R.string.by_rank
            SortingHelper.CAP -> R.string.by_cap
            else -> R.string.by_rank
        }
    }


    private fun openCurrency() {
        val dialog = SelectCurrencyDialog()
        dialog.currentCurrency = config.currency
        // The pair is (code, symbol), so ("usd", "$") is shown as "$ USD" before the code is
        // forwarded.
        dialog.callBack = {
            currency?.text = String.format(CURRENCY_FORMAT, it.second, it.first.uppercase())
            callBack?.onCurrencyChanged(it.first)
        }
        dialog.show(parentFragmentManager, null)
    }

    private fun openCurrencySecond() {
        val dialog = SelectSecondCurrencyDialog()
        dialog.currency2 = config.currency2
        dialog.excludeCurrency = config.currency
        dialog.callBack = {
            if (isAdded) {
                if (it.first.isEmpty()) {
                    currency2?.text = activity?.getString(R.string.no_second_currency)
                } else {
                    currency2?.text = String.format(CURRENCY_FORMAT, it.second, it.first.uppercase())
                }
                // An empty code means no second currency; it is forwarded as null, and the row
                // shows the no_second_currency text.
                callBack?.onSecondCurrencyChanged(it.first.ifEmpty { null })
            }
        }
        dialog.show(parentFragmentManager, null)
    }

    private fun openSelectListType() {
        val dialog = ListTypeDialog()
        dialog.currentListType = config.listType
        dialog.hideShortList = isHideShortList
        dialog.callBack = {
            if (isVisible) {
                listTypeTextView?.text = getString(it.getTitle())
                callBack?.onListTypeChanged(it)
                dismiss()
            }
        }
        dialog.show(parentFragmentManager, null)
    }

    private fun openSortingDialog() {
        val dialog = SortingDialog()
        dialog.currentSorting = config.sortingName
        dialog.currentIsDesc = config.isDescSorting
        // The triple is (sort key, display name, descending flag); only the key and the flag go to
        // callBack.
        dialog.callBack = {
            val sortBy = it.first
            val name = it.second
            val isDesc = it.third
            sortType?.text = name
            callBack?.onSortingChanged(sortBy, isDesc)
        }
        dialog.show(parentFragmentManager, null)
    }

    private fun openSparkLineSelectDialog() {
        val dialog = SparkLineDialog()
        // first throws NoSuchElementException if no OHLC entry has a value equal to the stored
        // sparkLineType.
        dialog.sparkLine =
            OHLC.values().first { it.value == config.sparkLineType }
        // The pair is (label, OHLC entry); the row shows the label, and the entry's value is what
        // is reported.
        dialog.callBack = {
            sparkLine?.text = it.first
            callBack?.onSparkLineChanged(it.second.value)
        }
        dialog.show(parentFragmentManager, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.bottom_fav_settings, viewGroup)
    }

    override fun onDestroyView() {
        // Cleared before super so no callback reaches the host once the view is gone.
        callBack = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The ad-visibility call must come before clearing callBack, or the host would never be
        // told to hide ads.
        callBack?.changeAdVisibility(false)
        callBack = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from a sub-dialog asks the host to show ads again.
        callBack?.changeAdVisibility(true)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sortType = view.findViewById(R.id.list_settings_sorting_type)
        currency = view.findViewById(R.id.list_settings_currency_type)
        currency2 = view.findViewById(R.id.list_settings_2_currency_type)
        listTypeTextView = view.findViewById(R.id.list_settings_list_type_value)
        sparkLine = view.findViewById(R.id.list_settings_sparkline_type)
        minimizeMc = view.findViewById(R.id.list_settings_minimize_mc)

        // Each row opens its own picker; the close row just dismisses the sheet.
        view.findViewById<View>(R.id.list_settings_close).clickListener2 {
            dismiss()
        }

        view.findViewById<View>(R.id.list_settings_sorting).clickListener2 {
            openSortingDialog()
        }

        view.findViewById<View>(R.id.list_settings_currency).clickListener2 {
            openCurrency()
        }

        view.findViewById<View>(R.id.list_settings_2_currency).clickListener2 {
            openCurrencySecond()
        }

        view.findViewById<View>(R.id.list_settings_list_type).clickListener2 {
            openSelectListType()
        }

        view.findViewById<View>(R.id.list_settings_sparkline).clickListener2 {
            openSparkLineSelectDialog()
        }
        val sortName = getNameForSort(config.sortingName)
        // The arrow fills the placeholder in the chosen title, e.g. a descending price sort
        // formats by_price with "↓".
        val desc = if (config.isDescSorting) "↓" else "↑"





        sortType?.text = String.format(getString(sortName), desc)
        currency?.text = String.format(
            CURRENCY_FORMAT,
            EntriesUtils.getCurrencySymbol(config.currency),
            config.currency.uppercase()
        )
        // A null currency2 falls through to the no_second_currency text instead of a symbol and
        // code.
        config.currency2?.let {
            currency2?.text = String.format(
                CURRENCY_FORMAT,
                EntriesUtils.getCurrencySymbol(it),
                it.uppercase()
            )
        } ?: kotlin.run {
            currency2?.text = getString(R.string.no_second_currency)
        }
        listTypeTextView?.text = getString(config.listType.getTitle())
        // Uses the same lookup as openSparkLineSelectDialog, with the same exception if nothing
        // matches.
        sparkLine?.text = getString(
            OHLC.values().first {
                it.value == config.sparkLineType
            }.getName()
        )
        // The initial state is set before the listener is attached, so restoring it does not fire
        // onMinimizeChanged.
        minimizeMc?.isChecked = config.isMinimizeMcStats
        minimizeMc?.setOnCheckedChangeListener { _, isChecked ->
            callBack?.onMinimizeChanged(isChecked)
        }
    }

}
