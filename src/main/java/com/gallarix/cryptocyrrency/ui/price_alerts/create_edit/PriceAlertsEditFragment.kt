/*
 * Drives a screen that creates, edits or deletes a price alert for one coin, priced in a chosen
 * currency. newInstance puts the alert into the arguments, onCreate reads it back, and
 * onViewCreated binds the views, wires the listeners, observes tickerItemLiveData on the view
 * model and then calls fillData. fillData copies the alert into the form and calls
 * fillCurrencyDependsData, which either shows the known ticker or requests it; the observer stores
 * the reply in restItem and runs fillCurrencyDependsData again. The methods share currency,
 * isPriceMode, restItem, alert and currentSelectedInterval. In price mode the two fields hold
 * target prices; in percent mode they hold percentages that are turned into prices against the
 * ticker's current price, both for the live previews and in saveAlert.
 */
package com.gallarix.cryptocyrrency.ui.price_alerts.create_edit

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAlert
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.ui.BaseFragment
import com.gallarix.cryptocyrrency.ui.business.data.BaseTickerItem
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.cryptocurrency_dialog.SelectCryptoDialog
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.currency_dialog.SelectCurrencyDialog
import com.gallarix.cryptocyrrency.util.AppUtils
import com.gallarix.cryptocyrrency.util.EntriesUtils
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.isPositive
import com.gallarix.cryptocyrrency.util.parseToBigDecimal
import com.gallarix.cryptocyrrency.util.priceMarkets
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

class PriceAlertsEditFragment : BaseFragment() {

    companion object {
        /**
         * Stores the alert (null is allowed) and the detail flag under the keys that onCreate and
         * isFromDetail read back; putSerializable only accepts a RemoteAlert because it is
         * Serializable.
         */
        fun newInstance(alert: RemoteAlert?, isFromDetail: Boolean = false): PriceAlertsEditFragment {
            val fragment = PriceAlertsEditFragment()
            val args = Bundle()
            args.putSerializable("PRICE_ALERT_ITEM", alert)
            args.putBoolean("isFromDetail", isFromDetail)
            fragment.arguments = args
            return fragment
        }

    }

    override var screenName = "alertsEdit"
    override var screenClass = "alertsEditClass"

    /**
     * Currency code used for the price lookup and the saved alert; it starts as "USD" and is
     * replaced by the alert's currency in fillData or by the currency dialog.
     */
    private var currency = "USD"

    /**
     * Set only in onViewCreated, so every call made through it before then is skipped by the safe
     * call.
     */
    private var priceAlertVm: PriceAlertsEditVM? = null

    /**
     * Ticker for the selected coin, null until the crypto dialog or tickerItemLiveData supplies
     * one; saveAlert, the mode dialog and both percent previews stop early without it.
     */
    private var restItem: RestItemExtended? = null
    /**
     * Alert being edited, read from the arguments or replaced by the crypto dialog; saveAlert
     * writes the form values into this same object before sending it.
     */
    private var alert: RemoteAlert? = null

    private var toolbar: Toolbar? = null
    internal var progressLayout: View? = null
    private var coinTv: TextView? = null
    private var coinTil: TextInputLayout? = null
    private var coinClicker: View? = null
    private var currencyTv: TextView? = null
    private var currencyClicker: View? = null
    private var currentPriceTv: TextView? = null
    internal var priceMoreEdit: EditText? = null
    private var priceLessEdit: EditText? = null
    private var alertStatus: SwitchCompat? = null
    private var repeat: SwitchCompat? = null
    private var repeatIntervalContainer: View? = null
    private var min1: TextView? = null
    private var min10: TextView? = null
    private var min30: TextView? = null
    private var min60: TextView? = null
    private var minDay: TextView? = null
    internal var save: View? = null
    private var delete: View? = null
    private var valueMoreTextInput: TextInputLayout? = null
    private var valueLessTextInput: TextInputLayout? = null
    private var selectMode: TextInputLayout? = null
    private var selectModeClicker: View? = null
    private var resultPercentNegativeTv: TextView? = null
    private var resultPercentPositiveTv: TextView? = null

    /**
     * Kept in fields so onDestroyView can detach the same instances that onViewCreated attached.
     */
    private var priceLessTw: TextWatcher? = null
    private var priceMoreTw: TextWatcher? = null

