/*
 * Shows a bottom sheet of portfolio display settings, read from a serialized PortfolioConfig in
 * the arguments, and reports each change to a PortfolioSettingsEventCallback. onViewCreated binds
 * the views and fills them from the config. It also wires rows that open child dialogs for
 * sorting, currency and spark line. Each child dialog hands back a pair that updates the row label
 * here and is passed on to the callback, while the switches pass on their new state directly. The
 * callback is told to show the ad on resume and to hide it on dismiss, after which it is dropped.
 */
package com.gallarix.cryptocyrrency.ui.portfolio.settings

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.data.shared_prefs.PortfolioConfig
import com.gallarix.cryptocyrrency.ui.BaseBottomSheetDialog
import com.gallarix.cryptocyrrency.ui.favorites.settings.SparkLineDialog
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.currency_dialog.SelectCurrencyDialog
import com.gallarix.cryptocyrrency.util.EntriesUtils
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.SortingHelper
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.getName

class PortfolioSettingsDialogFragment : BaseBottomSheetDialog() {

    companion object {
        const val TAG = "SettingsPortfolio"
    }

    override var screenName: String = TAG
    /**
     * The host sets this before showing the sheet. onDismiss nulls it, so later switch or
     * child-dialog results go nowhere.
     */
    var callBack: PortfolioSettingsEventCallback? = null

    /**
     * Read on first use, which needs a PortfolioConfig under "config" in the arguments; the cast
     * throws if that entry is missing or of another type.
     */
    private val cfg by lazy { requireArguments().getSerializable("config") as PortfolioConfig }

