/*
 * Exercises the portfolio screen of MainActivity end to end: a ViewPager2 of portfolio pages, the
 * transaction editor, the settings sheet with its currency, sorting and CSV export, checking shown
 * texts against prices read from the coin data file. launch sets the shared activity field and
 * waits for a page, and every helper such as page, list or rows reads through that field, so
 * launch must come first. Page contents load asynchronously, so after each save the tests call
 * waitForPage with the expected row count before reading rows. Tests that relaunch get a new
 * activity, while the saved portfolios are expected to be read back.
 */
package com.gallarix.cryptocyrrency.ui.portfolio

import android.app.DatePickerDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.TestApp
import com.gallarix.cryptocyrrency.api.entities.cryptocompare.HistoricalData
import com.gallarix.cryptocyrrency.data.db.DBSource
import com.gallarix.cryptocyrrency.data.db.PortfolioItem
import com.gallarix.cryptocyrrency.ui.detail.DetailFragment
import com.gallarix.cryptocyrrency.ui.dialogs.DatePickerFragment
import com.gallarix.cryptocyrrency.ui.portfolio.create_edit.PortfolioEditFragment
import com.gallarix.cryptocyrrency.ui.portfolio.create_edit.exchanges_dialog.ExchangeSelectDialog
import com.gallarix.cryptocyrrency.ui.portfolio.page.ChoosingShareWay
import com.gallarix.cryptocyrrency.ui.portfolio.page.PortfolioPageFragment
import com.gallarix.cryptocyrrency.ui.portfolio.settings.PortfolioSettingsDialogFragment
import com.gallarix.cryptocyrrency.ui.portfolio.settings.PortfolioSortingDialog
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.currency_dialog.SelectCurrencyDialog
import com.gallarix.cryptocyrrency.util.EntriesUtils
import com.gallarix.cryptocyrrency.util.percent
import com.gallarix.cryptocyrrency.util.toPrice
import com.opencsv.CSVReader
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.InputStreamReader
import java.math.BigDecimal
import java.math.RoundingMode

/** The portfolio (drawer nav_portfolio): pager, pages, editor, settings sheet and CSV export, on the stand-in's data. */
@RunWith(RobolectricTestRunner::class)
class PortfolioTest {

    /**
     * Replaced on each launch; after a second launch within a test, every helper reads the new
     * activity.
     */
    private lateinit var activity: MainActivity

    /** FileProvider keeps the roots it read per process; Robolectric gives each test a new data dir, so start as a new process does. */
    @Before fun freshFileProviderRoots() = ReflectionHelpers.setStaticField(FileProvider::class.java, "sCache", HashMap<String, Any>())

    /**
     * The coindata.file system property can point at another data file; otherwise the default path
     * is read, once per test instance.
     */
    private val data by lazy { JSONObject(File(System.getProperty("coindata.file", "stubs/coindata/coins.json")).readText()) }

    /** USD price of [symbol] in the stand-in's data file. */
    private fun price(symbol: String): BigDecimal {
        val coins = data.getJSONArray("coins")
        // first throws when no coin has the symbol. Going through the double's string form gives
        // the short decimal, 0.1 rather than the exact binary value 0.1000000000000000055...
        return (0 until coins.length()).map { coins.getJSONObject(it) }.first { it.getString("symbol") == symbol }
            .getDouble("price").toString().toBigDecimal()
    }

    /**
     * Formats an amount the way the page shows a USD total, two decimals and no sign, so the tests
     * can search for that exact text.
     */
    private fun usd(v: BigDecimal) = v.toPrice(fraction = 2, withSign = false, symbol = "$", withText = true, currency2 = "USD")

    private fun launch() {
        TestApp.server
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.onNavigationItemSelected(RoboMenuItem(R.id.nav_portfolio))
        // Done when the pager has at least one page and the current page fragment has a view.
        TestApp.waitUntil { (pager()?.adapter?.itemCount ?: 0) > 0 && page()?.view != null }
    }