    /**
     * Read lazily from the arguments; true makes onViewCreated finish with checkAvailability.
     */
    private val isFromDetail: Boolean by lazy {
        requireArguments().getBoolean("isFromDetail", false)
    }

    /**
     * Rejects an alert with id 0 with the generic error before any dialog opens, then asks for
     * confirmation. On yes it disables save and shows progress while the view model deletes; the
     * callback restores both, then closes the screen through back on a null error, shows the
     * connection message for "no_internet", and the generic error for anything else.
     */
    private fun deleteAlert() {
        val alert = this.alert ?: return

        if (alert.id == 0) {
            showError(getString(R.string.something_wrong))
            return
        }

        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setMessage(R.string.confirm_delete_alert_msg)
        dialogBuilder.setNegativeButton(R.string.no, null)
        dialogBuilder.setPositiveButton(R.string.yes) { dialog, _ ->
            dialog.dismiss()
            AppUtils.hideKeyboard(priceMoreEdit, context)
            save?.let {
                it.isEnabled = false
            }
            progressLayout?.let {
                it.visibility = View.VISIBLE
            }
            // The reply can arrive after the screen has gone; the isVisible and activity check
            // keeps it from touching views or calling getString without a host.
            priceAlertVm?.deletePriceAlert(alert) { error ->
                if (this.isVisible && activity != null) {
                    save?.let {
                        it.isEnabled = true
                    }
                    progressLayout?.let {
                        it.visibility = View.GONE
                    }
                    when(error) {
                        null -> back(priceMoreEdit)
                        "no_internet" -> {
                            showError(getString(R.string.error_no_internet_connection_msg))
                        }
                        else -> showError(getString(R.string.something_wrong))
                    }
                }
            }
        }
        dialogBuilder.create().show()
    }

    /**
     * MIN10 matches both the chip selected at the end of onViewCreated and the fallback in
     * fillData, so the shown chip and this value agree until the user or fillData changes them.
     */
    private var currentSelectedInterval = IntervalSCALE.MIN10

    /**
     * Restores the stored values only for an alert being edited whose currency still equals the
     * shown one, so after switching currency the old numbers are not shown. Zero or null values
     * leave a field as it is.
     */
    private fun fillCoinDependsData() {
        alert?.let { notificationItem ->
            if (notificationItem.isEdit() && currency == notificationItem.currency) {
                if (isPriceMode) {
                    if (notificationItem.comparePriceForMore > 0) {
                        priceMoreEdit?.setText(notificationItem.comparePriceForMore.priceMarkets(null))
                    }
                    if (notificationItem.comparePriceForLess > 0) {
                        priceLessEdit?.setText(notificationItem.comparePriceForLess.priceMarkets(null))
                    }
                    resultPercentPositiveTv?.setText("")
                    resultPercentNegativeTv?.setText("")
                } else {
                    val positivePercent = notificationItem.positivePercent
                    val negativePercent = notificationItem.negativePercent
                    if (positivePercent != null && positivePercent != 0F) {
                        priceMoreEdit?.setText(positivePercent.priceMarkets(null))
                    }
                    if (negativePercent != null && negativePercent != 0F) {
                        priceLessEdit?.setText(negativePercent.priceMarkets(null))
                    }

                    // Runs after the fields are set, so it overwrites the previews that
                    // recalculateMore and recalculateLess just computed through the text watchers
                    // with the exact stored thresholds.
                    if (notificationItem.comparePriceForMore > 0) {
                        resultPercentPositiveTv?.setText(notificationItem.comparePriceForMore.priceMarkets(null))
                    } else {
                        resultPercentPositiveTv?.setText("")
                    }
                    if (notificationItem.comparePriceForLess > 0) {
                        resultPercentNegativeTv?.setText(notificationItem.comparePriceForLess.priceMarkets(null))
                    } else {
                        resultPercentNegativeTv?.setText("")
                    }
                }
            }
        }
    }