    /**
     * Found in onViewCreated; before that they are null and the safe calls do nothing.
     */
    private var sortType: TextView? = null
    private var currency: TextView? = null
    private var sparkLine: TextView? = null
    private var showProfitLoss : SwitchCompat? = null
    private var showAllTimePercent: SwitchCompat? = null
    private var showCoinPrice: SwitchCompat? = null
    private var swipePortfolio: SwitchCompat? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.bottom_portfolio_settings, container)
    }

    /**
     * Pairs with onResume: the host is told the pop-over is hidden, then the reference is released
     * so this sheet stops calling it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callBack?.changeAdVisibility(false)
        callBack = null
    }

    override fun onResume() {
        super.onResume()
        callBack?.changeAdVisibility(true)
    }

    @SuppressLint("DefaultLocale")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sortType = view.findViewById(R.id.list_settings_sorting_type)
        currency = view.findViewById(R.id.portfolio_settings_currency_type)
        sparkLine = view.findViewById(R.id.portfolio_settings_sparkline_type)
        showProfitLoss = view.findViewById(R.id.portfolio_settings_24h_profit)
        showAllTimePercent = view.findViewById(R.id.portfolio_settings_show_all_time_percent)
        showCoinPrice = view.findViewById(R.id.portfolio_settings_show_coin_price)
        swipePortfolio = view.findViewById(R.id.portfolio_settings_swipe_enabled)

        view.findViewById<View>(R.id.list_settings_close).clickListener2 {
            dismiss()
        }
        view.findViewById<View>(R.id.list_settings_sorting).clickListener2 {
            openSortingDialog()
        }
        view.findViewById<View>(R.id.portfolio_settings_currency).clickListener2 {
            openCurrency()
        }
        view.findViewById<View>(R.id.portfolio_settings_sparkline).clickListener2 {
            openSparkLineSelectDialog()
        }
        view.findViewById<View>(R.id.list_settings_export).clickListener2 {
            // Hands over the name and id and closes the sheet; the export itself runs in the
            // callback.
            callBack?.runExportCsv(cfg.portfolioName, cfg.portfolioId)
            dismiss()
        }

        val id = getNameForSort(cfg.sorting)
        // Even sort ids get the down arrow and odd ids the up arrow, so sorting 4 gives "↓". The
        // arrow fills the format slot of the shared label.
        val stateSort = if (cfg.sorting % 2 == 0) "↓" else "↑"
        sortType?.text = String.format(getString(id), stateSort)
        currency?.text = String.format("%s %s", EntriesUtils.getCurrencySymbol(cfg.currency),
            cfg.currency.uppercase())
        // Maps the stored int to its OHLC entry by oldValue; first throws if no entry matches.
        sparkLine?.text = getString(OHLC.values().first { it.oldValue == cfg.sparkLineType }.getName())
        showProfitLoss?.isChecked = cfg.showDayProfitLoss
        // The listener is attached after isChecked is set, so loading the stored value does not
        // echo back to the callback; the other switches keep the same order.
        showProfitLoss?.setOnCheckedChangeListener { _, isChecked ->
            callBack?.showProfitLoss(isChecked)
        }
        showAllTimePercent?.isChecked = cfg.showAllTimeChange
        showAllTimePercent?.setOnCheckedChangeListener { _, isChecked ->
            callBack?.showAllTimeChange(isChecked)
        }
        showCoinPrice?.isChecked = cfg.showCoinPrice
        showCoinPrice?.setOnCheckedChangeListener { _, isChecked ->
            callBack?.showCoinPrice(isChecked)
        }
        swipePortfolio?.isChecked = cfg.swipePortfolio
        swipePortfolio?.setOnCheckedChangeListener { _, isChecked ->
            callBack?.swipeEnabledChanged(isChecked)
        }
    }

    // Ascending and descending variants of a sorting share one label
    private fun getNameForSort(sortId: Int): Int {
        // Any id not listed here, including unknown ones, falls to the by-date label.
        return when (sortId) {
            SortingHelper.SORT_RANK_UP, SortingHelper.SORT_RANK_DOWN -> R.string.by_rank
            SortingHelper.SORT_DAY_PERCENT_UP, SortingHelper.SORT_DAY_PERCENT_DOWN -> R.string.by_day
            SortingHelper.SORT_HOLDINGS_UP, SortingHelper.SORT_HOLDINGS_DOWN -> R.string.by_holdings
            SortingHelper.SORT_ALL_TIME_PERCENT_UP, SortingHelper.SORT_ALL_TIME_PERCENT_DOWN -> R.string.by_pnl_all_time
            SortingHelper.SORT_NAME_UP, SortingHelper.SORT_NAME_DOWN -> R.string.by_ticker_symbol
            SortingHelper.SORT_VOLUME_UP, SortingHelper.SORT_VOLUME_DOWN -> R.string.by_volume
            else -> R.string.by_date
        }
    }

    private fun openSparkLineSelectDialog() {
        SparkLineDialog().apply {
            sparkLine = OHLC.values().first { it.oldValue == cfg.sparkLineType }
            // Receives the display text and the chosen OHLC; the host gets oldValue, the same int
            // form kept in cfg.sparkLineType.
            callBack = {
                this@PortfolioSettingsDialogFragment.sparkLine?.text = it.first
                this@PortfolioSettingsDialogFragment.callBack?.onSparkLineChanged(it.second.oldValue)
            }
        }.show(parentFragmentManager, null)
    }

    private fun openSortingDialog() {
        PortfolioSortingDialog().apply {
            currentSorting = cfg.sorting
            // The pair holds the new sort id and its finished label, so no arrow is computed here.
            callBack = {
                val (newSort, newSortText) = it
                sortType?.text = newSortText
                this@PortfolioSettingsDialogFragment.callBack?.onSortingChanged(newSort)
            }
        }.show(parentFragmentManager, null)
    }

    @SuppressLint("DefaultLocale")
    private fun openCurrency(){
        SelectCurrencyDialog().apply {
            currentCurrency = cfg.currency
            // The pair is the currency code, then its symbol. The label repeats the
            // symbol-then-uppercase-code format from onViewCreated, and the host gets the code
            // unchanged.
            callBack = {
                currency?.text = String.format("%s %s", it.second,
                    it.first.uppercase())
                this@PortfolioSettingsDialogFragment.callBack?.onCurrencyChanged(it.first)
            }
        }.show(parentFragmentManager, null)
    }
}
