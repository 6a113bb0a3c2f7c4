/*
 * Drives MainActivity's home screen under Robolectric against the coin data server at
 * TestApp.server, and checks what it shows against values computed from the same JSON that server
 * serves. StandIn reads that JSON file and posts list queries to the running server. AppDriver
 * launches the activity, finds shown fragments, lays out and clicks list rows, and picks dialog
 * entries. Each UI test launches, waits for the first rows, works the settings sheet or a row,
 * then compares symbols, prices or toolbar text with StandIn figures. The last tests call
 * ListConfigManager, TickerItemMapper and PortfolioTotalsCalculator directly on the HomeViewModel
 * of a launched HomeFragment.
 */
package com.gallarix.cryptocyrrency.ui.home

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import coindata.CoinDataServer
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.TestApp
import com.gallarix.cryptocyrrency.api.ApiGenerator
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.data.db.PortfolioItem
import com.gallarix.cryptocyrrency.data.shared_prefs.FavoriteSharedPrefConfigProvider
import com.gallarix.cryptocyrrency.data.shared_prefs.FavoritesPreferences
import com.gallarix.cryptocyrrency.data.shared_prefs.HomeSharedPrefConfigProvider
import com.gallarix.cryptocyrrency.data.shared_prefs.ListConfig
import com.gallarix.cryptocyrrency.data.shared_prefs.ListConfigManager
import com.gallarix.cryptocyrrency.ui.business.data.HomeTickerItem
import com.gallarix.cryptocyrrency.ui.business.data.ShortTickerItem
import com.gallarix.cryptocyrrency.ui.detail.DetailFragment
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.favorites.settings.ListTypeDialog
import com.gallarix.cryptocyrrency.ui.favorites.settings.SortingDialog
import com.gallarix.cryptocyrrency.ui.home.global_data.GlobalDataFragment
import com.gallarix.cryptocyrrency.ui.home.heat_map.HeatMapFragment
import com.gallarix.cryptocyrrency.ui.home.settings.HomeSettingDialogFragment
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.currency_dialog.SelectSecondCurrencyDialog
import com.gallarix.cryptocyrrency.util.ListType
import com.gallarix.cryptocyrrency.util.MyFormatter
import com.gallarix.cryptocyrrency.util.RefreshMode
import com.gallarix.cryptocyrrency.util.price
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** The stand-in's data (stubs/coindata/coins.json), and questions put to the running stand-in. */
internal object StandIn {
    /**
     * Parsed once, on first use of StandIn; the relative path resolves against the test process's
     * working directory, so every member fails if the tests run from elsewhere.
     */
    private val data = File("stubs/coindata/coins.json").reader().use { JsonParser.parseReader(it).asJsonObject }
    val coins: List<JsonObject> = data["coins"].asJsonArray.map { it.asJsonObject }
    fun rate(currency: String) = data["rates"].asJsonObject[currency].asDouble
    /**
     * Index 1 of the gas array is the number the metrics bar test expects in its "Gas … Gwei"
     * text.
     */
    val gasAvg: Int get() = data["gas"].asJsonArray[1].asInt
    /**
     * Finds the tag by its slug and returns its numeric id; first throws NoSuchElementException
     * when no tag matches.
     */
    fun tagId(tag: String) = data["tags"].asJsonArray.map { it.asJsonObject }.first { it["tag"].asString == tag }["id"].asInt
    fun symbol(c: JsonObject): String = c["symbol"].asString
    fun price(c: JsonObject) = c["price"].asDouble
    fun volume(c: JsonObject) = c["volume"].asDouble
    /**
     * Price times the first supply entry, e.g. price 2.0 and supply [10.0, …] give 20.0; heat map
     * sizes, the default order and the metric sums are all checked against this.
     */
    fun mcap(c: JsonObject) = price(c) * c["supply"].asJsonArray[0].asDouble
    /**
     * A coin's tags hold numeric ids, so the id must come from tagId rather than the slug.
     */
    fun hasTag(c: JsonObject, id: Int) = c["tags"].asJsonArray.any { it.asInt == id }