    private fun fm() = activity.supportFragmentManager
    private fun portfolio() = fm().findFragmentByTag("portfolio") as? PortfolioFragment
    private fun pager(): ViewPager2? = activity.findViewById(R.id.portfolio_viewpager)
    /**
     * FragmentStateAdapter tags each page fragment "f" plus its item id, and this lookup uses
     * currentItem as that id. The result is null until the portfolio fragment is resumed and the
     * pager is in the layout.
     */
    private fun page(): PortfolioPageFragment? = portfolio()?.takeIf { it.isResumed && pager() != null }
        ?.childFragmentManager?.findFragmentByTag("f" + pager()!!.currentItem) as? PortfolioPageFragment
    private fun pageView() = page()!!.requireView()
    private fun editor() = fm().findFragmentByTag("create_portfolio") as? PortfolioEditFragment
    private fun <T : View> View.find(id: Int): T = findViewById(id)
    /**
     * Returns the first fragment of that type in this manager, or null, so a dismissed dialog
     * reads as null.
     */
    private inline fun <reified T : DialogFragment> FragmentManager.dialog(): T? = fragments.filterIsInstance<T>().firstOrNull()

    /** The page's list; row 0 is the header. */
    private fun list(): RecyclerView = pageView().find(R.id.recycler_portfolio)

    /** [list] with all its rows laid out. */
    private fun laidOut(list: RecyclerView) = list.apply {
        // An exact 1000 x 20000 pixel size makes the RecyclerView lay out every row, not only the
        // few that fit the default screen, so rows and clickRow see them all.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 20000)
    }

    /** Texts of each row the page shows. */
    private fun rows(): List<List<String>> = laidOut(list()).let { l -> (0 until l.childCount).map { TestApp.shownTexts(l.getChildAt(it)) } }

    /** Waits until the page is back and shows [items] loaded rows. */
    private fun waitForPage(items: Int) = TestApp.waitUntil {
        // Requiring the count and a stopped refresh together keeps a half-finished reload from
        // being read; == true turns a missing page into false.
        page()?.let { it.isResumed && it.adapter.items.size == items && !it.requireView().find<SwipeRefreshLayout>(R.id.swipe).isRefreshing } == true
    }

    /** Clicks the row of [list] that shows [text], all rows laid out. */
    private fun clickRow(list: RecyclerView, text: String) {
        val rows = laidOut(list).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
        (rows.firstOrNull { text in TestApp.shownTexts(it) } ?: throw AssertionError("$text not in " + rows.map { TestApp.shownTexts(it) })).performClick()
    }

    private fun openEditor(click: () -> Unit): View {
        click()
        TestApp.waitUntil { editor()?.isResumed == true }
        return editor()!!.requireView()
    }

    /** Picks [symbol] in the editor's SelectCryptoDialog (the stand-in's get_list). */
    private fun pickCoin(editor: View, symbol: String) {
        editor.find<View>(R.id.portfolio_crypto_click_layout).performClick()
        // Set inside the wait once the dialog's list exists, then used after it.
        lateinit var list: RecyclerView
        TestApp.waitUntil {
            (fm().findFragmentByTag("crypto_currency_dialog") as? DialogFragment)?.dialog
                ?.findViewById<RecyclerView>(R.id.dialog_list_view)?.also { list = it }?.adapter?.itemCount ?: 0 > 0
        }
        clickRow(list, symbol)
        // The editor shows the chosen symbol only once the dialog's choice has gone through.
        TestApp.waitUntil { editor.find<TextView>(R.id.cryptoTv).text.toString() == symbol }
    }

    private fun save(editor: View) {
        editor.find<View>(R.id.save_portfolio).performClick()
        // The editor fragment is gone once saving is done; the page waits that follow rely on
        // this.
        TestApp.waitUntil { editor() == null }
    }

