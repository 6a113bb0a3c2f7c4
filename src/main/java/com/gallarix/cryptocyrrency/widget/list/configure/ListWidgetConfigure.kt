/*
 * Runs the configuration screen for a list-style home screen widget, creating a new one or editing
 * a stored one. In it the user picks coins, a quote currency, an optional second currency, a
 * percent period, a color, a text color and a transparency, and sees a live preview in a
 * RecyclerView. onCreate checks the widget id, marks the result as cancelled, wires the adapter
 * and drag callbacks, observes the view model's two LiveData streams, and then asks for any stored
 * settings. Each dialog callback writes its choice to both an activity field and the adapter
 * header, and currency or period changes fetch prices again. saveWidget turns the item list into
 * ordered database rows, and once the view model reports success the widget is notified and the
 * activity finishes with RESULT_OK.
 */
package com.gallarix.cryptocyrrency.widget.list.configure

import android.app.AlertDialog
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.utils.Utils
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.data.PrefManager
import com.gallarix.cryptocyrrency.data.db.WidgetListObject
import com.gallarix.cryptocyrrency.ui.business.data.BaseTickerItem
import com.gallarix.cryptocyrrency.ui.business.data.WidgetConfigureTickerItem
import com.gallarix.cryptocyrrency.ui.business.data.WidgetSettingsHeader
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.cryptocurrency_dialog.SelectCryptoDialog
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.currency_dialog.SelectCurrencyDialog
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.currency_dialog.SelectSecondCurrencyDialog
import com.gallarix.cryptocyrrency.util.COLOR
import com.gallarix.cryptocyrrency.util.NetworkHelper
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.appComponent
import com.gallarix.cryptocyrrency.util.log.MyLog
import com.gallarix.cryptocyrrency.util.updateForThemeOld
import com.gallarix.cryptocyrrency.widget.list.settings.PercentSelect
import com.gallarix.cryptocyrrency.widget.list.settings.WidgetColorDialog
import com.gallarix.cryptocyrrency.widget.list.settings.WidgetSelectTextColorDialogFragment
import com.gallarix.cryptocyrrency.widget.list.settings.WidgetTransparencySelectDialogFragment
import java.util.Locale
import javax.inject.Inject

class ListWidgetConfigure : AppCompatActivity() {
    companion object {
        private const val TAG = "WidgetCfg"
    }

