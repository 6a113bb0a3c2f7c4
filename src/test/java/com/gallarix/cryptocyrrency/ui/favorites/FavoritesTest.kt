/*
 * Robolectric tests of the favourites screen against TestApp.server, with expected ids, symbols
 * and USD prices read from stubs/coindata/coins.json. Most tests seed favourites, holdings or
 * settings through FavoritesPreferences, DBSource and PrefManager before the activity launches.
 * Others star coins on the home list. They then wait for favorites_list to reach an exact item
 * count before reading rows. The last three tests exercise FavoriteTickerItem sorting, RemoteAsset
 * holding arithmetic and serialization directly.
 */
package com.gallarix.cryptocyrrency.ui.favorites

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.TestApp
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAsset
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.data.PrefManager
import com.gallarix.cryptocyrrency.data.db.DBSource
import com.gallarix.cryptocyrrency.data.shared_prefs.FavoriteSharedPrefConfigProvider
import com.gallarix.cryptocyrrency.data.shared_prefs.FavoritesPreferences
import com.gallarix.cryptocyrrency.ui.business.data.FavoriteTickerItem
import com.gallarix.cryptocyrrency.ui.favorites.settings.FavoriteSettingDialogFragment
import com.gallarix.cryptocyrrency.ui.favorites.settings.ListTypeDialog
import com.gallarix.cryptocyrrency.ui.favorites.settings.SortingDialog
import com.gallarix.cryptocyrrency.ui.home.HomeAdapter
import com.gallarix.cryptocyrrency.ui.home.heat_map.HeatMapFragment
import com.gallarix.cryptocyrrency.util.ListType
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.getTitle
import com.gallarix.cryptocyrrency.util.price
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileReader
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.math.BigDecimal
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The path is relative, so it resolves against the working directory of the test run. The file
     * is parsed once for each test instance.
     */
    private val coins = JsonParser.parseReader(FileReader("stubs/coindata/coins.json")).asJsonObject["coins"].asJsonArray.map { it.asJsonObject }
    /**
     * first throws if no coin carries the symbol.
     */
    private fun coin(symbol: String): JsonObject = coins.first { it["symbol"].asString == symbol }
    private fun cid(symbol: String) = coin(symbol)["cid"].asInt
    private fun usd(symbol: String) = coin(symbol)["price"].asDouble

    private fun launch(): MainActivity {
        TestApp.server
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun favorites(a: MainActivity, count: Int): RecyclerView {
        // Waits for the exact count, because favourites load asynchronously.
        TestApp.waitUntil { a.findViewById<RecyclerView>(R.id.favorites_list)?.adapter?.itemCount == count }
        return a.findViewById(R.id.favorites_list)
    }

    /** The row at [position], scrolled into view. */
    private fun row(list: RecyclerView, position: Int): View {
        // RecyclerView binds only the rows in view, so the test scrolls there and then waits for
        // the holder.
        list.scrollToPosition(position)
        TestApp.waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * The adapter's items give the order actually shown.
     */
    private fun symbols(list: RecyclerView) = (list.adapter as FavoritesAdapter).items.map { it.symbol }

    private fun star(list: RecyclerView, position: Int) =
        row(list, position).findViewById<View>(R.id.ticker_item_favorite).performClick()

    /** Clicks the row showing [name] in a selection dialog. */
    private fun pick(dialog: Fragment, name: String) {
        val rv = dialog.requireView().findViewById<RecyclerView>(R.id.selection_dialog_recycler)
        // Only attached children are searched, and first throws if no row has the given name.
        TestApp.waitUntil { rv.childCount > 0 }
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { text(it, R.id.selection_item_name) == name }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun favouritesStarredOnHomeShowWithPricesInStoredSortOrderAndOpenTheDetail() {
        // Stored before launch, this key makes favourites sort by USD price, ascending as expected
        // below.
        FavoriteSharedPrefConfigProvider().saveHomeSortingName("price_usd", app)
        val a = launch()
        val home = a.findViewById<RecyclerView>(R.id.home_list)
        TestApp.waitUntil { (home.adapter?.itemCount ?: 0) > 0 }
        val picked = listOf("BTC", "SOL", "DOGE")
        picked.forEach { s ->
            star(home, (home.adapter as HomeAdapter).items.indexOfFirst { it.symbol == s })
            // Starring is persisted asynchronously, so each coin is waited on before the next one
            // is starred.
            TestApp.waitUntil { FavoritesPreferences.isFavorite(a, cid(s)) }
        }
        // Navigates by calling the drawer's selection handler directly with the favourites menu
        // item.
        a.onNavigationItemSelected(a.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_fav))
        val list = favorites(a, picked.size)
        val expected = picked.sortedBy { usd(it) }
        expected.forEachIndexed { i, s ->
            val r = row(list, i)
            // The symbol text carries a leading "N. " prefix, which is cut off.
            assertEquals(s, text(r, R.id.ticker_item_rate_symbol).substringAfter(". "))
            assertEquals(usd(s).toFloat().price("USD"), text(r, R.id.ticker_item_price))
        }
        row(list, 0).performClick()
        TestApp.waitUntil { a.supportFragmentManager.findFragmentByTag("Detail")?.isResumed == true }
        // The Detail fragment receives the tapped coin's c_id as an argument.
        assertEquals(cid(expected[0]), a.supportFragmentManager.findFragmentByTag("Detail")!!.requireArguments().getInt("c_id"))
    }

    @Test
    fun starAsksBeforeRemovingAndTheEmptyStateShows() {
        // Seeds one favourite and sets the start page, so the activity opens on favourites.
        FavoritesPreferences.onFavoriteClicked(cid("ETH"), app)
        PrefManager(app).setStartPage("favorites_key")
        val a = launch()
        val list = favorites(a, 1)
        star(list, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Declining keeps the coin, both in the list and in the preferences.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, list.adapter!!.itemCount)
        assertTrue(FavoritesPreferences.isFavorite(a, cid("ETH")))

        star(list, 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The confirmation message names the coin.
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("ETH"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.waitUntil { FavoritesPreferences.getFavorites(a).isEmpty() }
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.favorites_empty_screen).visibility)
    }

    @Test
    fun aHeldCoinShowsItsHoldingFigures() {
        val day = 86_400_000L
        // two lots of one coin are shown as one holding
        listOf("1.5" to "60000", "0.5" to "15000").forEach { (q, cost) ->
            DBSource().saveAsset(RemoteAsset(-1, 0, cid("BTC"), BigDecimal(q), BigDecimal(cost), "USD", System.currentTimeMillis() - 30 * day, null))
        }
        // Two BTC lots, 1.5 for 60000 and 0.5 for 15000, merge into a quantity of 2 at a cost of
        // 75000. ETH is starred without any holding.
        listOf("BTC", "ETH").forEach { FavoritesPreferences.onFavoriteClicked(cid(it), app) }
        PrefManager(app).setStartPage("favorites_key")
        val a = launch()
        val list = favorites(a, 2)
        // Rows are looked up by symbol, since the position follows the sort order.
        val btc = row(list, symbols(list).indexOf("BTC"))
        val value = usd("BTC") * 2
        assertEquals(View.VISIBLE, btc.findViewById<View>(R.id.portfolio_group).visibility)
        assertEquals("2 BTC", text(btc, R.id.favorite_quantity))
        // The average buy price is 75000 / 2 = 37,500.
        assertEquals("$37,500", text(btc, R.id.favorite_avg_purchase_price_val))
        assertEquals(value.toFloat().price("USD"), text(btc, R.id.favorite_current_value))
        // The expected string hard-codes "+", so this holds only while the BTC price in coins.json
        // gives a value above 75000.
        assertEquals("+%.2f%% (+$%,.0f)".format((value / 75000 - 1) * 100, value - 75000), text(btc, R.id.favorite_pnl))
        // A coin without any lot hides the holding group.
        assertEquals(View.GONE, row(list, symbols(list).indexOf("ETH")).findViewById<View>(R.id.portfolio_group).visibility)
    }

    @Test
    fun settingsSheetResortsTheListAndGridOpensTheHeatMap() {
        val picked = listOf("BTC", "SOL", "DOGE")
        picked.forEach { FavoritesPreferences.onFavoriteClicked(cid(it), app) }
        PrefManager(app).setStartPage("favorites_key")
        val a = launch()
        val list = favorites(a, picked.size)
        assertEquals(picked, symbols(list))  // rank ascending when nothing is stored
        // Opens the settings sheet through its options menu item.
        shadowOf(a).clickMenuItem(R.id.action_favorite_setting)
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = a.supportFragmentManager.findFragmentByTag(FavoriteSettingDialogFragment.TAG) as FavoriteSettingDialogFragment

        sheet.requireView().findViewById<View>(R.id.list_settings_sorting).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Picking "by price ↓" sorts the list by descending USD price.
        pick(a.supportFragmentManager.fragments.filterIsInstance<SortingDialog>().single(), a.getString(R.string.by_price, "\u2193"))
        TestApp.waitUntil { symbols(list) == picked.sortedByDescending { usd(it) } }
        // The choice is saved under the same key the home list's sorting is read from.
        assertEquals("price_usd", FavoriteSharedPrefConfigProvider().getHomeSortingName(app, ""))

        sheet.requireView().findViewById<View>(R.id.list_settings_list_type).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val types = a.supportFragmentManager.fragments.filterIsInstance<ListTypeDialog>().single()
        // The list-type dialog offers exactly FULL and GRID, in that order.
        assertEquals(listOf(ListType.FULL, ListType.GRID).map { a.getString(it.getTitle()) },
            types.adapter.items.map { it.name })
        pick(types, a.getString(ListType.GRID.getTitle()))
        TestApp.waitUntil { (a.supportFragmentManager.findFragmentByTag("heat_map") as? HeatMapFragment)?.isResumed == true }
        // The heat map is opened with its isFav argument set.
        assertTrue(a.supportFragmentManager.findFragmentByTag("heat_map")!!.requireArguments().getBoolean("isFav"))
    }

    @Test
    fun clientSideSortingFollowsEveryKeyBothWays() {
        TestApp.server
        // Asks the server for every coin in coins.json with the sortable fields.
        val body = """{"c_ids":[${coins.joinToString { it["cid"].asString }}],"currency1":"USD","fields":["p_1h","p_24h","p_7d","m1","v1"]}"""
        val json = OkHttpClient().newCall(Request.Builder().url(TestApp.server.baseUrl() + "/currency/v3/get_by_cids")
            .post(body.toRequestBody("application/json".toMediaType())).build()).execute().body!!.string()
        val items = Gson().fromJson(json, Array<RestItemExtended>::class.java).toList()
        val keys = mapOf<String, (RestItemExtended) -> Double>(
            "rank" to { it.rank.toDouble() }, "price_usd" to { it.currentPrice },
            "market_cap_usd" to { it.mCap }, "volume_usd_24h" to { it.volume },
            "percent_change_1h" to { it.percentChange1h.toDouble() },
            "percent_change_24h" to { it.percentChange24h.toDouble() },
            "percent_change_7d" to { it.percentChange7d.toDouble() })
        keys.forEach { (key, field) ->
            listOf(false, true).forEach { desc ->
                val sorted = items.map { FavoriteTickerItem(it, "USD", OHLC.DAY, null, true, key, desc) }.sorted()
                val expected = items.sortedBy(field).let { if (desc) it.reversed() else it }
                // Sort keys are compared by value rather than by coin, so tied values may come out
                // in any order.
                assertEquals("$key desc=$desc", expected.map(field), sorted.map { s -> field(items.first { it.chartId == s.chartId }) })
            }
        }
    }

    @Test
    fun holdingArithmetic() {
        // Each asset's total cost in the portfolio currency is set equal to its cost, and its
        // crypto carries only a price and a symbol.
        fun asset(qty: String, cost: String, price: Double) =
            RemoteAsset(1, 0, 1, BigDecimal(qty), BigDecimal(cost), "USD", 0, null).apply {
                crypto = RestItemExtended().apply { currentPrice = price; symbol = "BTC" }
                totalCostInPortfolioCurrency = BigDecimal(cost)
            }
        val loss = asset("4", "1000", 200.0)
        // 4 coins at a price of 200 are worth 800.0.
        assertEquals(BigDecimal("800.0"), loss.getCurrentTotalCost())
        // The average buy price is 1000 / 4 = 250.
        assertEquals("$250", loss.formatAvgBuy())
        // a low-priced coin held in quantity keeps the digits of its average: 12.34 / 1,000,000
        assertEquals("$0.0000123", asset("1000000", "12.34", 0.00001).formatAvgBuy())
        // 800 / 1000 − 1 = −20%, a loss of 200. The minus sign before "$" is U+2011, a
        // non-breaking hyphen.
        assertEquals("-20.00% (\u2011$200)", loss.formatAllTimePercent(app, false).toString())
        // A zero cost gives "N/A" instead of a percentage.
        assertEquals("N/A", asset("4", "0", 200.0).formatAllTimePercent(app, false).toString())
        // A zero quantity leaves the average buy price empty.
        assertEquals("", asset("0", "1000", 200.0).formatAvgBuy())
    }

    @Test
    fun aFavoriteReadBackFromASerializedFormHasNoHolding() {
        val item = FavoriteTickerItem(RestItemExtended().apply { symbol = "BTC" }, "USD", OHLC.HIDE, null, true, "rank", false)
        // Round-trips the item through Java serialization.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(item) } }.toByteArray()
        val read = ObjectInputStream(ByteArrayInputStream(bytes)).readObject() as FavoriteTickerItem
        // After being read back, the item does not show the holding.
        assertFalse(read.showPortfolio())
    }
}