    /** Picks [name] from the exchange list (R.array.exchanges), or types it. */
    private fun setExchange(editor: View, name: String, typed: Boolean) {
        editor.find<View>(R.id.exchange_click_layout).performClick()
        TestApp.waitUntil { fm().dialog<ExchangeSelectDialog>()?.view != null }
        val d = fm().dialog<ExchangeSelectDialog>()!!.requireView()
        // A list choice closes the dialog; the manual path shows the editor's own input field,
        // which is filled once it appears.
        if (!typed) clickRow(d.find(R.id.dialog_list_view), name) else {
            d.find<View>(R.id.enter_manually).performClick()
            TestApp.waitUntil { editor.find<View>(R.id.exchangeManuallyTil).isShown }
            editor.find<EditText>(R.id.exchangeManuallyInput).setText(name)
        }
        TestApp.waitUntil { fm().dialog<ExchangeSelectDialog>() == null }
    }

    /** Adds [qty] [symbol] at the prefilled unit price (the current price), or at a typed [total]. */
    private fun add(symbol: String, qty: String, total: String? = null, more: (View) -> Unit = {}, open: () -> Unit) {
        val e = openEditor(open)
        pickCoin(e, symbol)
        // Order matters: picking the coin prefills the unit price, the quantity then recomputes
        // the total, and a typed total comes last so it is not overwritten.
        e.find<EditText>(R.id.amount_input).setText(qty)
        total?.let { e.find<EditText>(R.id.totalCostInput).setText(it) }
        more(e)
        save(e)
    }

    /**
     * The empty page's create button starts a page's first portfolio; later lots use the floating
     * add button.
     */
    private fun createFirst(symbol: String, qty: String, more: (View) -> Unit = {}) =
        add(symbol, qty, more = more) { pageView().find<View>(R.id.create_portfolio).performClick() }
    private fun addMore(symbol: String, qty: String, total: String? = null) = add(symbol, qty, total) { pageView().find<View>(R.id.fab_add_portfolio).performClick() }

    private fun openSettings(): View {
        // The settings open from the header, child 0 of the list.
        list().getChildAt(0).find<View>(R.id.portfolio_header_more_options).performClick()
        TestApp.waitUntil { portfolio()!!.childFragmentManager.dialog<PortfolioSettingsDialogFragment>()?.isResumed == true }
        return portfolio()!!.childFragmentManager.dialog<PortfolioSettingsDialogFragment>()!!.requireView()
    }

    @Test
    fun transactionsAddEditAndDeleteThroughTheEditor() {
        launch()
        // Before anything is saved there is a single page, showing the empty screen.
        assertEquals(1, pager()!!.adapter!!.itemCount)
        assertEquals(View.VISIBLE, pageView().find<View>(R.id.portfolio_empty_screen).visibility)
        val btc = price("BTC")

        createFirst("BTC", "1.5") { setExchange(it, "Kraken", typed = false) }
        waitForPage(1)
        // the one-time hint comes with the first holding
        fm().dialog<PortfolioHintDialog>()!!.dismiss()
        // the second lot: quantity and a typed total give the unit price 30000 / 0.5
        addMore("BTC", "0.5", "30000")
        waitForPage(2)
        assertNull(fm().dialog<PortfolioHintDialog>())
        var rows = rows()
        // For example, at a BTC price of 50000, paid = 75000 + 30000 = 105000 and worth = 100000.
        val paid = btc * "1.5".toBigDecimal() + "30000".toBigDecimal()
        val worth = btc * "2".toBigDecimal()
        assertTrue(rows[0].toString(), usd(worth) in rows[0])
        // Profit in percent, divided to 18 decimals: with the numbers above, (100000 / 105000 - 1)
        // × 100 ≈ -4.76.
        val pnl = worth.divide(paid, 18, RoundingMode.HALF_DOWN).subtract(BigDecimal.ONE).multiply(BigDecimal(100))
        assertTrue(rows[0].toString(), "%s (%s)".format(pnl.percent(), (worth - paid).toPrice(2, true, "$", false)) in rows[0])
        // Rows after the header keep the order the lots were added, and each shows its quantity as
        // the text ending in " BTC".
        assertEquals(listOf("1.5 BTC", "0.5 BTC"), rows.drop(1).map { r -> r.first { it.endsWith(" BTC") } })
        assertTrue("Kraken" in rows[1])

        // a row opens its transaction in the editor; the unit price shown is total / quantity
        var e = openEditor { list().getChildAt(2).performClick() }
        TestApp.waitUntil { e.find<EditText>(R.id.amount_input).text.toString() == "0.5" }
        assertEquals("60000", e.find<EditText>(R.id.perUnitInput).text.toString())
        e.find<EditText>(R.id.amount_input).setText("3")
        // Changing the quantity recomputes the total from the unit price: 60000 × 3 = 180000.
        assertEquals("180000", e.find<EditText>(R.id.totalCostInput).text.toString())
        save(e)
        waitForPage(2)
        rows = rows()
        // The holding is now 1.5 + 3 = 4.5 BTC at the current price.
        assertTrue(rows[0].toString(), usd(btc * "4.5".toBigDecimal()) in rows[0])
        assertTrue("3 BTC" in rows[2])

        // delete after the confirmation
        e = openEditor { list().getChildAt(1).performClick() }
        TestApp.waitUntil { e.find<EditText>(R.id.amount_input).text.toString() == "1.5" }
        assertEquals("Kraken", e.find<TextView>(R.id.exchangeTv).text.toString())
        e.find<View>(R.id.delete_portfolio).performClick()
        // Deleting takes the confirmation's positive button; only then does the editor close.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.waitUntil { editor() == null }
        waitForPage(1)
        rows = rows()
        assertTrue(rows[0].toString(), usd(btc * "3".toBigDecimal()) in rows[0])
        assertTrue("3 BTC" in rows[1])

        // the editor's menu opens the coin's detail
        e = openEditor { list().getChildAt(1).performClick() }
        e.find<Toolbar>(R.id.portfolio_edit_toolbar).menu.performIdentifierAction(R.id.action_detail_from_portfolio, 0)
        // The detail fragment's c_id argument must be 1, BTC's id in the data.
        TestApp.waitUntil { (fm().findFragmentByTag("Detail") as? DetailFragment)?.arguments?.getInt("c_id") == 1 }
    }

