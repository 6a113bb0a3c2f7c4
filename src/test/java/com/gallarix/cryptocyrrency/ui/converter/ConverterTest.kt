/*
 * Drives the converter the way a user does. It opens the converter from the drawer through
 * Instruments, types into the amount fields, swaps the two sides, and picks a date, currency or
 * coin in the dialogs. It then reads the resulting TextViews. Expected values come from the
 * coins.json resource beside CoinDataServer and from the server's historical endpoint, so they
 * follow the loaded data. Every action that starts async work is followed by TestApp.waitUntil,
 * which idles the main looper until the screen shows the result. Results are compared with a
 * tolerance through near, except in the rounding test, which checks exact strings.
 */
package com.gallarix.cryptocyrrency.ui.converter

import android.app.DatePickerDialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import coindata.CoinDataServer
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.TestApp
import com.gallarix.cryptocyrrency.ui.home.heat_map.HeatMapFragment
import com.gallarix.cryptocyrrency.ui.leader_board.LeaderBoardFragment
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.cryptocurrency_dialog.SelectCryptoDialog
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.currency_dialog.SelectCurrencyDialog
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.FileInputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs

/** Instruments hub and the converter (J7, J22) with the currency and coin pickers, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ConverterTest {
    /**
     * Set by openConverter, which each test calls first.
     */
    private lateinit var activity: MainActivity

    /**
     * Lazy, so the JSON is parsed only once per test instance and only when needed. When the
     * resource is not on the classpath, the file is read from its source folder instead.
     */
    private val data: JsonObject by lazy {
        (CoinDataServer::class.java.getResourceAsStream("coins.json") ?: FileInputStream("stubs/coindata/coins.json"))
            .reader().use { JsonParser.parseReader(it).asJsonObject }
    }
    /**
     * USD price of the first coin with that symbol; throws NoSuchElementException when there is
     * none.
     */
    private fun usd(symbol: String) = data.getAsJsonArray("coins").map { it.asJsonObject }
        .first { it["symbol"].asString == symbol }["price"].asDouble
    /**
     * Units of that currency per USD: taken from the rates table when present, otherwise the
     * inverse of the coin's USD price; a coin at 2000 USD gives 0.0005.
     */
    private fun rate(code: String) = data.getAsJsonObject("rates")[code]?.asDouble ?: (1 / usd(code))

    private fun view(id: Int) = activity.findViewById<View>(id)
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * Keeps what follows "=", or the whole text when there is no "=", and drops everything except
     * digits and dots. "1 BTC = $67,250.00" gives 67250.0, and a text with no digits throws.
     */
    private fun number(s: String) = s.substringAfter("=").replace(Regex("[^0-9.]"), "").toDouble()
    /**
     * Allows 0.006 absolute error, enough for a two-decimal display, plus a millionth of the
     * expected value; for an expected 134500 the allowance is 0.1405.
     */
    private fun near(shown: String, expected: Double) = abs(number(shown) - expected) <= 0.006 + expected * 1e-6

    /** Launches the app, opens Instruments from the drawer and then the converter; waits for the live price. */
    private fun openConverter() {
        TestApp.server
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Calls the drawer's selection handler directly instead of opening the drawer.
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_tool_fusion))
        TestApp.waitUntil { view(R.id.instruments_converter) != null }
        view(R.id.instruments_converter).performClick()
        // A non-empty course text is taken as the sign that the live price has arrived and
        // conversions can be checked.
        TestApp.waitUntil { view(R.id.fragment_converter_course) != null && text(R.id.fragment_converter_course).isNotEmpty() }
    }

    /** Types into an amount field as a user does: the field has focus (Robolectric's activity keeps its own focus record). */
    private fun type(id: Int, s: String) {
        val field = activity.findViewById<EditText>(id)
        field.requestFocus()
        shadowOf(activity).setCurrentFocus(field)
        field.setText(s)
        // A condition that is already true still idles the main looper once, so the updates posted
        // by the text change run before the caller reads the other field.
        TestApp.waitUntil { true }
    }

    private fun pickCurrency(code: String) {
        view(R.id.fragment_converter_currency_container).performClick()
        // Waits for the dialog's view as well as the fragment, since the list inside it is needed
        // next.
        TestApp.waitUntil { activity.supportFragmentManager.fragments.any { it is SelectCurrencyDialog && it.view != null } }
        val dialog = activity.supportFragmentManager.fragments.first { it is SelectCurrencyDialog } as SelectCurrencyDialog
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.selection_dialog_recycler)
        // The position comes from the adapter's data, because off-screen rows have no view holder
        // until they are scrolled to.
        val position = dialog.adapter.items.indexOfFirst { it.name == code }
        list.scrollToPosition(position)
        // Binding happens when the looper runs, so the holder is awaited before it is clicked.
        TestApp.waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        TestApp.waitUntil { text(R.id.fragment_converter_currency_type) == code }
    }

    @Test
    fun instrumentsOpensTheConverterHeatMapAndLeaderBoard() {
        openConverter()
        // Expected course uses US grouping and two decimals; a price of 67250 gives "1 BTC =
        // $67,250.00".
        assertEquals("1 BTC = $%,.2f".format(Locale.US, usd("BTC")), text(R.id.fragment_converter_course))
        // Popping the converter returns to the Instruments hub, whose tiles and title are checked
        // next.
        activity.supportFragmentManager.popBackStackImmediate()
        TestApp.waitUntil { view(R.id.instruments_heatmap) != null }
        assertEquals(activity.getString(R.string.toolfusion), activity.supportActionBar!!.title)
        view(R.id.instruments_heatmap).performClick()
        // Each screen is found by the fragment tag the hub gives it, "heat_map" or "leaders".
        TestApp.waitUntil { activity.supportFragmentManager.findFragmentByTag("heat_map") is HeatMapFragment }
        activity.supportFragmentManager.popBackStackImmediate()
        TestApp.waitUntil { view(R.id.instruments_leaderboard) != null }
        view(R.id.instruments_leaderboard).performClick()
        TestApp.waitUntil { activity.supportFragmentManager.findFragmentByTag("leaders") is LeaderBoardFragment }
    }

    @Test
    fun twoCoinsGiveTwiceThePriceAndBack() {
        openConverter()
        val price = usd("BTC")
        type(R.id.fragment_converter_crypto_value, "2")
        // The shown text is the failure message, so a mismatch reports what the screen displayed.
        assertTrue(text(R.id.fragment_converter_currency_value), near(text(R.id.fragment_converter_currency_value), 2 * price))
        // Converts back from the two-decimal currency amount; the coin side must return to 2
        // within 1e-8.
        type(R.id.fragment_converter_currency_value, "%.2f".format(Locale.US, 2 * price))
        assertEquals(2.0, number(text(R.id.fragment_converter_crypto_value)), 1e-8)
    }

    @Test
    fun aPastDateUsesThatDaysPrice() {
        openConverter()
        // Ten days before now, in the default time zone.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -10) }
        view(R.id.fragment_converter_date_container).performClick()
        // Tapping the date row opens a DatePickerDialog, which is picked up as the latest dialog
        // shown.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH])
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        // The screen shows the date as dd.MM.yyyy in the default locale.
        val shown = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(day.time)
        TestApp.waitUntil { text(R.id.fragment_converter_date) == shown }
        // the stand-in's price of BTC at local midnight of the picked day, the time the screen asks for
        val ts = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(shown)!!.time / 1000
        // Parsing the shown date back gives local midnight, and its seconds are used as the ts
        // parameter.
        val past = JsonParser.parseString(URL("${TestApp.server.baseUrl()}/data/pricehistorical?fsym=BTC&tsyms=USD&ts=$ts").readText())
            .asJsonObject.getAsJsonObject("BTC")["USD"].asDouble
        // The past price must differ from today's by more than 1; otherwise the checks below could
        // pass without the date having any effect.
        assertNotEquals(usd("BTC"), past, 1.0)
        TestApp.waitUntil { near(text(R.id.fragment_converter_course), past) }
        // The currency field also matches that day's price, so the coin amount is 1 at this point.
        assertTrue(near(text(R.id.fragment_converter_currency_value), past))
    }

    @Test
    fun swappedSidesKeepTheCurrencyAmountAndThePickersReturnTheirChoice() {
        openConverter()
        view(R.id.fragment_converter_replace).performClick()
        // Advances the main looper clock by 400 ms so that work the swap posts with a delay runs
        // before the titles are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(listOf("To", "From"), listOf(text(R.id.fragment_converter_crypto_title), text(R.id.fragment_converter_currency_title)))
        type(R.id.fragment_converter_currency_value, "1000")
        // a new currency's price recomputes the coin side from the fixed currency amount
        pickCurrency("EUR")
        // Expected EUR price of one BTC: its USD price times EUR per USD.
        val eur = usd("BTC") * rate("EUR")
        TestApp.waitUntil { text(R.id.fragment_converter_course).startsWith("1 BTC = €") }
        assertEquals("1000", text(R.id.fragment_converter_currency_value))
        // The coin side is recomputed as 1000 divided by the EUR price, within 5e-6.
        assertEquals(1000 / eur, number(text(R.id.fragment_converter_crypto_value)), 5e-6)
        // swapped back, a coin picked by search recomputes the currency side from the coin amount
        view(R.id.fragment_converter_replace).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        view(R.id.fragment_converter_crypto_container).performClick()
        TestApp.waitUntil { activity.supportFragmentManager.fragments.any { it is SelectCryptoDialog } }
        // The coin picker's views live in its dialog window, not in the activity, so they are
        // looked up from the window's decor view.
        val window = (activity.supportFragmentManager.fragments.first { it is SelectCryptoDialog } as SelectCryptoDialog).dialog!!.window!!.decorView
        window.findViewById<SearchView>(R.id.dialog_search_view).setQuery("ethereum", false)
        val list = window.findViewById<RecyclerView>(R.id.dialog_list_view)
        // The search must narrow the list to exactly one row, and that row must be bound before it
        // is clicked.
        TestApp.waitUntil { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestApp.waitUntil { text(R.id.fragment_converter_crypto_type) == "ETH" }
        // After the pick the coin side reads 1, and the currency side is ETH's USD price times the
        // EUR rate.
        assertEquals(1.0, number(text(R.id.fragment_converter_crypto_value)), 1e-6)
        assertTrue(near(text(R.id.fragment_converter_currency_value), usd("ETH") * rate("EUR")))
    }

    @Test
    fun coinSearchGoesOnAfterARequestFails() {
        openConverter()
        view(R.id.fragment_converter_crypto_container).performClick()
        TestApp.waitUntil { activity.supportFragmentManager.fragments.any { it is SelectCryptoDialog } }
        val window = (activity.supportFragmentManager.fragments.first { it is SelectCryptoDialog } as SelectCryptoDialog).dialog!!.window!!.decorView
        val search = window.findViewById<SearchView>(R.id.dialog_search_view)
        val list = window.findViewById<RecyclerView>(R.id.dialog_list_view)
        val progress = window.findViewById<View>(R.id.pBar)
        // Waits for the first list load to finish so that the waits below can only be met after
        // the failed query.
        TestApp.waitUntil { progress.visibility == View.GONE && list.adapter!!.itemCount > 0 }
        // the stand-in is down for one query
        val port = URL(TestApp.server.baseUrl()).port
        // The port is kept so the server comes back on the address the app was pointed at.
        TestApp.server.stop()
        try {
            search.setQuery("bitcoin", false)
            // A failed request must end with the progress bar hidden and the list empty.
            TestApp.waitUntil { progress.visibility == View.GONE && list.adapter!!.itemCount == 0 }
        } finally {
            // Restarted in finally, so the server is running again even if the wait above times
            // out.
            TestApp.server.start(port)
        }
        search.setQuery("ethereum", false)
        // A later query still works and gives its single match.
        TestApp.waitUntil { progress.visibility == View.GONE && list.adapter!!.itemCount == 1 }
    }

    @Test
    fun amountsAreDividedAtEightDecimalsHalfUpAndShownToTheirSize() {
        openConverter()
        assertEquals(67250.0, usd("BTC"), 0.0) // the literals below are worked out at this price
        // Currency → coin at 67250: 1/67250 = 0.0000148698…, shown as 0.00001487. In these rows,
        // values below 1 keep four significant digits, whole coins show two decimals (1.00),
        // grouped input such as "1,000" is accepted, and an empty field gives 0.
        val rows = listOf("1" to "0.00001487", "100" to "0.001487", "1,000" to "0.01487", "67,250" to "1.00", "" to "0")
        for ((amount, coins) in rows) {
            type(R.id.fragment_converter_currency_value, amount)
            // The amount typed is also the failure message.
            assertEquals(amount, coins, text(R.id.fragment_converter_crypto_value))
        }
        // Coin → currency: 0.5 × 67250 = 33625, shown with grouping and two decimals; 0.00000001 ×
        // 67250 = 0.0006725; a lone comma gives 0.
        for ((amount, money) in listOf("0.5" to "33,625.00", "0.00000001" to "0.0006725", "," to "0")) {
            type(R.id.fragment_converter_crypto_value, amount)
            assertEquals(amount, money, text(R.id.fragment_converter_currency_value))
        }
    }
}
