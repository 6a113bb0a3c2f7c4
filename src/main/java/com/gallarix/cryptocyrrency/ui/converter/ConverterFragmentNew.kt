/*
 * Converts between an amount of a chosen cryptocurrency and an amount of a chosen fiat currency,
 * with an optional historical date. onViewCreated binds the views, sets the defaults (bitcoin,
 * USD, today) and asks ConverterVm for a price. Prices arrive through itemLiveData and are stored
 * in item.currentPrice, then the header is refreshed and the opposite field is recalculated. Two
 * text watchers recompute one field from the other, but only for the field that has focus. The
 * swap button, date picker and selection dialogs change the layout, date, coin or currency and
 * then trigger a recompute or a new price request.
 */
package com.gallarix.cryptocyrrency.ui.converter

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.DatePickerDialog
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.ui.BaseFragment
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.cryptocurrency_dialog.SelectCryptoDialog
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.currency_dialog.SelectCurrencyDialog
import com.gallarix.cryptocyrrency.util.AppUtils
import com.gallarix.cryptocyrrency.util.IconUtil
import com.gallarix.cryptocyrrency.util.MyFormatter
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.parseToBigDecimal
import com.gallarix.cryptocyrrency.util.price
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ConverterFragmentNew : BaseFragment() {

    override var screenName: String = "converter"
    override var screenClass: String = "converterClass"

    /**
     * Created in onViewCreated; every use goes through ?. so nothing is requested before the view
     * exists.
     */
    private var converterVm: ConverterVm? = null

    private var dateTextView: TextView? = null
    private var currencyTextView: TextView? = null
    private var cryptoTextView: TextView? = null
    /**
     * Holds the last date picked in the dialog and seeds the dialog's initial year, month and day;
     * it is reset to now in onViewCreated.
     */
    private var calendar = Calendar.getInstance()

    private var course: TextView? = null
    private var currencyValue: EditText? = null
    private var cryptoValue: EditText? = null
    private var cryptoTitle: TextView? = null
    private var currencyTitle: TextView? = null

    private var currencyContainer: ViewGroup? = null
    private var cryptoContainer: ViewGroup? = null
    private var progress: View? = null
    private var cryptoImg:ImageView ? = null
    /**
     * Code passed to the view model and to price formatting; the currency dialog replaces it with
     * the first element of its result.
     */
    private var currency = "USD"

    /**
     * Selected coin, starting as bitcoin; currentPrice is filled in by the itemLiveData observer
     * and is the rate every recalculation uses.
     */
    private var item = RestItemExtended().apply {
        id = "bitcoin"
        chartId = 1
        name = "bitcoin"
        symbol = "BTC"
        rank = 1
    }

    /**
     * False while the crypto field sits on top as "from"; when a new price arrives it decides
     * which field is the source: false recomputes currency from crypto, true recomputes crypto
     * from currency.
     */
    private var isReplaced = false

    /**
     * Parses the displayed date back with sdf into epoch seconds, so a picked day such as
     * 01.02.2020 yields midnight of that day in the default time zone; a parse error, null result
     * or missing view falls back to the current time.
     */
    private val time: Long
        get() {
            return dateTextView?.run {
                try {
                    val date = sdf.parse(text.toString())
                    ((date?.time ?: System.currentTimeMillis()) / 1000)
                } catch (e: Exception) {
                    e.printStackTrace()
                    System.currentTimeMillis() / 1000
                }
            } ?: (System.currentTimeMillis() / 1000)
        }

    /**
     * Enables options-menu callbacks so onPrepareOptionsMenu can hide the search action on this
     * screen.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_converter, container, false)
    }

    override fun onDestroyView() {
        converterVm?.let {
            it.itemLiveData?.removeObservers(this)
            it.progressLiveData?.removeObservers(this)
        }

        // Clears the container click listeners and drops two view references while the view
        // hierarchy is torn down.
        currencyContainer?.clickListener2(null)
        cryptoContainer?.clickListener2(null)
        course = null
        cryptoTextView = null

        super.onDestroyView()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.action_search).isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onStop() {
        super.onStop()
        // Hides the soft keyboard when the screen stops, using the currency field as the anchor
        // view.
        AppUtils.hideKeyboard(currencyValue, context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity?)?.run {
            supportActionBar?.hide()
        }

        converterVm = ViewModelProvider(this, viewModelFactory)[ConverterVm::class.java]
        calendar = Calendar.getInstance()
        progress = view.findViewById(R.id.converter_progress)

        dateTextView = view.findViewById(R.id.fragment_converter_date)
        val dateContainer = view.findViewById<View>(R.id.fragment_converter_date_container)

        course = view.findViewById(R.id.fragment_converter_course)

        cryptoContainer = view.findViewById(R.id.fragment_converter_crypto_container)
        cryptoTextView = cryptoContainer?.findViewById(R.id.fragment_converter_crypto_type)
        cryptoValue = cryptoContainer?.findViewById(R.id.fragment_converter_crypto_value)
        cryptoTitle = cryptoContainer?.findViewById(R.id.fragment_converter_crypto_title)
        cryptoImg = cryptoContainer?.findViewById(R.id.crypto_img)

        val replaceBtn = view.findViewById<View>(R.id.fragment_converter_replace)

        currencyContainer = view.findViewById(R.id.fragment_converter_currency_container)
        currencyTextView = currencyContainer?.findViewById(R.id.fragment_converter_currency_type)
        currencyValue = currencyContainer?.findViewById(R.id.fragment_converter_currency_value)
        currencyTitle = currencyContainer?.findViewById(R.id.fragment_converter_currency_title)

        val toolbar: Toolbar = view.findViewById(R.id.converter_toolbar)
        toolbar.setNavigationOnClickListener { this.back(EditText(context)) }


        dateTextView?.run {
            // Underlines the date to mark it as tappable and starts it at today's date in sdf's
            // format.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            text = sdf.format(Date(System.currentTimeMillis()))
        }
        currencyTextView?.run {
            text = currency
        }


        // On a pick, the calendar and label are updated first, because time re-reads the label
        // when the historical price is requested for item.symbol and currency.
        dateContainer.clickListener2 { _ ->
            val datePicker = DatePickerDialog(requireActivity(), { _, year, month, dayOfMonth ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                dateTextView?.run {
                    text = sdf.format(calendar.time)
                }

                converterVm?.requestHistoricalPrice(item.symbol, currency, time)
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            datePicker.show()
        }

        cryptoValue?.run {
            // Puts the cursor after any existing text.
            setSelection(text?.length ?: 0)

            //Listener for calculate currency value from crypto
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                // The focus check limits recalculation to user edits: recalculateCurrency writes
                // into the currency field, whose watcher sees that it lacks focus and does not
                // write back, which breaks the loop.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (activity?.currentFocus == cryptoValue)
                        recalculateCurrency()
                }
            })
        }

        //Listener for calculate crypto value from currency
        currencyValue?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (activity?.currentFocus == currencyValue)
                    recalculateCrypto()
            }
        })


        // Swaps the two containers visually; only positions and from/to labels change, while the
        // editable values and watchers stay with their own fields.
        replaceBtn.clickListener2 { _ ->
            val cryptoContainer = cryptoContainer ?: return@clickListener2
            val currencyContainer = currencyContainer ?: return@clickListener2

            // Disabled until the rotation ends so a second tap cannot start a swap mid-animation.
            replaceBtn.isEnabled = false

            if (!isReplaced) {
                // Moves each container by the vertical gap between them; with crypto at y=100 and
                // currency at y=300, crypto shifts +200 and currency −200. The reverse branch
                // simply returns both translations to 0.
                cryptoContainer.animate().translationY(currencyContainer.y - cryptoContainer.y).setDuration(animateDuration).start()
                currencyContainer.animate().translationY(-(currencyContainer.y - cryptoContainer.y)).setDuration(animateDuration).start()

                currencyTitle?.setText(getString(R.string.from))
                cryptoTitle?.setText(getString(R.string.to))

                isReplaced = true
            } else {
                cryptoContainer.animate().translationY(0f).setDuration(animateDuration).start()
                currencyContainer.animate().translationY(0f).setDuration(animateDuration).start()

                currencyTitle?.setText(getString(R.string.to))
                cryptoTitle?.setText(getString(R.string.from))

                isReplaced = false
            }

            // Rotates the button 180° forward on swap and back on restore; the listener re-enables
            // it when the rotation finishes.
            replaceBtn.animate()
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            replaceBtn.isEnabled = true
                        }
                    })
                    .rotationBy(if (isReplaced) 180f else -180f)
                    .setDuration(animateDuration).start()
        }

        currencyContainer?.clickListener2 {
            openSelectCurrency()
        }
        cryptoContainer?.clickListener2 {
            openSelectCrypto()
        }

        converterVm?.progressLiveData?.observe(viewLifecycleOwner) {
            // Shows the progress view while the view model reports loading.
            progress?.visibility = if (it) View.VISIBLE else View.GONE
        }

        // Receives a pair of price and error message; a null or empty message means success,
        // otherwise the message replaces the header text and the values are left unchanged.
        converterVm?.itemLiveData?.observe(viewLifecycleOwner) {
            val price = it.first
            val errorMsg = it.second

            if (errorMsg.isNullOrEmpty()) {
                item.currentPrice = price
                refreshHeaderTitle()
                if (!isReplaced)
                    recalculateCurrency()
                else
                    recalculateCrypto()
            } else {
                course?.text = errorMsg
            }
        }

        cryptoTextView?.text = this.item.symbol
        // The initial amount of 1 coin gives the currency side the current rate once the price
        // arrives.
        cryptoValue?.setText("1")

        // Requires crypto_img in the layout; the !! throws if the view is absent.
        IconUtil.setCoinIcon(cryptoImg!!, item.chartId)

        // The current price is requested by chartId, whereas the date picker requests historical
        // prices by symbol.
        converterVm?.getCurrentPrice(item.chartId, currency)
    }


    private fun openSelectCrypto() {
        val dialog = SelectCryptoDialog.newInstance(currency)
        // Replaces the coin, resets its amount to 1 and recomputes with the currentPrice carried
        // by the chosen item; no new price request is made here.
        dialog.callBack = {
            item = it
            cryptoTextView?.text = item.symbol
            cryptoValue?.setText("1")
            IconUtil.setCoinIcon(cryptoImg!!, item.chartId)

            refreshHeaderTitle()

            if (!isReplaced)
                recalculateCurrency()
            else
                recalculateCrypto()
        }
        dialog.show(parentFragmentManager, "converter_type")
    }

    private fun openSelectCurrency() {
        val dialog = SelectCurrencyDialog()
        dialog.currentCurrency = currency
        // After the currency changes, a fresh price is requested; the itemLiveData observer then
        // refreshes the header and values.
        dialog.callBack = {
            currency = it.first
            currencyTextView?.run {
                text = currency
            }
            converterVm?.getCurrentPrice(item.chartId, currency)
        }
        dialog.show(parentFragmentManager, null)
    }

    /**
     * Computes crypto = currency amount ÷ price, rounded to 8 decimals HALF_UP; for example 100 at
     * a price of 25000 gives 0.004. An empty field (ignoring commas) or a zero price writes "0",
     * and an unparsable amount returns without changes.
     */
    private fun recalculateCrypto() {
        val currencyValueEditText = this.currencyValue ?: return
        val cryptoValueEditText = this.cryptoValue ?: return

        val cryptoTag: String
        if (currencyValueEditText.text.toString().replace(",", "").isNotEmpty() && item.currentPrice != 0.0) {
            val currencyValue = currencyValueEditText.text.toString().parseToBigDecimal() ?: return
            // The price goes through its String form so BigDecimal gets the short decimal text
            // rather than the double's exact binary expansion.
            val cryptoCalc = currencyValue.divide(BigDecimal(item.currentPrice.toString()), 8, RoundingMode.HALF_UP).toFloat()
            cryptoTag = MyFormatter.formatPrice(cryptoCalc)
        } else {
            cryptoTag = "0"
        }
        cryptoValueEditText.setText(cryptoTag)
        // Keeps the cursor at the end after the text is replaced.
        cryptoValueEditText.setSelection(cryptoValueEditText.text.length)
    }

    /**
     * Computes currency = crypto amount × price, such as 2 × 25000.5 = 50001. Multiplication needs
     * no zero-price guard. An empty field gives "0", and an unparsable amount returns without
     * changes.
     */
    private fun recalculateCurrency() {
        val cryptoValueEditText = this.cryptoValue ?: return
        val currencyValueEditText = this.currencyValue ?: return

        val currencyTag: String
        if (cryptoValueEditText.text.toString().replace(",", "").isNotEmpty()) {

            val cryptoValue = cryptoValueEditText.text.toString().parseToBigDecimal() ?: return
            val currencyCalc = cryptoValue.multiply(BigDecimal(item.currentPrice.toString()))
            currencyTag = MyFormatter.formatPrice(currencyCalc.toFloat())

        } else {
            currencyTag = "0"
        }
        currencyValueEditText.setText(currencyTag)
        currencyValueEditText.setSelection(currencyValueEditText.text.length)
    }

    private fun refreshHeaderTitle() {
        course?.run {
            // Produces text such as "1 BTC = " followed by the price formatted by the price
            // extension for the current currency.
            text = String.format(HEADER_FORMAT, item.symbol, item.currentPrice.toFloat().price(currency))
        }
    }

    companion object {
        /**
         * Shared by the container moves and the button rotation, so the button re-enables when the
         * swap finishes.
         */
        const val animateDuration = 350L
        const val HEADER_FORMAT = "1 %s = %s"
        /**
         * The locale is captured once when the class loads; the same dd.MM.yyyy pattern is used
         * both to display the date and to parse it back in time.
         */
        @SuppressLint("ConstantLocale")
        private val sdf = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
    }
}