    @Test
    fun aSecondPortfolioIsANewPageAndSwipingCanBeTurnedOff() {
        launch()
        createFirst("BTC", "1")
        waitForPage(1)
        // the empty "next" page follows the first portfolio
        assertEquals(2, pager()!!.adapter!!.itemCount)
        // Page 1 is the empty page, where createFirst starts the second portfolio.
        pager()!!.currentItem = 1
        TestApp.waitUntil { page()?.view != null }
        createFirst("ETH", "2")
        // The current item is set to 1 again after saving, so the checks read the ETH portfolio's
        // page.
        pager()!!.currentItem = 1
        waitForPage(1)
        assertEquals(3, pager()!!.adapter!!.itemCount)
        assertTrue("2 ETH" in rows()[1])

        val sheet = openSettings()
        assertTrue(pager()!!.isUserInputEnabled)
        // The switch changes the pager's user input at once, with no wait needed.
        sheet.find<SwitchCompat>(R.id.portfolio_settings_swipe_enabled).performClick()
        assertFalse(pager()!!.isUserInputEnabled)
        // the page's currency: ETH at the stand-in's EUR price
        sheet.find<View>(R.id.portfolio_settings_currency).performClick()
        TestApp.waitUntil { portfolio()!!.childFragmentManager.dialog<SelectCurrencyDialog>()?.view != null }
        clickRow(portfolio()!!.childFragmentManager.dialog<SelectCurrencyDialog>()!!.requireView().find(R.id.selection_dialog_recycler), "EUR")
        // The expected total is 2 ETH at the ETH price times the EUR rate, multiplied as doubles
        // before becoming a BigDecimal.
        val eur = (price("ETH").toDouble() * data.getJSONObject("rates").getDouble("EUR")).toString().toBigDecimal() * BigDecimal(2)
        // Waits for the header to show that total in EUR, since the page recomputes after the
        // currency change.
        TestApp.waitUntil { eur.toPrice(2, false, EntriesUtils.getCurrencySymbol("EUR"), true, "EUR") in rows()[0] }

        // a fresh start reads the pages from Realm: portfolios 0 and 1, then the empty one; swiping stays off
        launch()
        assertEquals(3, pager()!!.adapter!!.itemCount)
        assertFalse(pager()!!.isUserInputEnabled)
        waitForPage(1)
        assertTrue("1 BTC" in rows()[1])
    }