    /**
     * Shows the currency code; with a known ticker it also shows its symbol, clears the coin error
     * and shows the price formatted for the currency, then restores the alert's values. Without a
     * ticker it asks for one, and the observer calls this method again once restItem is set.
     */
    private fun fillCurrencyDependsData() {
        val safeRestItem = restItem
        currencyTv?.setText(currency.uppercase(Locale.ROOT))

        if (safeRestItem != null) {
            with (safeRestItem) {
                coinTv?.setText(symbol.uppercase(Locale.ROOT))
                coinTil?.error = ""
                coinTil?.isErrorEnabled = false
                currentPriceTv?.setText(currentPrice.toFloat().priceMarkets(
                    this@PriceAlertsEditFragment.currency
                ))
            }
            fillCoinDependsData()

        } else {
            requestCurrentPrice()
        }
    }

    /**
     * Copies currency, switches, mode and interval from the alert, then sets the mode hints and
     * the price. With a null alert only the last two calls run, using the defaults.
     */
    private fun fillData() {
        val notificationItem = alert

        if (notificationItem != null) {
            currency = notificationItem.currency
            val isEdit = notificationItem.isEdit()

            if (isEdit) {
                // Runs after onViewCreated has given the coin picker its handler, so for an alert
                // being edited this is the last clickListener2 call made on that view.
                coinClicker?.let { it.clickListener2(null) }
            }

            delete?.setVisibility(if (isEdit) View.VISIBLE else View.GONE)

            alertStatus?.isChecked = notificationItem.active
            repeat?.isChecked = notificationItem.repeating

            val positivePercent = notificationItem.positivePercent
            val negativePercent = notificationItem.negativePercent
            // Any nonzero percentage switches to percent mode, for example positivePercent 5F with
            // negativePercent null; both null or zero keeps price mode.
            if ((positivePercent != null && positivePercent != 0F) || (negativePercent != null && negativePercent != 0F)) {
                isPriceMode = false
            }

            // The numbers are the intervals in seconds that match the enum names; an unknown value
            // such as 120 falls back to MIN10. saveAlert maps back with the same numbers, so both
            // tables must stay in step.
            val interval = notificationItem.interval
            val newInterval = when(interval) {
                60 -> IntervalSCALE.MIN1
                600 -> IntervalSCALE.MIN10
                1800 -> IntervalSCALE.MIN30
                3600 -> IntervalSCALE.HOUR
                86400 -> IntervalSCALE.DAY
                else -> IntervalSCALE.MIN10
            }

            currentSelectedInterval = newInterval
            when(newInterval) {
                IntervalSCALE.MIN1 -> setCurrentInterval(min1)
                IntervalSCALE.MIN10 -> setCurrentInterval(min10)
                IntervalSCALE.MIN30 -> setCurrentInterval(min30)
                IntervalSCALE.HOUR -> setCurrentInterval(min60)
                IntervalSCALE.DAY -> setCurrentInterval(minDay)
            }

        }
        updatePriceModeUi()
        fillCurrencyDependsData()
    }

    /**
     * True means the fields hold target prices, false means percentages of the current price; set
     * by fillData and by the mode dialog.
     */
    private var isPriceMode = true

    /**
     * Picking a coin replaces alert with a new one from creteForCrypto for the current currency,
     * switches it on, clears both fields, stores the ticker and refills the form, so a later save
     * writes to this new object.
     */
    private fun openSelectCryptoDialog() {
        val selectCryptoDialog = SelectCryptoDialog.newInstance(currency)
        selectCryptoDialog.callBack = { restItem: RestItemExtended ->
            this.alert = RemoteAlert.creteForCrypto(BaseTickerItem(restItem), currency)
            alertStatus?.isChecked = true
            priceMoreEdit?.setText("")
            priceLessEdit?.setText("")
            this.restItem = restItem
            fillCurrencyDependsData()
        }
        selectCryptoDialog.show(parentFragmentManager, "crypto_currency_dialog")
    }

    /**
     * Only a different currency does anything: the hints are rebuilt because the price prefix is
     * the currency symbol, the fields and previews are cleared, and a new price is requested.
     * Until that reply arrives, restItem still holds the ticker priced in the old currency.
     */
    private fun openSelectCurrencyDialog() {
        val dialog = SelectCurrencyDialog()
        dialog.currentCurrency = currency
        dialog.callBack = {
            if (currency != it.first) {
                currency = it.first
                updatePriceModeUi()
                priceMoreEdit?.setText("")
                priceLessEdit?.setText("")
                resultPercentNegativeTv?.setText("")
                resultPercentPositiveTv?.setText("")
                requestCurrentPrice()
            }
        }
        dialog.show(parentFragmentManager, null)
    }

