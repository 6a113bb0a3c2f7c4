/*
 * Runs the screen that creates or edits one portfolio entry, held in the RemoteAsset passed
 * through the fragment arguments. onViewCreated binds the views, sets click handlers and the three
 * linked text watchers, then observes PortfolioEditVm.itemLiveData, which answers
 * requestCurrentPrice with a crypto price or an error. Quantity, per-unit price and total cost
 * recompute one another through those watchers, and the ignore flags keep code-driven setText
 * calls from looping. The crypto, currency, exchange and date pickers write their choices into the
 * shared item. savePortfolioItem checks the fields, copies them into item, hands it to the view
 * model and goes back when the save callback fires.
 */
package com.gallarix.cryptocyrrency.ui.portfolio.create_edit

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAsset
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.ui.BaseFragment
import com.gallarix.cryptocyrrency.ui.detail.chart.ChartFragment
import com.gallarix.cryptocyrrency.ui.dialogs.DatePickerFragment
import com.gallarix.cryptocyrrency.ui.portfolio.create_edit.exchanges_dialog.ExchangeSelectDialog
import com.gallarix.cryptocyrrency.ui.portfolio.page.PortfolioPageVm
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.cryptocurrency_dialog.SelectCryptoDialog
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.currency_dialog.SelectCurrencyDialog
import com.gallarix.cryptocyrrency.util.AppUtils
import com.gallarix.cryptocyrrency.util.EntriesUtils
import com.gallarix.cryptocyrrency.util.asPrice
import com.gallarix.cryptocyrrency.util.bigDecimal
import com.gallarix.cryptocyrrency.util.calculateScale
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.isPositive
import com.gallarix.cryptocyrrency.util.parseToBigDecimal
import com.gallarix.cryptocyrrency.util.setTextKeepSelection
import com.gallarix.cryptocyrrency.util.log.MyLog
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar

class PortfolioEditFragment : BaseFragment() {

    /**
     * When true, the toolbar detail action is hidden and no chart is embedded; defaults to false
     * if the key is absent.
     */
    private val isFromDetail by lazy { requireArguments().getBoolean("isFromDetail", false) }
    /**
     * Falls back to -1 when the argument is missing; copied into item.portfolioId on save.
     */
    private val portfolioId by lazy { requireArguments().getInt("portfolioIdKey", -1) }
    /**
     * The single mutable entry that every picker and the save step write into; lazy, so it is read
     * from the arguments once and the same instance is shared afterwards. newInstance always
     * supplies this key.
     */
    private val item by lazy {
        @Suppress("DEPRECATION")
        requireArguments().getSerializable("REMOTE_ASSET_ITEM") as RemoteAsset
    }

    /**
     * Assigned in onViewCreated; every later use, including onDestroyView, relies on that having
     * run.
     */
    private lateinit var portfolioVm: PortfolioEditVm

    private var allMarketData: View? = null
    /**
     * Set only by initChartData (editing, not opened from detail); the currency picker forwards
     * currency changes to it when present.
     */
    private var chartFragment: ChartFragment? = null

    private var cryptoTv: TextView? = null
    private var cryptoTil: TextInputLayout? = null
    private var cryptoClicker: View? = null

    private var currencyTv: TextView? = null

    private var quantityTIL: TextInputLayout? = null
    internal var quantityEdit: EditText? = null
    private var perUnitTil: TextInputLayout? = null
    private var unitPriceEdit: EditText? = null

    private var totalCostEdit: EditText? = null
    private var totalCostTil: TextInputLayout? = null

    private var exchangeTv: TextView? = null
    private var exchangeManuallyEdit: EditText? = null
    private var exchangeManuallyTil: View? = null

    private var dateTv: TextView? = null

    private var delete: View? = null
    private var save: View? = null

    private var progressBar: View? = null

    /**
     * Keeps setWatchers from attaching a second set of listeners to the same fields; reset in
     * onDestroyView so a recreated view gets new watchers.
     */
    private var watchersAdded = false
    /**
     * Each ignore flag is true while code, not the user, is writing the matching field, so that
     * field's watcher returns at once.
     */
    private var ignoreQuantityInput = false
    private var ignorePerUnitInput = false
    private var ignoreTotalInput = false

    /**
     * The watcher instances are kept so onDestroyView can detach exactly these listeners.
     */
    private var quantityTw: TextWatcher? = null
    private var unitPriceTw: TextWatcher? = null
    private var totalTw: TextWatcher? = null