    @Test
    fun renameSortAndExportTheCsvOfTheRowsShown() {
        launch()
        createFirst("SOL", "10") {
            setExchange(it, "MyDex", typed = true)
            it.find<View>(R.id.date_layout).performClick()
            TestApp.waitUntil { fm().dialog<DatePickerFragment>()?.dialog?.isShowing == true }
            val picker = fm().dialog<DatePickerFragment>()!!.dialog as DatePickerDialog
            // DatePicker months count from 0, so 0 is January.
            picker.updateDate(2024, 0, 15)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The editor writes the date as day.month.year, with two-digit day and month.
            TestApp.waitUntil { it.find<TextView>(R.id.dateInput).text.toString() == "15.01.2024" }
        }
        waitForPage(1)
        addMore("BTC", "0.01")
        waitForPage(2)
        addMore("DOGE", "20000")
        waitForPage(3)

        // rename: an empty name is refused with the error, a new one shows in the header
        list().getChildAt(0).find<View>(R.id.edit_portfolio_name).performClick()
        val rename = ShadowDialog.getLatestDialog()
        rename.findViewById<EditText>(R.id.dialog_name).setText("")
        rename.findViewById<View>(R.id.save_portfolio_name).performClick()
        // An empty name keeps the dialog open and shows the error at full opacity.
        assertTrue(rename.isShowing)
        assertTrue(rename.findViewById<View>(R.id.error_text).isShown)
        assertEquals(1f, rename.findViewById<View>(R.id.error_text).alpha)
        rename.findViewById<EditText>(R.id.dialog_name).setText("Main")
        rename.findViewById<View>(R.id.save_portfolio_name).performClick()
        // Once "Main" is saved, the dialog closes and the header shows the name.
        TestApp.waitUntil { !rename.isShowing && "Main" in rows()[0] }

        // sorting by symbol, ascending
        val sheet = openSettings()
        sheet.find<View>(R.id.list_settings_sorting).performClick()
        TestApp.waitUntil { portfolio()!!.childFragmentManager.dialog<PortfolioSortingDialog>()?.view != null }
        clickRow(portfolio()!!.childFragmentManager.dialog<PortfolioSortingDialog>()!!.requireView().find(R.id.selection_dialog_recycler),
            String.format(activity.getString(R.string.by_ticker_symbol), "\u2191"))
        // The first text of each row is its symbol, so ascending order gives BTC, DOGE, SOL.
        TestApp.waitUntil { rows().drop(1).map { it[0] } == listOf("BTC", "DOGE", "SOL") }
        // the coin price can be hidden
        sheet.find<SwitchCompat>(R.id.portfolio_settings_show_coin_price).performClick()
        TestApp.waitUntil { laidOut(list()).getChildAt(1).find<View>(R.id.coin_price).visibility == View.GONE }

        // export: the CSV is written and offered through the FileProvider
        val shown = rows().drop(1).map { r -> r[0] to r.first { it.endsWith(" " + r[0]) }.substringBefore(' ') }
        val pm = shadowOf(activity.packageManager)
        val viewer = ComponentName("org.example.files", "org.example.files.Save")
        // Registers an activity that takes ACTION_SEND for any type, so the export has a target
        // for its file.
        pm.addActivityIfNotPresent(viewer)
        pm.addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("*/*") })
        sheet.find<View>(R.id.list_settings_export).performClick()
        TestApp.waitUntil { portfolio()!!.childFragmentManager.dialog<ChoosingShareWay>()?.view != null }
        clickRow(portfolio()!!.childFragmentManager.dialog<ChoosingShareWay>()!!.requireView().find(R.id.selection_dialog_recycler),
            activity.getString(R.string.save_to_files))
        val chooser = shadowOf(activity).nextStartedActivity
        // The started activity is a chooser; the send intent it wraps carries the file's content
        // URI.
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri: Uri = send.data!!
        assertEquals("com.gallarix.cryptocyrrency.fileprovider", uri.authority)
        // The file name is the renamed portfolio's name, "Main", followed by 0.
        assertTrue(uri.path!!.endsWith("/Main0.csv"))
        val csv = CSVReader(InputStreamReader(activity.contentResolver.openInputStream(uri)!!)).readAll()
        assertEquals(listOf("ticker", "qty", "paid", "price_current", "price_currency", "transaction_date", "exchange"), csv[0].toList())
        // Quantities are normalized with stripTrailingZeros, so "10.0" in the file equals "10" on
        // screen; comparing sets ignores the sort order.
        assertEquals(shown.toSet(), csv.drop(1).map { it[0] to it[1].toBigDecimal().stripTrailingZeros().toPlainString() }.toSet())
        // One CSV line per stored item of portfolio 0, besides the header line.
        assertEquals(DBSource().getItemsByPortfolioId(0).size, csv.size - 1)
        // Columns 5 and 6 hold the transaction date and the exchange entered at creation.
        assertEquals(listOf("15.01.2024", "MyDex"), csv.first { it[0] == "SOL" }.let { listOf(it[5], it[6]) })
    }

    @Test
    fun theEditorRefusesAMissingQuantity() {
        launch()
        val e = openEditor { pageView().find<View>(R.id.create_portfolio).performClick() }
        pickCoin(e, "ETH")
        // Picking the coin fills the unit price, so only the quantity is missing.
        assertTrue(e.find<EditText>(R.id.perUnitInput).text.isNotEmpty())
        e.find<View>(R.id.save_portfolio).performClick()
        TestApp.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(activity.getString(R.string.enter_quantity_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertNotNull(editor())
        // The refused save leaves the editor open and stores no portfolio.
        assertTrue(DBSource().getPortfolioCount().isEmpty())
    }

    @Test
    fun savingAnUnchangedTotalInAnotherCurrencyKeepsItsConversion() {
        launch()
        val e = openEditor { pageView().find<View>(R.id.create_portfolio).performClick() }
        // The transaction currency is set to EUR before the coin is picked.
        e.find<View>(R.id.portfolio_currency_click_layout).performClick()
        TestApp.waitUntil { fm().dialog<SelectCurrencyDialog>()?.view != null }
        clickRow(fm().dialog<SelectCurrencyDialog>()!!.requireView().find(R.id.selection_dialog_recycler), "EUR")
        pickCoin(e, "BTC")
        e.find<EditText>(R.id.amount_input).setText("1")
        e.find<EditText>(R.id.totalCostInput).setText("100")
        save(e)
        waitForPage(1)
        // the conversion to USD as kept at an earlier rate, read by a fresh start
        DBSource().cachePriceInPortfolioCurrency(listOf(HistoricalData(DBSource().getItemsByPortfolioId(0).single().id, "USD", 2f)))
        launch()
        waitForPage(1)
        // the editor shows the stored total 100.0 as "100"; saving it unchanged keeps the conversion
        val edit = openEditor { list().getChildAt(1).performClick() }
        // The stored total 100.0 is shown as "100".
        TestApp.waitUntil { edit.find<EditText>(R.id.totalCostInput).text.toString() == "100" }
        save(edit)
        waitForPage(1)
        // Saving the unchanged total must keep the stored conversion, 200, rather than recompute
        // it.
        assertEquals(200f, DBSource().getItemsByPortfolioId(0).single().totalCostInPortfolioCurrency)
    }

    @Test
    fun aPageHostedOutsideThePortfolioShowsItsItems() {
        // One item is written straight into the database before any activity exists.
        DBSource().importPortfolio(listOf(PortfolioItem().apply { id = 1; cid = 1; portfolioId = 0; quantity = 1.0; totalCost = 100.0; transactionCurrency = "USD" }))
        TestApp.server
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The page fragment sits directly in fragment_placeholder, outside the portfolio fragment
        // and its pager.
        fm().beginTransaction().replace(R.id.fragment_placeholder, PortfolioPageFragment.newInstance(0), "page").commitNow()
        TestApp.waitUntil { (fm().findFragmentByTag("page") as PortfolioPageFragment).adapter.items.size == 1 }
    }
}