    /**
     * Without a ticker it marks the coin field instead of opening the dialog. Choosing the other
     * mode clears the fields and previews, because the numbers mean prices in one mode and
     * percentages in the other; choosing the same mode keeps them.
     */
    private fun openSelectModeDialog() {
        if (restItem == null) {
            showError(getString(R.string.please_select_crypto))
            coinTil?.let {
                it.isErrorEnabled = true
                it.error = "Error"
            }

            return
        }

        val dialog = ModeDialog().apply {
            isPriceMode = this@PriceAlertsEditFragment.isPriceMode
            callBack = { priceMode: Boolean ->
                if (this@PriceAlertsEditFragment.isPriceMode != priceMode) {
                    priceLessEdit?.setText("")
                    priceMoreEdit?.setText("")
                    resultPercentNegativeTv?.setText("")
                    resultPercentPositiveTv?.setText("")
                }
                this@PriceAlertsEditFragment.isPriceMode = priceMode
                updatePriceModeUi()
            }
        }
        dialog.show(parentFragmentManager, null)
    }

    /**
     * Clears the error on the below field, then, in percent mode only, previews the current price
     * lowered by the entered percentage. Price mode, or an entry that fails to parse or is not
     * positive, blanks the preview; missing views or a null restItem end it silently.
     */
    private fun recalculateLess() {
        valueLessTextInput?.let {
            it.error = ""
            it.isErrorEnabled = false
        }
        val resultTv = resultPercentNegativeTv ?: return
        val priceLess = priceLessEdit ?: return
        val safeRestItem = restItem ?: return
        if (!isPriceMode) {

            val priceLessString = priceLess.text.toString()
            val priceBigDecimal = priceLessString.parseToBigDecimal() ?: BigDecimal.ZERO
            if (priceBigDecimal.isPositive()) {
                // The price goes through Float and its decimal string, so its scale is the number
                // of digits Float.toString prints, and that scale rounds the shown result. For
                // example, 200.5 gives scale 1, and an entry of 10 gives 0.1, then 0.9, then
                // 180.45, shown as 180.4 (HALF_DOWN).
                val bigDecimalPrice = safeRestItem.currentPrice.toFloat().toString().toBigDecimal()
                val hundredPercent = BigDecimal.ONE
                val percentsFull = BigDecimal.valueOf(100)
                // A scale of the entry's scale plus two makes dividing by 100 exact, so the
                // rounding mode never applies: 2.5 (scale 1) becomes 0.025 (scale 3).
                val percentFormValue = priceBigDecimal.divide(percentsFull, priceBigDecimal.scale() + 2, RoundingMode.HALF_UP)
                val priceMinusPercent = hundredPercent.subtract(percentFormValue)
                val changed = bigDecimalPrice.multiply(priceMinusPercent)

                resultTv.text = changed.setScale(bigDecimalPrice.scale(), RoundingMode.HALF_DOWN).toPlainString()
            } else {
                resultTv.setText("")
            }
        } else {
            resultTv.setText("")
        }
    }

    /**
     * Same steps as recalculateLess for the above field, raising the price by the percentage
     * instead of lowering it.
     */
    private fun recalculateMore() {
        valueMoreTextInput?.let {
            it.error = ""
            it.isErrorEnabled = false
        }

        val resultTv = resultPercentPositiveTv ?: return
        val priceMore = priceMoreEdit ?: return
        val safeRestItem = restItem ?: return
        if (!isPriceMode) {

            val priceMoreString = priceMore.text.toString()
            val priceBigDecimal = priceMoreString.parseToBigDecimal() ?: BigDecimal.ZERO
            if (priceBigDecimal.isPositive()) {
                // Same scale rule as recalculateLess. For example, price 200.5 and entry 10 give
                // 0.1, then 1.1, then 220.55, shown as 220.5 (HALF_DOWN).
                val bigDecimalPrice = safeRestItem.currentPrice.toFloat().toString().toBigDecimal()
                val hundredPercent = BigDecimal.ONE
                val percentsFull = BigDecimal.valueOf(100)
                val percentFormValue = priceBigDecimal.divide(percentsFull, priceBigDecimal.scale() + 2, RoundingMode.HALF_UP)
                val priceAddPercent = percentFormValue.add(hundredPercent)
                val changed = bigDecimalPrice.multiply(priceAddPercent)

                resultTv.text = changed.setScale(bigDecimalPrice.scale(), RoundingMode.HALF_DOWN).toPlainString()
            } else {
                resultTv.setText("")
            }
        } else {
            resultTv.setText("")
        }
    }