    /**
     * Read from the launching intent's extras, falling back to 0 when absent; 0 equals
     * AppWidgetManager.INVALID_APPWIDGET_ID, so onCreate finishes at once in that case.
     */
    private val widgetID: Int by lazy { intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) ?: 0 }

    private var widgetVm: ListWidgetConfigureViewModel? = null

    /**
     * Adapter position 0 is the settings header and coin rows follow it, so items[i] shows at
     * adapter position i + 1.
     */
    private var adapter = WidgetSettingsAdapter()

    /**
     * Set to true only in fillWidgetObjects, when stored items exist for this widget id.
     */
    private var isEdit = false

    private var currency = "USD"
    /**
     * A null value means no second currency is shown or saved.
     */
    private var currency2: String? = null

    private var percentage: OHLC = OHLC.DAY

    /**
     * Alpha on a 0–255 scale; the header stores it as a fraction, so 204 becomes 204 / 255 = 0.8.
     */
    private var defaultTransparency = 204

    /**
     * Saved to the database as its enum ordinal.
     */
    private var defaultColor = COLOR.DEFAULT

    private var defaultTextColor = 0

    @Inject
    lateinit var prefManager: PrefManager
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject
    lateinit var networkHelper: NetworkHelper

    private var recyclerView: RecyclerView? = null
    private var progressBar: View? = null
    private var touchHelper: ItemTouchHelper? = null
    /**
     * Carries EXTRA_APPWIDGET_ID back to the widget host with both the cancelled and the OK
     * result.
     */
    private var resultValue: Intent? = null

    /**
     * The Triple holds the header, the stored items and an error code, and an empty code means
     * success. If stored items exist, the screen switches to edit mode and copies every header
     * value into the activity fields, so later saves keep them. For a new widget only the header
     * row is shown.
     */
    private fun fillWidgetObjects(widgetSettingsData: Triple<WidgetSettingsHeader, List<WidgetConfigureTickerItem>, String>) {
        progressBar?.visibility = View.GONE
        if (widgetSettingsData.third.isEmpty()) {
            val header: WidgetSettingsHeader = widgetSettingsData.first
            if (widgetSettingsData.second.isNotEmpty()) {
                isEdit = true
                supportActionBar?.title = getString(R.string.edit_widget)
                currency = header.currency.uppercase(Locale.ROOT)
                currency2 = header.currency2?.uppercase(Locale.ROOT)
                percentage = header.percent
                // A stored alpha of 0 keeps the default 204. Otherwise, for example, alpha 0.5
                // gives (0.5 * 255).toInt() = 127.
                if (header.alpha != 0f)
                    defaultTransparency = (header.alpha * 255).toInt()
                defaultColor = header.color
                defaultTextColor = header.textColor
                adapter.header = header
                adapter.items = widgetSettingsData.second.toMutableList()
                adapter.notifyDataSetChanged()
            } else {
                adapter.header = header
                adapter.notifyDataSetChanged()
            }

        } else {
            handleError(widgetSettingsData.third)
        }
    }

    /**
     * The new item takes the current currency, period and second currency. Because of the header
     * offset it lands at adapter position items.size; with two coins already present it becomes
     * position 3. Only the new coin's chart id is fetched.
     */
    private fun openCryptoDialog() {
        val dialog = SelectCryptoDialog.newInstance(currency, currency2)
        dialog.callBack = { crypto ->
            MyLog.info(TAG, "OnCryptoSelected: ${crypto.symbol}")
            val item = WidgetConfigureTickerItem(crypto, currency, percentage, currency2)
            adapter.items.add(item)
            adapter.notifyItemInserted(adapter.items.size)
            adapter.notifyItemChanged(0)
            (recyclerView?.layoutManager as? LinearLayoutManager)
                ?.scrollToPositionWithOffset(adapter.itemCount - 1, 0)
            requestData(crypto.chartId)
        }
        dialog.show(supportFragmentManager, "crypto_currency_dialog")
    }

    /**
     * Excludes the main currency from the choices. An empty selection is stored as null, which
     * removes the second currency. All coins are then fetched again.
     */
    private fun openCurrency2Dialog() {
        val dialog = SelectSecondCurrencyDialog()
        dialog.currency2 = currency2
        dialog.excludeCurrency = currency
        dialog.callBack = {
            currency2 = if (it.first.isEmpty()) null else it.first
            MyLog.info(TAG, "OnCurrency2Selected: $currency2")
            adapter.header.currency2 = currency2
            adapter.notifyItemChanged(0)
            requestData()
        }
        dialog.show(supportFragmentManager, null)
    }

    /**
     * Changing the main currency updates the header and fetches every configured coin again in the
     * new currency.
     */
    private fun openCurrencyDialog() {
        val dialog = SelectCurrencyDialog()
        dialog.currentCurrency = currency
        dialog.callBack = {
            MyLog.info(TAG, "OnCurrencySelected: ${it.first}")
            currency = it.first
            adapter.header.currency = currency
            adapter.notifyItemChanged(0)
            requestData()
        }
        dialog.show(supportFragmentManager, null)
    }

    /**
     * A new period is pushed into every item's sparkLine before all rows are redrawn and prices
     * are fetched again.
     */
    private fun openPercentageDialog() {
        val select = PercentSelect()
        select.setCurrentPercent(percentage)
        select.callBack = {
            percentage = it
            adapter.header.percent = it
            for (item in adapter.items) {
                item.sparkLine = it
            }
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
            requestData()
        }
        select.show(supportFragmentManager, "percent")
    }

    /**
     * Color, text color and transparency only change how rows look, so they redraw every row
     * without a network request.
     */
    private fun openSelectColorDialog() {
        val dialog = WidgetColorDialog()
        dialog.setCurrentColor(defaultColor)
        dialog.callBack = {
            defaultColor = it
            adapter.header.color = defaultColor
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
        dialog.show(supportFragmentManager, "color")
    }

    private fun openSelectTextColorDialog() {
        val fragment = WidgetSelectTextColorDialogFragment()
        fragment.currentTextColor = defaultTextColor
        fragment.listener = { _, color ->
            defaultTextColor = color
            adapter.header.textColor = defaultTextColor
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
        fragment.show(supportFragmentManager, "text_color")
    }

    private fun openSelectTransparencyDialog() {
        val fragment = WidgetTransparencySelectDialogFragment()
        fragment.transparency = defaultTransparency
        // Converts the 0–255 value to the header's fraction, for example 102 becomes 0.4.
        fragment.listener = {
            defaultTransparency = it
            adapter.header.alpha = defaultTransparency / 255f
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
        fragment.show(supportFragmentManager, "transparency")
    }

    /**
     * With the default 0, every distinct chart id is requested, so items with chart ids 5, 5 and 9
     * send [5, 9]. A non-zero id requests only that coin. With no ids nothing is sent and the
     * spinner stays hidden.
     */
    private fun requestData(aloneId: Int = 0) {
        val ids = if (aloneId == 0)
            adapter.items.map { it.chartId }.toSet().toList()
        else
            listOf(aloneId)

        if (ids.isNotEmpty()) {
            progressBar?.visibility = View.VISIBLE
            widgetVm?.refreshData(ids, currency, currency2, percentage)
        }
    }

    /**
     * Saving with no coins shows a message and keeps the activity open.
     */
    private fun saveWidget() {
        if (adapter.items.isEmpty()) {
            showError(getString(R.string.widget_no_crypto_added_msg))
            return
        }
        progressBar?.visibility = View.VISIBLE
        val dbItems = ArrayList<WidgetListObject>()
        // Each row's position follows the current list order, so drag reordering is what gets
        // stored.
        var position = 0
        for (item in adapter.items) {
            val dbItem = WidgetListObject()
            dbItem.coinId = item.id
            dbItem.chartId = item.chartId
            dbItem.widgetId = widgetID
            dbItem.position = position
            dbItem.percentage = percentage.oldValue
            dbItem.id = dbItem.generateId()
            // The main currency is stored uppercase and the second currency lowercase.
            dbItem.currency = currency.uppercase(Locale.ROOT)
            dbItem.secondCurrency = currency2?.lowercase(Locale.ROOT)
            dbItem.transparency = defaultTransparency
            dbItem.color = defaultColor.ordinal
            dbItem.textColor = defaultTextColor
            dbItems.add(dbItem)
            position += 1
        }
        // The callback hides the spinner first. On failure the activity stays open so the user can
        // retry.
        widgetVm?.saveWidget(dbItems, widgetID) { result ->
            progressBar?.visibility = View.GONE
            if (result) {
                // Refresh the widget's list after a short delay
                var appWidgetManager: AppWidgetManager? = AppWidgetManager.getInstance(this)
                // Posted to the main looper, so the list refresh runs 200 ms after the save even
                // though finish() is called right away.
                Handler(Looper.getMainLooper()).postDelayed({
                    widgetManagerNotifyDataChanged(appWidgetManager)
                    appWidgetManager = null
                }, 200)
                setResult(RESULT_OK, resultValue)
                finish()
            } else {
                showError(getString(R.string.something_wrong))
            }
        }
    }

    /**
     * Makes the host reload the collection behind R.id.list_view for this widget only.
     */
    private fun widgetManagerNotifyDataChanged(appWidgetManager: AppWidgetManager?) {
        appWidgetManager?.notifyAppWidgetViewDataChanged(widgetID, R.id.list_view)
    }

    private fun showError(errorMsg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(errorMsg)
        builder.setPositiveButton(R.string.ok, null)
        val dialog = builder.create()
        dialog?.show()
    }

    /**
     * Maps the view model's error codes to messages, and any unknown code gets the generic
     * message.
     */
    fun handleError(error: String) {
        when (error) {
            "no_internet" -> showError(getString(R.string.error_no_internet_connection_msg))
            "NOT_EXIST" -> showError(getString(R.string.coin_no_exist_msg))
            "BAD_FILE" -> showError(getString(R.string.invalid_file_msg))
            else -> showError(getString(R.string.something_wrong))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyLog.info(TAG, "onCreate")
        // Injection must come first, because updateForThemeOld reads prefManager.
        appComponent.injectWidgetConfigureActivity(this)
        updateForThemeOld(prefManager)
        if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        // Initialises the chart library's utilities with this context before any preview chart is
        // drawn.
        Utils.init(this)
        resultValue = Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID)
        }
        // Setting the cancelled result before any UI means that backing out leaves the host
        // without a configured widget.
        setResult(RESULT_CANCELED, resultValue)
        setContentView(R.layout.activity_create_list_widget_new)

        val toolbar = findViewById<Toolbar>(R.id.widget_create_edit_toolbar)
        val button = findViewById<View>(R.id.widget_create_save)
        recyclerView = findViewById(R.id.widget_create_recycler)
        val addCoinButton = findViewById<View>(R.id.widget_create_add_coin_bottom)
        progressBar = findViewById(R.id.widget_create_progress_layout)

        setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.title = getString(R.string.create_new_widget)

        widgetVm = ViewModelProvider(this, viewModelFactory).get(ListWidgetConfigureViewModel::class.java)

        recyclerView?.addItemDecoration(
            ListWidgetItemDecoration(
                ContextCompat.getDrawable(this, R.drawable.widget_settings_divider)!!
            )
        )

        adapter.callBack = (object : WidgetSettingsAdapter.WidgetAdapterCallBack {
            override fun onAddCoinClicked() {
                openCryptoDialog()
            }

            override fun onCurrencyClicked() {
                openCurrencyDialog()
            }

            override fun onSecondCurrencyClicked() {
                openCurrency2Dialog()
            }

            override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
                touchHelper?.startDrag(viewHolder)
            }

            // The adapter reports its own position, which includes the header, so the list index
            // is position - 1. The header is redrawn after each removal.
            override fun onItemRemove(
                position: Int,
                widgetSettingsItem: BaseTickerItem
            ) {
                adapter.items.removeAt(position - 1)
                adapter.notifyItemRemoved(position)
                adapter.notifyItemChanged(0)
            }

            override fun onColorClicked() {
                openSelectColorDialog()
            }

            override fun onTransparencyClicked() {
                openSelectTransparencyDialog()
            }

            override fun onPercentClicked() {
                openPercentageDialog()
            }

            override fun onTextColorClicked() {
                openSelectTextColorDialog()
            }
        })
        recyclerView?.adapter = adapter
        // The touch helper is stored so onStartDrag can begin drags started from the adapter's
        // handles.
        val callback: ItemTouchHelper.Callback = SimpleItemTouchHelperCallback(adapter)
        touchHelper = ItemTouchHelper(callback)
        touchHelper?.attachToRecyclerView(recyclerView)

        button.clickListener2 {
            saveWidget()
        }
        addCoinButton.clickListener2 {
            openCryptoDialog()
        }
        // A local non-null copy for the observers; the early return skips the observers and the
        // initial load if the view model is missing.
        val widgetVm = this.widgetVm ?: return
        widgetVm.widgetSettingsData.observe(
            this,
            { this@ListWidgetConfigure.fillWidgetObjects(it) }
        )
        // The spinner is hidden on both success and error. An error shows a dialog and leaves the
        // items unchanged.
        widgetVm.tickerItemLiveData.observe(this, {
            val (widgets, error) = it
            progressBar?.visibility = View.GONE
            if (error.isNotEmpty()) {
                handleError(error)
                return@observe
            }
            if (adapter.items.isNotEmpty()) {
                // Copy fresh prices and chart data onto the matching configured items
                for (item in adapter.items) {
                    // Tickers are matched to items by coin id. Items with no matching ticker keep
                    // their previous prices and chart.
                    val ticker = widgets.firstOrNull { w -> w.id == item.id } ?: continue
                    item.currentPrice = ticker.currentPrice
                    // The second price is copied only while a second currency is chosen. Otherwise
                    // the item's second currency is cleared so the row shows a single price.
                    if (currency2 != null) {
                        item.secondCurrency = currency2

                        item.secondPrice = ticker.secondPrice
                    } else {
                        item.secondCurrency = null
                    }

                    item.percentChange1h = ticker.percentChange1h
                    item.percentChange1d = ticker.percentChange1d
                    item.percentChange1w = ticker.percentChange1w
                    item.percentChange1m = ticker.percentChange1m
                    item.lineData = ticker.lineData
                }
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }
        })
        // The spinner stays up until widgetSettingsData delivers the stored header and items for
        // this widget id.
        progressBar?.visibility = View.VISIBLE
        widgetVm.requestWidgetData(widgetID)
    }

    override fun onDestroy() {
        // Both observers are detached before the activity is destroyed.
        widgetVm?.tickerItemLiveData?.removeObservers(this)
        widgetVm?.widgetSettingsData?.removeObservers(this)
        super.onDestroy()
    }
}
