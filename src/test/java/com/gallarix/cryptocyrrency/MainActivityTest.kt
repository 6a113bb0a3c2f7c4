/*
 * Robolectric tests that launch MainActivity against the server from TestApp.server and check what
 * it shows and where it navigates. They cover the home list order, drawer and toolbar actions, the
 * start-page setting, deep links, widget rows and URL extras. The expected coin ranking is
 * computed here from coins.json, sorting by price times the first supply value, so the assertions
 * follow whatever that file holds. Each test builds its own activity through launch. Results that
 * arrive later are awaited with TestApp.waitUntil rather than a single looper idle.
 */
package com.gallarix.cryptocyrrency

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.cleversolutions.ads.android.CAS
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.gson.JsonParser
import com.gallarix.cryptocyrrency.ad.RemoveAd
import com.gallarix.cryptocyrrency.data.PrefManager
import com.gallarix.cryptocyrrency.ui.Instruments
import com.gallarix.cryptocyrrency.ui.detail.DetailFragment
import com.gallarix.cryptocyrrency.ui.favorites.FavoritesFragment
import com.gallarix.cryptocyrrency.ui.home.HomeFragment
import com.gallarix.cryptocyrrency.ui.news.NewsFragment
import com.gallarix.cryptocyrrency.ui.portfolio.PortfolioFragment
import com.gallarix.cryptocyrrency.ui.price_alerts.PriceAlertsFragment
import com.gallarix.cryptocyrrency.ui.search.SearchScreen
import com.gallarix.cryptocyrrency.ui.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Field order matters: tests destructure Coin by position as (cid, symbol, name, id).
     */
    private data class Coin(val cid: Int, val symbol: String, val name: String, val id: String)

    /** The stand-in's coins, ranked by market cap as the server ranks them. */
    private val coins = JsonParser.parseString(File("stubs/coindata/coins.json").readText()).asJsonObject
        .getAsJsonArray("coins").map { it.asJsonObject }
        .sortedByDescending { it["price"].asDouble * it["supply"].asJsonArray[0].asDouble }
        .map { Coin(it["cid"].asInt, it["symbol"].asString, it["name"].asString, it["id"].asString) }

    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): ActivityController<MainActivity> {
        // Reading TestApp.server first sets it up before the activity starts loading.
        TestApp.server
        // setup() drives the activity through create, start and resume, so the start screen is
        // already attached when this returns.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /**
     * The current screen is whatever fragment sits in fragment_placeholder.
     */
    private fun MainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_placeholder)

    /** Lets the drawer's slide run: Robolectric draws no frames, so the drawer's scroll step is called per frame here. */
    private fun settle(drawer: DrawerLayout) = repeat(40) {
        // 40 steps of 16 ms advance the main looper by 640 ms in all, and each step runs one
        // drawer scroll step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        drawer.computeScroll()
    }

    /**
     * Returns null when no dialog has been shown yet or the latest one has no standard message
     * view.
     */
    private fun latestDialogMessage(): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun launchShowsHomeListFromServer() {
        val activity = launch().get()
        val list = activity.findViewById<RecyclerView>(R.id.home_list)
        // Waits until every coin from the file has a row, since the list fills only after the
        // server answers.
        TestApp.waitUntil { (list.adapter?.itemCount ?: 0) >= coins.size }
        assertTrue(activity.screen() is HomeFragment)
        val shown = TestApp.shownTexts(list)
        // the first rows are the coins with the largest market cap, in that order
        val (_, sym1, name1) = coins[0]
        val (_, sym2, name2) = coins[1]
        // The first two visible texts are the rank with symbol, "1. BTC" style, then the name.
        assertEquals(listOf("1. $sym1", name1), shown.take(2))
        // Skipping to the "2. " text ignores whatever the first row shows after its name.
        assertEquals(listOf("2. $sym2", name2), shown.dropWhile { it != "2. $sym2" }.take(2))
        // the remote config values are applied once fetched
        assertEquals(Firebase.remoteConfig.getLong("interCapTime").toInt(), CAS.getSettings().interstitialInterval)
    }

    @Test
    fun drawerItemsOpenTheirScreensAndCloseTheDrawer() {
        val activity = launch().get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // mapOf keeps insertion order, so the home screen is visited last, after every other
        // screen.
        val screens = mapOf(
            R.id.nav_fav to FavoritesFragment::class.java, R.id.nav_portfolio to PortfolioFragment::class.java,
            R.id.nav_alerts to PriceAlertsFragment::class.java, R.id.nav_news to NewsFragment::class.java,
            R.id.nav_tool_fusion to Instruments::class.java, R.id.nav_settings to SettingsFragment::class.java,
            R.id.main to HomeFragment::class.java
        )
        for ((id, screen) in screens) {
            // Opening without animation makes the drawer open at once, before the menu action
            // runs.
            drawer.openDrawer(GravityCompat.START, false)
            menu.performIdentifierAction(id, 0)
            // After settling, each screen must be the expected class, resumed, and the drawer must
            // be closed.
            settle(drawer)
            assertEquals(screen, activity.screen()!!.javaClass)
            assertTrue(activity.screen()!!.isResumed)
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        }
        // remove_ads shows once billing answers unpaid, and opens the remove-ads dialog
        TestApp.waitUntil { menu.findItem(R.id.remove_ads).isVisible }
        menu.performIdentifierAction(R.id.remove_ads, 0)
        // Idling runs the posted work that shows the remove-ads dialog under the tag "removeAd".
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("removeAd") is RemoveAd)

        // the toolbar's search action opens Search
        activity.findViewById<Toolbar>(R.id.home_toolbar).menu.performIdentifierAction(R.id.action_search, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.screen() is SearchScreen)

        // back closes an open drawer first and leaves the screen as it is
        drawer.openDrawer(GravityCompat.START, false)
        // With the drawer open, back is expected to close it instead of leaving the search screen.
        activity.onBackPressed()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertTrue(activity.screen() is SearchScreen)
    }

    @Test
    fun startPageFollowsTheSetting() {
        // Each launch builds a new activity, which picks its start screen from the value written
        // just before it.
        val prefs = PrefManager(RuntimeEnvironment.getApplication())
        prefs.setStartPage("favorites_key")
        launch().get().let { assertTrue(it.screen() is FavoritesFragment) }
        prefs.setStartPage("portfolio_key")
        launch().get().let { assertTrue(it.screen() is PortfolioFragment) }
        prefs.setStartPage("main_key")
        launch().get().let { assertTrue(it.screen() is HomeFragment) }
    }

    @Test
    fun deepLinkOpensTheCoinsDetail() {
        // The second coin is used, so its expected rank in the title is #2.
        val (cid, symbol, name) = coins[1]
        val activity = launch(Intent(Intent.ACTION_VIEW, Uri.parse("cryptocyrrency://app/coin-detail/$cid"))).get()
        val detail = activity.screen() as DetailFragment
        // The number at the end of the link path must arrive as the int argument c_id.
        assertEquals(cid, detail.requireArguments().getInt("c_id"))
        val toolbar = activity.findViewById<Toolbar>(R.id.detail_toolbar)
        TestApp.waitUntil { toolbar.title?.isNotEmpty() == true }
        assertEquals("#2 $symbol $name", toolbar.title.toString())
    }

    @Test
    fun badDeepLinkShowsCoinDoesNotExist() {
        val msg = RuntimeEnvironment.getApplication().getString(R.string.coin_no_exist_msg)
        // A path segment that is not a number is rejected right away: a dialog shows and home
        // stays on screen.
        val activity = launch(Intent(Intent.ACTION_VIEW, Uri.parse("cryptocyrrency://app/coin-detail/bitcoin"))).get()
        assertEquals(msg, latestDialogMessage())
        assertTrue(activity.screen() is HomeFragment)

        // a number that is no coin's cid opens the detail, which reports the same
        val first = ShadowDialog.getLatestDialog()
        // One above the largest cid in the file, so no coin has this id.
        val unknown = (coins.maxOf { it.cid } + 1)
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("cryptocyrrency://app/coin-detail/$unknown")))
        // The dialog must be a new one, because the earlier dialog already carries the same
        // message.
        TestApp.waitUntil { ShadowDialog.getLatestDialog() !== first && latestDialogMessage() == msg }
    }

    @Test
    fun widgetRowOpensDetailWithItsCurrencies() {
        // The fourth field, id, is needed here because the widget row carries it as coin_id.
        val (cid, _, _, id) = coins[2]
        val row = Intent().putExtra("c_id", cid).putExtra("coin_id", id).putExtra("currency", "EUR")
            .putExtra("second_currency", "BTC")
        val activity = launch(MainActivity.fromWidget(RuntimeEnvironment.getApplication(), row)).get()
        val args = (activity.screen() as DetailFragment).requireArguments()
        // Comparing the three values as one list reports all of them when any differs.
        assertEquals(listOf<Any?>(cid, "EUR", "BTC"), listOf(args.getInt("c_id"), args.getString("currency"), args.getString("second_currency")))
    }

    @Test
    fun urlExtraGoesToTheBrowserAndFinishes() {
        val app = RuntimeEnvironment.getApplication()
        val browser = ComponentName("com.example.browser", "com.example.browser.Main")
        // A registered activity with a VIEW filter for https lets the URL intent resolve to
        // something.
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https")
        })
        val url = "https://example.com/news/1"
        val activity = launch(Intent(app, MainActivity::class.java).putExtra("url", url)).get()
        // nextStartedActivity returns the intent the activity passed to startActivity. The
        // activity is then expected to finish.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to Uri.parse(url), started.action to started.data)
        assertTrue(activity.isFinishing)
    }
}