    /**
     * Uses the ticker's chartId, or else the alert's c_id; with neither, nothing is requested and
     * progress stays hidden. The reply comes back through the tickerItemLiveData observer, which
     * hides progress again.
     */
    private fun requestCurrentPrice() {
        val id = restItem?.chartId
            ?: alert?.c_id
        if (id != null) {
            progressLayout?.let {
                it.visibility = View.VISIBLE
            }
            priceAlertVm?.requestTickerItem(id, currency)
        }
    }

    /**
     * Checks in order that a coin is chosen, that at least one field has text, and that each
     * filled field is positive; the first failure marks its field and stops. Price mode saves the
     * entries as thresholds, percent mode turns them into thresholds against the current price and
     * keeps the percentages. The form is then written into alert and sent with the device id and
     * premium flag.
     */
    private fun saveAlert() {
        val safeRestItem = restItem
        if (safeRestItem == null) {
            showError(getString(R.string.please_select_crypto))
            coinTil?.let {
                it.isErrorEnabled = true
                it.error = getString(R.string.error)
            }

            return
        }

        val priceMoreView = priceMoreEdit ?: return
        val priceLessView = priceLessEdit ?: return


        // Both fields empty: the above field gets focus and the error marker.
        if (priceMoreView.text.isNullOrEmpty() && priceLessView.text.isNullOrEmpty()) {
            showError(getString(R.string.enter_a_price))

            priceMoreView.requestFocus()

            if (priceMoreView.text.isNullOrEmpty()) {
                valueMoreTextInput?.let {
                    it.isErrorEnabled = true
                    it.error = getString(R.string.error)
                }
            } else {
                valueLessTextInput?.let {
                    it.isErrorEnabled = true
                    it.error = getString(R.string.error)
                }
            }

            return
        }

        // A field left empty keeps its zero, so it is saved as a 0F threshold and, in percent
        // mode, a 0F percentage.
        var alertPriceMore = BigDecimal.ZERO
        var alertPriceLess = BigDecimal.ZERO
        var alertPercentMore = BigDecimal.ZERO
        var alertPercentLess = BigDecimal.ZERO
        if (isPriceMode) {
            if (!TextUtils.isEmpty(priceMoreView.text)) {
                // Text that fails to parse becomes zero and so fails the positive check with the
                // same message as a zero or negative entry.
                val bigDecimalPrice = priceMoreView.text.toString().parseToBigDecimal() ?: BigDecimal.ZERO
                if (!bigDecimalPrice.isPositive()) {
                    showError(getString(R.string.alert_invalid_price_format_msg))
                    priceMoreView.requestFocus()
                    valueMoreTextInput?.let {
                        it.isErrorEnabled = true
                        it.error = getString(R.string.error)
                    }
                    return
                }
                alertPriceMore = bigDecimalPrice

            }
            if (!TextUtils.isEmpty(priceLessView.text)) {
                val bigDecimalPrice = priceLessView.text.toString().parseToBigDecimal() ?: BigDecimal.ZERO
                if (!bigDecimalPrice.isPositive()) {
                    showError(getString(R.string.alert_invalid_price_format_msg))
                    priceLessView.requestFocus()
                    valueLessTextInput?.let {
                        it.isErrorEnabled = true
                        it.error = getString(R.string.error)
                    }
                    return
                }
                alertPriceLess = bigDecimalPrice
            }
        } else {
            // Percent mode needs a positive current price, converted through Float as in the
            // previews; a zero price is reported as no coin being chosen.
            val price = safeRestItem.currentPrice.toFloat().toString().toBigDecimal()
            if (!price.isPositive()) {
                showError(getString(R.string.please_select_crypto))
                coinTil?.let {
                    it.isErrorEnabled = true
                    it.error = getString(R.string.error)
                }
                return
            }

            if (!TextUtils.isEmpty(priceMoreView.text)) {
                val bigDecimalPercent = priceMoreView.text.toString().parseToBigDecimal() ?: BigDecimal.ZERO
                if (!bigDecimalPercent.isPositive()) {
                    showError(getString(R.string.alert_invalid_price_format_msg))
                    priceMoreView.requestFocus()
                    valueMoreTextInput?.let {
                        it.isErrorEnabled = true
                        it.error = getString(R.string.error)
                    }
                    return
                }
                alertPercentMore = bigDecimalPercent
                val percentsFull = BigDecimal.valueOf(100)
                // The product is stored without a setScale. For example, price 200.5 and 10% give
                // 0.1, then 1.1, then 220.55, kept as 220.55 until it becomes a float.
                val percentFormValue = alertPercentMore.divide(percentsFull, alertPercentMore.scale() + 2, RoundingMode.HALF_DOWN)
                val percentPlus100 = percentFormValue.add(BigDecimal.ONE)
                val changedMorePrice = price.multiply(percentPlus100)
                alertPriceMore = changedMorePrice
            }
            if (!TextUtils.isEmpty(priceLessView.text)) {
                val bigDecimalPercent = priceLessView.text.toString().parseToBigDecimal() ?: BigDecimal.ZERO
                if (!bigDecimalPercent.isPositive()) {
                    showError(getString(R.string.alert_invalid_price_format_msg))
                    priceLessView.requestFocus()
                    valueLessTextInput?.let {
                        it.isErrorEnabled = true
                        it.error = getString(R.string.error)
                    }
                    return
                }
                alertPercentLess = bigDecimalPercent
                val percentsFull = BigDecimal.valueOf(100)
                // As for the above field, the division is exact and the result is kept unrounded:
                // price 200.5 and 10% give 0.1, then 0.9, then 180.45.
                val percentFormValue = alertPercentLess.divide(percentsFull, alertPercentLess.scale() + 2, RoundingMode.HALF_DOWN)
                val percentMinus100 = BigDecimal.ONE.subtract(percentFormValue)
                val changedLessPrice = price.multiply(percentMinus100)
                alertPriceLess = changedLessPrice
            }
        }
        AppUtils.hideKeyboard(priceMoreEdit, context)
        save?.let {
            it.isEnabled = false
        }
        alert?.let { remoteAlert ->
            remoteAlert.comparePriceForMore = alertPriceMore.toFloat()
            remoteAlert.comparePriceForLess = alertPriceLess.toFloat()

            // Percentages are kept only in percent mode; price mode saves 0F for both, which is
            // what makes fillData open the alert in price mode next time.
            remoteAlert.positivePercent = if (alertPercentMore.isPositive() && !isPriceMode) {
                alertPercentMore.toFloat()
            } else {
                0F
            }

            remoteAlert.negativePercent = if (alertPercentLess.isPositive() && !isPriceMode) {
                alertPercentLess.toFloat()
            } else {
                0F
            }

            remoteAlert.active = alertStatus?.isChecked ?: false
            remoteAlert.repeating = repeat?.isChecked ?: false
            remoteAlert.currency = currency
            // Inverse of the table in fillData, with the same numbers of seconds.
            remoteAlert.interval = when(currentSelectedInterval) {
                IntervalSCALE.MIN1 -> 60
                IntervalSCALE.MIN10 -> 600
                IntervalSCALE.MIN30 -> 1800
                IntervalSCALE.HOUR -> 3600
                IntervalSCALE.DAY -> 86400
            }

            progressLayout?.let {
                it.visibility = View.VISIBLE
            }
            // Error codes from the callback: "LIMIT_REACHED" opens the alert limit explanation,
            // "emptyUserId" shows the push limitation message, and null closes the screen.
            priceAlertVm?.savePriceAlert(remoteAlert, prefManager.getUUID(), billingHelper.isPremium()) { error ->
                if (this.isVisible && activity != null) {
                    save?.let {
                        it.isEnabled = true
                    }
                    progressLayout?.let {
                        it.visibility = View.GONE
                    }
                    when(error) {
                        null -> back(priceMoreEdit)
                        "no_internet" -> {
                            showError(getString(R.string.error_no_internet_connection_msg))
                        }
                        "LIMIT_REACHED" -> {
                            this.showAlertsLimitExplanation()
                        }
                        "emptyUserId" -> {
                            showError(getString(R.string.device_push_limitations_msg))
                        }
                        else -> showError(getString(R.string.something_wrong))
                    }
                }
            }
        }
    }