    /** The stand-in's answer to a POST of [body] to [path]. */
    fun post(path: String, body: String): JsonElement {
        // Uses the same base URL the app uses, so answers reflect the server's current state
        // rather than the file.
        val con = URL(TestApp.server.baseUrl() + path).openConnection() as HttpURLConnection
        con.requestMethod = "POST"
        con.doOutput = true
        con.setRequestProperty("Content-Type", "application/json")
        // The use block closes the request body before the response is read.
        con.outputStream.use { it.write(body.toByteArray()) }
        // Reading the input stream sends the request; HttpURLConnection throws IOException here
        // for an error status.
        return con.inputStream.reader().use { JsonParser.parseReader(it) }
    }

    /** Each coin's change over [field] (p_1h, p_24h, ...) as the stand-in computes it now, by symbol. */
    fun changes(field: String): Map<String, Double> =
        post("/currency/v3/get_list", """{"from":0,"to":100,"currency1":"USD","fields":["$field"]}""")
            .asJsonArray.associate { it.asJsonObject["symbol"].asString to it.asJsonObject[field].asDouble }
}

/** Launching MainActivity against the stand-in, and working its lists and pickers as a user does. */
internal class AppDriver {
    /**
     * Set only by launch; close checks isInitialized so teardown also works after a test that
     * never launched.
     */
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    /**
     * setup() takes the activity through create, start, resume and makes it visible;
     * TestApp.server is read first so the server exists before the activity's first request.
     */
    fun launch(): MainActivity {
        TestApp.server
        controller = Robolectric.buildActivity(
            MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        ).setup()
        return activity
    }

    fun close() {
        // Runs pause, stop and destroy in lifecycle order so each test leaves no live activity
        // behind.
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    /**
     * Depth-first: an added fragment counts only if it has a view, but its children are searched
     * either way, so a parent always precedes its children in the result.
     */
    fun shown(fm: FragmentManager = activity.supportFragmentManager): List<Fragment> =
        fm.fragments.filter { it.isAdded }.flatMap { (if (it.view != null) listOf(it) else listOf()) + shown(it.childFragmentManager) }

    /** The last shown fragment of type [T], once there is one (child fragments included). */
    inline fun <reified T : Fragment> fragment(): T {
        // Blocks until a matching fragment is shown, then takes the last one in the order shown
        // builds, which favours nested children over their parents.
        TestApp.waitUntil { shown().any { it is T } }
        return shown().filterIsInstance<T>().last()
    }

    /** Clicks the row at [pos] of [rv], laying the list out first if its window has not. */
    fun clickRow(rv: RecyclerView, pos: Int) = row(rv, pos).performClick()

    /**
     * A RecyclerView whose window has not laid it out has no view holders; the forced pass at 800
     * by 20000 px creates holders for every row that fits, and waitUntil keeps retrying until the
     * adapter has filled row pos.
     */
    fun row(rv: RecyclerView, pos: Int): View {
        TestApp.waitUntil {
            if (rv.findViewHolderForAdapterPosition(pos) == null) {
                rv.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY))
                rv.layout(0, 0, 800, 20000)
            }
            rv.findViewHolderForAdapterPosition(pos) != null
        }
        // Non-null once the wait above has returned.
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Picks the entry named [name] in the open selection dialog of type [T]. */
    inline fun <reified T : AbstractDialog<*>> pick(name: String) {
        // The dialog loads its entries asynchronously, so the name is awaited before its index is
        // looked up; the final wait makes later steps see the choice already applied.
        val dialog = fragment<T>()
        TestApp.waitUntil { dialog.adapter.items.any { it.name == name } }
        clickRow(dialog.requireView().findViewById(R.id.selection_dialog_recycler), dialog.adapter.items.indexOfFirst { it.name == name })
        TestApp.waitUntil { !dialog.isAdded }
    }
}