    override var screenClass: String = "portfolioCreateClass"
    override var screenName: String = "portfolioCreate"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_portfolio_edit, container, false)
    }

    /**
     * Resets every flag so the next onViewCreated starts clean, and removes the watchers from the
     * old EditTexts before the base class tears the view down.
     */
    override fun onDestroyView() {
        portfolioVm.itemLiveData.removeObservers(this)
        progressBar = null
        watchersAdded = false
        ignoreQuantityInput = false
        ignorePerUnitInput = false
        ignoreTotalInput = false
        quantityEdit?.removeTextChangedListener(quantityTw)
        unitPriceEdit?.removeTextChangedListener(unitPriceTw)
        totalCostEdit?.removeTextChangedListener(totalTw)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity?)?.supportActionBar?.hide()
        // The view model is scoped to this fragment, so it lives across view recreation but not
        // beyond the fragment.
        portfolioVm = ViewModelProvider(this, viewModelFactory)[PortfolioEditVm::class.java]

        val toolbar = view.findViewById<Toolbar>(R.id.portfolio_edit_toolbar)
        progressBar = view.findViewById(R.id.portfolio_progress_layout)
        cryptoTv = view.findViewById(R.id.cryptoTv)
        cryptoTil = view.findViewById(R.id.cryptoTil)
        cryptoClicker = view.findViewById(R.id.portfolio_crypto_click_layout)
        currencyTv = view.findViewById(R.id.currencyTv)
        val currencyClicker = view.findViewById<View>(R.id.portfolio_currency_click_layout)
        quantityTIL = view.findViewById(R.id.amountTil)
        quantityEdit = view.findViewById(R.id.amount_input)
        perUnitTil = view.findViewById(R.id.perUnitTil)
        unitPriceEdit = view.findViewById(R.id.perUnitInput)
        totalCostEdit = view.findViewById(R.id.totalCostInput)
        totalCostTil = view.findViewById(R.id.totalCostTil)
        exchangeTv = view.findViewById(R.id.exchangeTv)
        exchangeManuallyEdit = view.findViewById(R.id.exchangeManuallyInput)
        exchangeManuallyTil = view.findViewById(R.id.exchangeManuallyTil)
        dateTv = view.findViewById(R.id.dateInput)
        allMarketData = view.findViewById(R.id.portfolio_all_market_data)

        toolbar.setNavigationOnClickListener { back(quantityEdit) }
        toolbar.inflateMenu(R.menu.portfolio_create_edit)
        // The detail action appears only for an existing entry that was not opened from the detail
        // screen.
        toolbar.menu.findItem(R.id.action_detail_from_portfolio)
            .setVisible(!isFromDetail && item.isEdit)
        toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.action_detail_from_portfolio) {
                openDetail()
                true
            } else {
                false
            }
        }
        toolbar.setTitle(if (item.isEdit) R.string.edit_portfolio_item else R.string.create_portfolio_item)

        cryptoClicker?.clickListener2 { openCryptoDialog() }
        currencyClicker.clickListener2 { openCurrencyDialog() }
        view.findViewById<View>(R.id.exchange_click_layout).clickListener2 { openExchangeDialog() }
        view.findViewById<View>(R.id.date_layout).clickListener2 { showDatePickerDialog() }

        delete = view.findViewById(R.id.delete_portfolio)
        delete?.clickListener2 { deletePortfolioItem() }

        save = view.findViewById(R.id.save_portfolio)
        save?.clickListener2 { savePortfolioItem() }

        setWatchers()

        // Each emission destructures into the crypto, whether a saved entry was retrieved, and an
        // error text. A non-empty error goes to handleError. Otherwise the crypto is stored in
        // item and its labels are refreshed without clearing inputs (isChanged false). An edited
        // entry that was retrieved is filled from its saved values; in every other case the
        // current price is written into the unit price field, and the unit price watcher then
        // fills the total if the quantity is positive.
        portfolioVm.itemLiveData.observe(viewLifecycleOwner, { (crypto, isItemRetrieved, error) ->
            progressBar?.visibility = View.GONE

            if (error.isNotEmpty()) {
                handleError(error)
            } else {
                item.crypto = crypto
                setCrypto(crypto, false)

                if (isItemRetrieved && item.isEdit) {
                    fillPortfolioItem()
                } else {
                    unitPriceEdit?.setText(
                        crypto.currentPrice
                            .asPrice()
                            .stripTrailingZeros()
                            .toPlainString())
                }
            }
        })

        // Currency and date come straight from item, before any price request finishes.
        setCurrency(item.transactionCurrency)
        dateTv?.text = PortfolioPageVm.sdf.format(item.transactionDate)
        delete?.visibility = if (item.isEdit) View.VISIBLE else View.GONE

        // A price is fetched only once a crypto is chosen; this call passes true as its last
        // argument, while the currency picker passes false.
        if (item.isCryptoSelected) {
            progressBar?.visibility = View.VISIBLE
            portfolioVm.requestCurrentPrice(item.transactionCurrency, item.crypto.chartId, true)
        }

        // Opened from the detail screen, the chart and market-data block are skipped.
        if (isFromDetail) return

        if (item.isEdit) {
            initChartData()
        }
    }

    private fun openDetail() {
        this.dismissKeyboard(quantityEdit)
        (activity as MainActivity?)?.openDetail(item.cid, item.transactionCurrency, null)
    }

    /**
     * Shows the market-data block and embeds a ChartFragment for the entry's chart id and
     * currency. commitNowAllowingStateLoss runs the transaction at once and does not fail if state
     * was already saved.
     */
    private fun initChartData() {
        allMarketData?.visibility = View.VISIBLE
        allMarketData?.clickListener2 { openDetail() }

        chartFragment = ChartFragment.newInstance(
            item.cid, item.transactionCurrency, null)

        childFragmentManager.beginTransaction()
            .replace(R.id.chartContainer, chartFragment!!)
            .commitNowAllowingStateLoss()
    }

    /**
     * The callback replaces item.crypto and calls setCrypto with isChanged true, which clears the
     * quantity and resets the unit price to the new coin's price.
     */
    private fun openCryptoDialog() {
        val cryptoDialog = SelectCryptoDialog.newInstance(item.transactionCurrency)
        cryptoDialog.callBack = {
            MyLog.info(TAG, "OnCryptoSelected: " + it.symbol)
            item.crypto = it
            setCrypto(it, true)
        }
        cryptoDialog.show(parentFragmentManager, "crypto_currency_dialog")
    }

    /**
     * Always updates the symbol label and the quantity prefix and clears any error left by
     * savePortfolioItem; only a user change (isChanged true) also resets the inputs.
     */
    private fun setCrypto(crypto: RestItemExtended, isChanged: Boolean) {
        cryptoTv?.text = crypto.symbol.uppercase()
        cryptoTil?.error = ""
        cryptoTil?.isErrorEnabled = false
        quantityTIL?.prefixText = crypto.symbol.uppercase()

        if (!isChanged) return

        // Clearing the quantity fires the quantity watcher: the empty text parses as zero, so the
        // total is cleared whenever the unit price is positive.
        quantityEdit?.setText("")

        // The current price is rounded with calculateScale and HALF_DOWN here, whereas the
        // observer path formats it with asPrice.
        unitPriceEdit?.setText(
            crypto.currentPrice
                .bigDecimal()
                .let { it.setScale(it.calculateScale(), RoundingMode.HALF_DOWN) }
                .stripTrailingZeros()
                .toPlainString())
    }

    /**
     * The currency list leaves out BUSD and starts at the entry's current currency. A choice
     * updates item, the prefixes and the chart, then re-requests the coin's price in the new
     * currency, which the observer above handles.
     */
    private fun openCurrencyDialog() {
        val dialog = SelectCurrencyDialog()
        dialog.excludeBusd = true
        dialog.currentCurrency = item.transactionCurrency
        dialog.callBack = { (currency, _) ->
            MyLog.info(TAG, "OnCurrencySelected: $currency")
            item.transactionCurrency = currency
            setCurrency(item.transactionCurrency)
            chartFragment?.onCurrencyChanged(currency)

            if (item.isCryptoSelected) {
                progressBar?.visibility = View.VISIBLE
                portfolioVm.requestCurrentPrice(currency, item.crypto.chartId, false)
            }
        }
        dialog.show(parentFragmentManager, null)
    }

    /**
     * The unit price and total fields share the currency symbol as their prefix, while the
     * quantity field shows the crypto symbol.
     */
    private fun setCurrency(currency: String) {
        currencyTv?.text = currency
        val symbol = EntriesUtils.getCurrencySymbol(currency)
        perUnitTil?.prefixText = symbol
        totalCostTil?.prefixText = symbol
    }

    // The ignore* flags stop the watchers from reacting to each other's programmatic updates
    private fun setWatchers() {
        // Guards against stacking duplicate watchers if this runs again for the same view.
        if (watchersAdded) return

        // If any of the three fields is missing, no watcher is attached and watchersAdded stays
        // false.
        val quantityInput = this.quantityEdit ?: return
        val unitPriceInput = this.unitPriceEdit ?: return
        val totalPaidInput = this.totalCostEdit ?: return

        quantityInput.tag = "quantityInput"
        unitPriceInput.tag = "unitPriceInput"
        totalPaidInput.tag = "totalPaidInput"

        // Quantity edits recompute total = unit price × quantity, for example 50 × 3 = 150. A
        // quantity that is empty or not positive clears the total, and nothing changes while the
        // unit price is not positive.
        val quantityWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (ignoreQuantityInput) return
                ignoreQuantityInput = true

                var qStr = s.toString()
                // Commas are stripped, so "1,000" becomes "1000"; writing the cleaned text back
                // re-enters this watcher, which returns because ignoreQuantityInput is already
                // set.
                if (qStr.contains(comma)) {
                    qStr = qStr.replace(comma, "")
                    quantityInput.setTextKeepSelection(qStr)
                }
                val unitPrice = unitPriceInput.text.toString().parseToBigDecimal() ?: BigDecimal.ZERO

                if (unitPrice.isPositive()) {
                    val quantity = qStr.parseToBigDecimal() ?: BigDecimal.ZERO

                    if (quantity.isPositive()) {
                        val newTotal = unitPrice.multiply(quantity)
                            .let { it.setScale(it.calculateScale(), RoundingMode.HALF_DOWN) }
                        // Set around the write so the total watcher does not turn the new total
                        // back into a unit price.
                        ignoreTotalInput = true
                        totalPaidInput.setText(newTotal.stripTrailingZeros().toPlainString())
                        ignoreTotalInput = false
                    } else {
                        // Not wrapped in ignoreTotalInput: the total watcher still runs, but it
                        // sees a quantity that is not positive and changes nothing.
                        totalPaidInput.setText("")
                    }
                }

                ignoreQuantityInput = false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}

        }
        quantityInput.addTextChangedListener(quantityWatcher)
        quantityTw = quantityWatcher

        // Same pattern as the quantity watcher, with the roles swapped: it needs a positive
        // quantity and recomputes the total from the edited unit price.
        val unitPriceWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (ignorePerUnitInput) return
                ignorePerUnitInput = true

                var unitStr = s.toString()
                if (unitStr.contains(comma)) {
                    unitStr = unitStr.replace(comma, "")
                    unitPriceInput.setTextKeepSelection(unitStr)
                }
                val quantity = quantityInput.text.toString().parseToBigDecimal() ?: BigDecimal.ZERO

                if (quantity.isPositive()) {
                    val unitPrice = unitStr.parseToBigDecimal() ?: BigDecimal.ZERO

                    if (unitPrice.isPositive()) {
                        val newTotal = unitPrice.multiply(quantity)
                            .let { it.setScale(it.calculateScale(), RoundingMode.HALF_DOWN) }
                        ignoreTotalInput = true
                        totalPaidInput.setText(newTotal.stripTrailingZeros().toPlainString())
                        ignoreTotalInput = false
                    } else {
                        // The total watcher reacts to this clear, but the empty total parses as
                        // zero and it leaves the unit price alone.
                        totalPaidInput.setText("")
                    }
                }

                ignorePerUnitInput = false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}

        }
        unitPriceInput.addTextChangedListener(unitPriceWatcher)
        unitPriceTw = unitPriceWatcher

        // Total edits derive unit price = total ÷ quantity when both are positive. An empty or
        // zero total leaves the unit price unchanged instead of clearing it.
        val totalWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (ignoreTotalInput) return
                ignoreTotalInput = true

                var totalStr = s.toString()
                if (totalStr.contains(comma)) {
                    totalStr = totalStr.replace(comma, "")
                    totalPaidInput.setTextKeepSelection(totalStr)
                }
                val quantity = quantityInput.text.toString().parseToBigDecimal() ?: BigDecimal.ZERO

                if (quantity.isPositive()) {
                    val total = totalStr.parseToBigDecimal() ?: BigDecimal.ZERO

                    if (total.isPositive()) {
                        // The division is given 18 decimal places because a bare divide throws on
                        // non-terminating results such as 100 / 3; that case yields
                        // 33.333333333333333333 before calculateScale trims it.
                        val newUnit = total.divide(quantity, 18, RoundingMode.HALF_DOWN)
                            .let { it.setScale(it.calculateScale(), RoundingMode.HALF_DOWN) }

                        // Stops the unit price watcher from writing the total back over what the
                        // user is typing.
                        ignorePerUnitInput = true
                        // If the quotient rounds to zero, for example a tiny total over a large
                        // quantity, the coin's current price is shown instead.
                        if (newUnit.isPositive()) {
                            unitPriceInput.setText(newUnit.stripTrailingZeros().toPlainString())
                        } else {
                            unitPriceInput.setText(
                                item.crypto.currentPrice
                                    .asPrice()
                                    .stripTrailingZeros()
                                    .toPlainString())
                        }
                        ignorePerUnitInput = false
                    }
                }

                ignoreTotalInput = false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}

        }
        totalPaidInput.addTextChangedListener(totalWatcher)
        totalTw = totalWatcher

        watchersAdded = true
    }

    /**
     * Fills the inputs from a saved entry after its price arrives; it returns quietly if any field
     * is missing. The crypto row's click handler is passed null here.
     */
    private fun fillPortfolioItem() {
        quantityEdit ?: return
        unitPriceEdit ?: return
        totalCostEdit ?: return

        cryptoClicker?.clickListener2(null)

        val quantity = item.quantity
        val totalCost = item.totalCost

        // Each programmatic setText is wrapped in its own ignore flag, so filling one field never
        // recomputes another from stale values.
        ignoreQuantityInput = true
        quantityEdit?.setText(quantity.stripTrailingZeros().toPlainString())
        ignoreQuantityInput = false

        if (quantity.isPositive()) {
            // newUnitPrice holds the saved total divided by the quantity, for example 150 / 3 = 50.
            val newUnitPrice = totalCost.divide(quantity, 18, RoundingMode.HALF_DOWN)
                .let { it.setScale(it.calculateScale(), RoundingMode.HALF_DOWN) }
            // The saved total is shown as stored, only rounded by calculateScale, so it is not
            // rebuilt from the rounded unit price.
            val newTotalCost = totalCost
                .let { it.setScale(it.calculateScale(), RoundingMode.HALF_DOWN) }

            ignorePerUnitInput = true
            unitPriceEdit?.setText(newUnitPrice.stripTrailingZeros().toPlainString())
            ignorePerUnitInput = false

            ignoreTotalInput = true
            totalCostEdit?.setText(newTotalCost.stripTrailingZeros().toPlainString())
            ignoreTotalInput = false
        } else {
            // With a zero quantity, the price fields keep whatever they already held.
            MyLog.error(TAG, "quantity is 0, $item")
        }

        exchangeTv?.text = item.exchangeName
    }

    /**
     * The result listener is registered before each show; a new registration for the same key
     * replaces the previous one in FragmentManager. A result holding the MANUALLY key switches to
     * the free-text field; any other result shows the chosen name and clears and hides that field.
     */
    private fun openExchangeDialog() {
        parentFragmentManager.setFragmentResultListener(ExchangeSelectDialog.SELECT_EXCHANGE,
            this) { key, result ->
            when (key) {
                ExchangeSelectDialog.SELECT_EXCHANGE -> {

                    if (result.containsKey(ExchangeSelectDialog.MANUALLY)) {
                        MyLog.info(TAG, "OnExchangeSelected: " + "manually")
                        // savePortfolioItem later compares the label against this same string to
                        // decide whether to read the manual field.
                        exchangeTv?.setText(R.string.enter_manually)
                        exchangeManuallyTil?.visibility = View.VISIBLE
                        exchangeManuallyEdit?.requestFocus()
                    } else {
                        exchangeTv?.text = result.getString(ExchangeSelectDialog.EXCHANGE)
                        exchangeManuallyEdit?.text?.clear()
                        exchangeManuallyTil?.visibility = View.GONE
                        MyLog.info(TAG, "OnExchangeSelected: " + exchangeTv?.text)
                    }
                }
            }
        }

        ExchangeSelectDialog()
            .show(parentFragmentManager, "exchange_dialog")
    }

    /**
     * Checks run in order (crypto, then quantity, then total); the first failure shows an error
     * and returns before anything is saved.
     */
    private fun savePortfolioItem() {

        if (!item.isCryptoSelected) {
            showError(getString(R.string.please_select_crypto))
            cryptoTil?.isErrorEnabled = true
            cryptoTil?.error = getString(R.string.error)
            return
        }

        // These two fields are written before the quantity and total checks, so they stay on item
        // even if those checks fail.
        item.portfolioId = portfolioId
        item.cid = item.crypto.chartId

        quantityEdit ?: return
        // Empty or unparseable text becomes zero and is rejected together with negative values.
        val quantity = quantityEdit!!.text.toString().parseToBigDecimal() ?: BigDecimal.ZERO
        if (!quantity.isPositive()) {
            showError(getString(R.string.enter_quantity_error))
            quantityEdit?.requestFocus()
            return
        }
        item.quantity = quantity

        totalCostEdit ?: return
        // Only the total is checked; a unit price alone passes only if the watchers turned it into
        // a total.
        val totalCost = totalCostEdit!!.text.toString().parseToBigDecimal() ?: BigDecimal.ZERO
        if (!totalCost.isPositive()) {
            showError(getString(R.string.enter_paid_price_or_unit_price_msg))
            totalCostEdit?.requestFocus()
            return
        }

        currencyTv ?: return
        // In the portfolio's own currency the converted cost equals the total. Otherwise a changed
        // total resets the converted value to zero, and an unchanged total keeps the stored
        // conversion. The totals are compared by value, so 150.0 and 150 count as unchanged.
        if (item.portfolioCurrency.equals(currencyTv!!.text.toString(), ignoreCase = true)) {
            item.totalCostInPortfolioCurrency = totalCost
        } else if (item.totalCost.compareTo(totalCost) != 0) {
            item.totalCostInPortfolioCurrency = BigDecimal.ZERO
        }
        // Assigned only after the comparison above, which needs the previously stored total.
        item.totalCost = totalCost

        // An empty label saves null; the "enter manually" label saves the manual field's text; any
        // other label saves the label itself.
        item.exchangeName = if (!exchangeTv?.text.isNullOrEmpty()) {
            if (exchangeTv?.text.toString() == getString(R.string.enter_manually)) {
                exchangeManuallyEdit?.text?.toString()
            } else {
                exchangeTv?.text.toString()
            }
        } else {
            null
        }

        AppUtils.hideKeyboard(quantityEdit, context)
        // Save stays disabled while the request runs; the callback navigates back instead of
        // enabling it again.
        save?.isEnabled = false
        progressBar?.visibility = View.VISIBLE
        portfolioVm.savePortfolio(item) {
            // The callback can arrive after the fragment has left its activity; in that case it
            // touches no views.
            if (activity != null) {
                progressBar?.visibility = View.GONE
                back(quantityEdit)
            }
        }
    }

    /**
     * Deletion happens only after the user confirms; it removes the entry by dbId and navigates
     * back in the callback.
     */
    private fun deletePortfolioItem() {
        AlertDialog.Builder(activity).apply {
            setMessage(R.string.confirm_delete_portfolio_item_msg)
            setNegativeButton(R.string.no, null)
            setPositiveButton(R.string.yes) { dialog, _ ->
                dialog.dismiss()
                portfolioVm.deletePortfolioItem(item.dbId) { back(quantityEdit) }
            }
        }.create().show()
    }

    /**
     * Registers the result listener for "date_dialog" and then shows the picker. The chosen year,
     * month and day are written onto a Calendar for the current moment, so the time of day is
     * kept, and item.transactionDate stores the result in epoch milliseconds.
     */
    private fun showDatePickerDialog() = parentFragmentManager
        .setFragmentResultListener("date_dialog",
            this) { key, result ->
            when (key) {
                "date_dialog" -> {
                    val cal = Calendar.getInstance()
                    // Kotlin's indexed set with three values calls Calendar.set(year, month, day).
                    cal[result.getInt("year"),
                        result.getInt("month")] = result.getInt("day")

                    MyLog.info(TAG,
                        "OnDateSelected: " + PortfolioPageVm.sdf.format(cal.time))

                    dateTv?.text = PortfolioPageVm.sdf.format(cal.time)
                    item.transactionDate = cal.time.time
                }
            }
        }
        .run {
            DatePickerFragment().show(parentFragmentManager, "date_dialog")
        }

    companion object {
        const val TAG = "PortfolioEditFragment"
        /**
         * Each watcher removes every occurrence of this string before parsing its field.
         */
        private const val comma = ","

        /**
         * Writes the same three argument keys that the lazy properties at the top of the class
         * read back.
         */
        fun newInstance(isFromDetail: Boolean,
                        item: RemoteAsset, portfolioId: Int) = PortfolioEditFragment()
            .apply {
                arguments = Bundle()
                    .apply {
                        putSerializable("REMOTE_ASSET_ITEM", item)
                        putBoolean("isFromDetail", isFromDetail)
                        putInt("portfolioIdKey", portfolioId)
                    }
            }
    }
}