    /**
     * Chip choices; saveAlert turns each into a number of seconds.
     */
    enum class IntervalSCALE {
        MIN1, MIN10, MIN30, HOUR, DAY
    }

    /**
     * Resets all five chips to deselected and enabled, then marks the given chip selected and
     * disables it; a null argument leaves every chip deselected.
     */
    private fun setCurrentInterval(tappedTextView: TextView?) {

        listOf(min1, min10, min30, min60, minDay)
            .forEach {
                it?.let { textView ->
                    textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_light))
                    textView.setBackgroundResource(R.drawable.day_rect_deselected)
                    textView.isEnabled = true
                }
            }

        tappedTextView?.let { textView ->
            textView.setBackgroundResource(R.drawable.day_rect_selected)
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            textView.isEnabled = false
        }
    }

    /**
     * Price mode shows the currency symbol as the prefix of both fields, so this must run again
     * whenever currency changes; percent mode uses the "+%" and "-%" prefixes.
     */
    private fun updatePriceModeUi() {
        if (isPriceMode) {
            val typeText = getString(R.string.price_alert_type)
            val rangeHint = String.format(typeText, getString(R.string.price_range_type))
            selectMode?.setHint(rangeHint)
            valueMoreTextInput?.setHint(R.string.price_above_hint)
            valueLessTextInput?.setHint(R.string.price_below_hint)
            val currencySymbol = EntriesUtils.getCurrencySymbol(currency)
            valueLessTextInput?.setPrefixText(currencySymbol)
            valueMoreTextInput?.setPrefixText(currencySymbol)
        } else {
            val typeText = getString(R.string.price_alert_type)
            val rangeHint = String.format(typeText, getString(R.string.percent_range_type))
            selectMode?.setHint(rangeHint)
            valueMoreTextInput?.setHint(R.string.percent_above_hint)
            valueLessTextInput?.setHint(R.string.percent_below_hint)
            valueLessTextInput?.prefixText = "-%"
            valueMoreTextInput?.prefixText = "+%"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The as? cast yields null when the argument is missing or has another type, and fillData
        // then keeps the defaults.
        alert = requireArguments().getSerializable("PRICE_ALERT_ITEM") as? RemoteAlert
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification_create, container, false)
    }

    /**
     * Detaches the watchers before the view goes away; onViewCreated builds and attaches new ones
     * for each new view.
     */
    override fun onDestroyView() {
        priceAlertVm?.tickerItemLiveData?.removeObservers(this)
        priceMoreEdit?.removeTextChangedListener(priceMoreTw)
        priceLessEdit?.removeTextChangedListener(priceLessTw)
        priceLessTw = null
        super.onDestroyView()
    }

    /**
     * Binds the views, builds the watchers, wires the clicks, attaches the watchers, selects the
     * default chip and starts observing the ticker before fillData runs. That order lets
     * fillData's setText calls reach the watchers and have the observer registered before
     * requestCurrentPrice fires.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity?)?.supportActionBar?.hide()

        priceAlertVm = ViewModelProvider(this, viewModelFactory).get(PriceAlertsEditVM::class.java)

        toolbar = view.findViewById(R.id.notification_toolbar)
        progressLayout = view.findViewById(R.id.progress_layout)
        coinTv = view.findViewById(R.id.notification_edit_coin_tv)
        coinClicker = view.findViewById(R.id.alerts_crypto_click_layout)
        coinTil = view.findViewById(R.id.notification_edit_coin_input_layout)
        currencyTv = view.findViewById(R.id.notification_edit_currency_tv)
        currencyClicker = view.findViewById(R.id.alerts_currency_click_layout)
        currentPriceTv = view.findViewById(R.id.notification_edit_coin_price)
        priceMoreEdit = view.findViewById(R.id.notification_edit_price_more_tv)
        priceLessEdit = view.findViewById(R.id.notification_edit_price_less_edit_text)
        alertStatus = view.findViewById(R.id.onoff_switch)
        repeat = view.findViewById(R.id.onoff_repeat)
        save = view.findViewById(R.id.save_alert)
        delete = view.findViewById(R.id.delete_alert)
        valueMoreTextInput =
            view.findViewById(R.id.notification_edit_price_above_input_layout)
        valueLessTextInput =
            view.findViewById(R.id.notification_edit_price_below_input_layout)
        selectMode = view.findViewById(R.id.notification_edit_mode_input_layout)
        selectModeClicker = view.findViewById(R.id.alerts_mode_click_layout)
        resultPercentNegativeTv = view.findViewById(R.id.result_percent_negative)
        resultPercentPositiveTv = view.findViewById(R.id.result_percent_positive)
        repeatIntervalContainer = view.findViewById(R.id.repeat_interval_container)
        min1 = view.findViewById(R.id.min1)
        min10 = view.findViewById(R.id.min10)
        min30 = view.findViewById(R.id.min30)
        min60 = view.findViewById(R.id.min60)
        minDay = view.findViewById(R.id.min_day)

        toolbar?.setNavigationOnClickListener {
            back(priceMoreEdit)
        }

        // afterTextChanged strips commas and moves the cursor to the end; the setText call fires
        // this watcher again, but the new text has no comma, so it stops there. For example
        // "1,234.5" becomes "1234.5". onTextChanged refreshes the preview on every edit.
        this.priceLessTw = object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val lastResult = s.toString()
                if (lastResult.contains(",")) {
                    priceLessEdit?.let {
                        it.setText(s.toString().replace(",", ""))
                        it.setSelection(it.text.toString().length)
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                recalculateLess()
            }

        }

        priceMoreTw = object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val lastResult = s.toString()
                if (lastResult.contains(",")) {
                    priceMoreEdit?.let {
                        it.setText(s.toString().replace(",", ""))
                        it.setSelection(it.text.toString().length)
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                recalculateMore()
            }

        }

        currencyClicker?.let {
            it.clickListener2 {
               openSelectCurrencyDialog()
            }
        }

        coinClicker?.let {
            it.clickListener2 {
                openSelectCryptoDialog()
            }
        }

        selectModeClicker?.let {
            it.clickListener2 {
                openSelectModeDialog()
            }
        }

        save?.let {
            it.clickListener2 {
                saveAlert()
            }
        }

        delete?.let {
            it.clickListener2 {
                deleteAlert()
            }
        }

        priceMoreEdit?.addTextChangedListener(priceMoreTw)

        priceLessEdit?.addTextChangedListener(priceLessTw)

        // Set before fillData, so the repeat value that fillData restores also passes through this
        // listener whenever it changes the switch.
        repeat?.setOnCheckedChangeListener { _, isChecked ->
            repeatIntervalContainer?.let {
                it.visibility = if (isChecked) View.VISIBLE else View.GONE
            }
        }

        min1?.let {
            it.clickListener2 {
                setCurrentInterval(min1)
                currentSelectedInterval = IntervalSCALE.MIN1
            }
        }

        min10?.let {
            it.clickListener2 {
                setCurrentInterval(min10)
                currentSelectedInterval = IntervalSCALE.MIN10
            }
        }

        min30?.let {
            it.clickListener2 {
                setCurrentInterval(min30)
                currentSelectedInterval = IntervalSCALE.MIN30
            }
        }

        min60?.let {
            it.clickListener2 {
                setCurrentInterval(min60)
                currentSelectedInterval = IntervalSCALE.HOUR
            }
        }

        minDay?.let {
            it.clickListener2 {
                setCurrentInterval(minDay)
                currentSelectedInterval = IntervalSCALE.DAY
            }
        }
        // Matches the MIN10 default of currentSelectedInterval; fillData may select another chip.
        setCurrentInterval(min10)


        // Progress is hidden on every reply. With no error message, a ticker with a non-empty
        // symbol is stored and the form refilled, while an empty symbol changes nothing; any error
        // message goes to handleError.
        priceAlertVm?.tickerItemLiveData?.observe(viewLifecycleOwner) { (restItem, errorMessage) ->
            progressLayout?.visibility = View.GONE
            if (errorMessage.isEmpty()) {
                if (restItem.symbol.isNotEmpty()) {
                    this.restItem = restItem
                    this.fillCurrencyDependsData()
                }
            } else {
                handleError(errorMessage)
            }

        }

        fillData()

        // checkAvailability runs only when the screen was opened with isFromDetail set to true.
        if (isFromDetail) {
            checkAvailability()
        }
    }
}