/**
 * The 2000dp height lets a single layout pass bind many home rows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class HomeTest {
    /**
     * JUnit creates a new HomeTest for each test, so each test gets its own driver and activity.
     */
    private val app = AppDriver()
    private val ctx: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Re-fetched on each access, so writes made before launch and reads made after it use the same
     * store.
     */
    private val homePrefs get() = HomeSharedPrefConfigProvider.getPref(ctx)

    @After
    fun tearDown() = app.close()

    /**
     * Returns only after the adapter holds rows, so every UI test starts with a loaded list.
     */
    private fun launch(): MainActivity = app.launch().also { TestApp.waitUntil { rows().isNotEmpty() } }
    private fun list() = app.activity.findViewById<RecyclerView>(R.id.home_list)
    /**
     * Reads the adapter's items rather than views, so rows that are off screen count too.
     */
    private fun rows() = (list().adapter as HomeAdapter).items
    private fun symbols() = rows().map { it.symbol }
    /**
     * A symbol not in the list gives index -1, which row() can never find a holder for.
     */
    private fun rowOf(symbol: String) = app.row(list(), rows().indexOfFirst { it.symbol == symbol })
    /**
     * Opens the settings sheet through the toolbar menu item, then taps the sheet row whose id is
     * click.
     */
    private fun openSheet(click: Int) {
        shadowOf(app.activity).clickMenuItem(R.id.action_home_setting)
        app.fragment<HomeSettingDialogFragment>().requireView().findViewById<View>(click).performClick()
    }

    @Test
    fun listFollowsTheStoredSortAndTheSortPickedInTheSheet() {
        // commit() writes synchronously, so the stored sort is already in place when HomeFragment
        // reads it at launch.
        homePrefs.edit().putString("home_sorting", "volume_usd_24h").putBoolean("home_is_desc_sorting", true).commit()
        launch()
        assertEquals(StandIn.coins.sortedByDescending(StandIn::volume).map(StandIn::symbol), symbols())

        openSheet(R.id.list_settings_sorting)
        // The by_price label filled with the up-arrow character is the ascending-price entry; the
        // pick should both reorder the list and store price_usd.
        app.pick<SortingDialog>(String.format(ctx.getString(R.string.by_price), "\u2191"))
        val byPrice = StandIn.coins.sortedBy(StandIn::price).map(StandIn::symbol)
        TestApp.waitUntil { symbols() == byPrice }
        assertEquals("price_usd", homePrefs.getString("home_sorting", null))
    }

    @Test
    fun secondCurrencyPickedInTheSheetShowsConvertedPrices() {
        launch()
        openSheet(R.id.list_settings_2_currency)
        app.pick<SelectSecondCurrencyDialog>("EUR")
        val eth = StandIn.coins.first { StandIn.symbol(it) == "ETH" }
        // ETH's USD price times the EUR rate, passed through Float before formatting; e.g. 2000 ×
        // 0.9 gives 1800 formatted for EUR.
        val expected = (StandIn.price(eth) * StandIn.rate("EUR")).toFloat().price("EUR")
        TestApp.waitUntil { rowOf("ETH").findViewById<TextView>(R.id.ticker_item_price_second).text.toString() == expected }
    }

    @Test
    fun shortListTypeGivesShortRowsAndGridOpensTheHeatMap() {
        launch()
        openSheet(R.id.list_settings_list_type)
        app.pick<ListTypeDialog>(ctx.getString(R.string.short_info))
        // Waits for the adapter to switch holder type before reading a short row.
        TestApp.waitUntil { list().findViewHolderForAdapterPosition(0) is HomeViewHolderShort }
        // Under the default sort the first row is the coin with the largest market cap.
        val first = StandIn.coins.maxByOrNull(StandIn::mcap)!!
        assertEquals(StandIn.symbol(first), app.row(list(), 0).findViewById<TextView>(R.id.ticker_short_symbol).text.toString())

        openSheet(R.id.list_settings_list_type)
        app.pick<ListTypeDialog>(ctx.getString(R.string.heatmap))
        // fragment() waits until a HeatMapFragment is shown, so this line is the check.
        app.fragment<HeatMapFragment>()
    }

    @Test
    fun starAddsThenRemovesAFavouriteAndARowTapOpensDetail() {
        launch()
        // The item is captured once so both star taps and the detail check use the same chartId.
        val eth = rows().first { it.symbol == "ETH" }
        rowOf("ETH").findViewById<View>(R.id.ticker_item_favorite).performClick()
        TestApp.waitUntil { FavoritesPreferences.isFavorite(ctx, eth.chartId) }
        rowOf("ETH").findViewById<View>(R.id.ticker_item_favorite).performClick()
        TestApp.waitUntil { !FavoritesPreferences.isFavorite(ctx, eth.chartId) }

        rowOf("ETH").performClick()
        // A row tap opens DetailFragment with the row's chartId under the c_id argument.
        assertEquals(eth.chartId, app.fragment<DetailFragment>().requireArguments().getInt("c_id"))
    }

    @Test
    fun toolbarSubtitleShowsThePortfolioTotalAndItsDayChange() {
        // Holdings are written to the default Realm before launch so the first toolbar update
        // includes them; cid 1 and 1027 are the coins the expected value below counts as BTC and
        // ETH.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                it.insert(PortfolioItem().apply { id = 1; cid = 1; quantity = 2.0 })
                it.insert(PortfolioItem().apply { id = 2; cid = 1027; quantity = 10.0 })
            }
        }
        launch()
        val label = ctx.getString(R.string.menu_portfolio)
        TestApp.waitUntil { app.activity.supportActionBar?.title?.startsWith(label) == true }
        val held = mapOf("BTC" to 2.0, "ETH" to 10.0)
        val value = held.mapValues { (s, q) -> q * StandIn.price(StandIn.coins.first { StandIn.symbol(it) == s }) }
        val day = StandIn.changes("p_24h")
        // Weighted by held value, e.g. values 200 and 100 with day changes +3 and -6 give (600 -
        // 600) / 300 = 0.
        val pct = value.entries.sumOf { (s, v) -> v * day.getValue(s) } / value.values.sum()
        assertEquals("$label: ${value.values.sum().toFloat().price("USD")}", app.activity.supportActionBar!!.title.toString())
        // A plus is added only above zero; a negative value brings its own minus and zero has no
        // sign.
        assertEquals(String.format("%s%.2f%% (%s)", if (pct > 0) "+" else "", pct, ctx.getString(R.string._24hr)),
            app.activity.supportActionBar!!.subtitle.toString())
    }

    @Test
    fun metricsBarOpensGlobalDataWithTheStandInSums() {
        // The metrics bar is off unless this flag is stored before launch.
        homePrefs.edit().putBoolean("home_is_show_g_metrics", true).commit()
        launch()
        val cap = StandIn.coins.sumOf(StandIn::mcap)
        val bar = app.activity.findViewById<TextView>(R.id.global_metrics)
        TestApp.waitUntil { bar.text.isNotEmpty() }
        // The cap sum passes through Float before formatting, so the expected text carries Float
        // precision.
        assertTrue(bar.text.startsWith("M.Cap: $${MyFormatter.formatBigPrice(cap.toFloat().toDouble())} |"))
        assertTrue(bar.text.endsWith("| Gas ${StandIn.gasAvg} Gwei"))

        app.activity.findViewById<View>(R.id.global_metrics_container).performClick()
        val global = app.fragment<GlobalDataFragment>().requireView()
        val mc = global.findViewById<TextView>(R.id.global_mc)
        TestApp.waitUntil { mc.text.isNotEmpty() }
        assertEquals(MyFormatter.formatMarketCap("USD", cap.toFloat().toDouble(), false), mc.text.toString())
        assertEquals(MyFormatter.formatVolume("USD", StandIn.coins.sumOf(StandIn::volume).toFloat().toDouble(), false),
            global.findViewById<TextView>(R.id.global_vol).text.toString())
    }

    @Test
    fun globalDataStopsItsSpinnerAndTellsWhenTheMetricsFail() {
        // A CoinDataServer started and at once stopped leaves a base URL that nothing answers, and
        // it is set under the crypto-biz key only while launch runs, so the metric requests fail
        // to connect.
        TestApp.withUrl("api.url.${ApiGenerator.CRYPTO_BIZ}", CoinDataServer().apply { start(); stop() }.baseUrl()) { app.launch() }
        app.activity.openGlobalData()
        val swipe = app.fragment<GlobalDataFragment>().requireView().findViewById<SwipeRefreshLayout>(R.id.global_stats_swipe)
        // The spinner must stop even on failure, and the latest alert dialog must carry the
        // no-connection message.
        TestApp.waitUntil { !swipe.isRefreshing }
        assertEquals(ctx.getString(R.string.error_no_internet_connection_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    // ---- the rules the list rests on ----

    @Test
    fun listConfigManagerKeepsSortKeyAndDirectionPerList() {
        // With preferences left empty the config reads as rank ascending, and updateConfig loads
        // it into the manager before its getters are read.
        val home = ListConfigManager(HomeSharedPrefConfigProvider())
        home.updateConfig(home.readConfig())
        assertEquals("rank" to false, home.homeSorting to home.getIsHomeDesc())

        home.refreshSorting("percent_change_24h", true)
        assertEquals("percent_change_24h" to true, home.homeSorting to home.getIsHomeDesc())
        // A new manager reading the same provider sees the sort that refreshSorting stored.
        val reread = ListConfigManager(HomeSharedPrefConfigProvider()).readConfig()
        assertEquals("percent_change_24h" to true, reread.sortingName to reread.isDescSorting)

        // The favourites provider keeps its own store, so the home change leaves its default in
        // place.
        val fav = ListConfigManager(FavoriteSharedPrefConfigProvider()).readConfig()
        assertEquals("rank" to false, fav.sortingName to fav.isDescSorting)
    }

    /**
     * Launches so the ViewModel comes from the shown HomeFragment's store, the same instance the
     * screen uses.
     */
    private fun homeVm(): HomeViewModel {
        launch()
        return ViewModelProvider(app.fragment<HomeFragment>())[HomeViewModel::class.java]
    }

    /**
     * secondPrice is twice the price, so a second-currency value is easy to tell apart from the
     * first.
     */
    private fun restItem(cid: Int, symbol: String, price: Double, pct24: Float) = RestItemExtended().apply {
        chartId = cid; this.symbol = symbol; currentPrice = price; percentChange24h = pct24; secondPrice = (price * 2).toFloat()
    }

    @Test
    fun tickerItemMapperMakesFullRowsWithStarsOrShortRowsInOrder() {
        val vm = homeVm()
        // Only cid 1027 is a favourite, so the star flags below come out false then true.
        FavoritesPreferences.importFavorites(listOf(1027), ctx)
        val input = listOf(restItem(1, "BTC", 100.0, 1f), restItem(1027, "ETH", 10.0, -1f))
        // The configured currencies are copied onto every full row.
        vm.cfg.updateConfig(ListConfig().apply { currency = "EUR"; currency2 = "GBP" })

        // The mapper returns the rows paired with the refresh mode it was built with, unchanged.
        val (full, mode) = TickerItemMapper(ctx, RefreshMode.PAGING, vm)(input)
        assertEquals(RefreshMode.PAGING, mode)
        assertEquals(listOf("BTC", "ETH"), full.map { it.symbol })
        assertEquals(listOf(false, true), full.map { (it as HomeTickerItem).isFavorite })
        assertEquals(listOf("EUR" to "GBP", "EUR" to "GBP"), full.map { (it as HomeTickerItem).currency to it.secondCurrency })

        // With ListType.SHORT the mapper makes plain ShortTickerItems, still in input order.
        vm.cfg.updateConfig(ListConfig().apply { listType = ListType.SHORT })
        val short = TickerItemMapper(ctx, RefreshMode.REFRESH, vm)(input).first
        assertTrue(short.all { it is ShortTickerItem && it !is HomeTickerItem })
        assertEquals(listOf(1, 1027), short.map { it.chartId })
    }

    @Test
    fun portfolioTotalsSumHeldValuesAndWeighTheDayChange() {
        val vm = homeVm()
        // Resets the config to defaults, so totals are formatted in USD.
        vm.cfg.updateConfig(ListConfig())
        val label = ctx.getString(R.string.menu_portfolio)
        val day = ctx.getString(R.string._24hr)
        val prices = listOf(restItem(1, "BTC", 100.0, 10f), restItem(1027, "ETH", 10.0, -5f))
        // BTC 2.5 x 100 = 250 (+25 in a day), ETH 10 x 10 = 100 (-5), 999 has no price: 350, +20 = +5.71%
        val held = mapOf(1 to listOf("2".toBigDecimal(), "0.5".toBigDecimal()), 1027 to listOf("10".toBigDecimal()), 999 to listOf("5".toBigDecimal()))
        assertEquals("$label: ${350f.price("USD")}" to "+5.71% ($day)", PortfolioTotalsCalculator(held, ctx, vm)(prices))

        val falling = mapOf(1027 to listOf("10".toBigDecimal()))
        // Only ETH is held, so the change is its own -5%, with the minus coming from the number.
        assertEquals("-5.00% ($day)", PortfolioTotalsCalculator(falling, ctx, vm)(prices).second)
        // Holding only an unpriced coin gives a total of 0 and a change of 0.00% with no sign.
        assertEquals("$label: ${0f.price("USD")}" to "0.00% ($day)", PortfolioTotalsCalculator(mapOf(999 to listOf("5".toBigDecimal())), ctx, vm)(prices))
    }
}
