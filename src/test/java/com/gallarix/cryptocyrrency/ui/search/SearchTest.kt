/*
 * Exercises the search screen opened from the toolbar under Robolectric, against TestApp.server.
 * openSearch launches MainActivity, clicks the search action and waits until the top movers group
 * is visible with items. search sets the SearchView query without submitting it, so only the
 * query-text listener sees it. Expected matches come from coins.json and are compared with the
 * HomeAdapter items in the result list.
 */
package com.gallarix.cryptocyrrency.ui.search

import android.view.View
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import coindata.CoinDataServer
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.TestApp
import com.gallarix.cryptocyrrency.data.shared_prefs.FavoritesPreferences
import com.gallarix.cryptocyrrency.ui.detail.DetailFragment
import com.gallarix.cryptocyrrency.ui.home.HomeAdapter
import com.gallarix.cryptocyrrency.ui.leader_board.LeaderBoardFragment
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.FileInputStream

/** Search (J16) from the toolbar's search action, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private lateinit var activity: MainActivity

    /**
     * Prefers the coins.json resource beside CoinDataServer and falls back to the stubs file when
     * that resource is missing; yields the "coins" array as objects.
     */
    private val coins by lazy {
        (CoinDataServer::class.java.getResourceAsStream("coins.json") ?: FileInputStream("stubs/coindata/coins.json"))
            .reader().use { JsonParser.parseReader(it).asJsonObject }.getAsJsonArray("coins").map { it.asJsonObject }
    }

    private fun results() = activity.findViewById<RecyclerView>(R.id.search_result_list)
    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as hidden; the parents' visibility is
     * not checked.
     */
    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    private fun moversAdapter() = activity.findViewById<RecyclerView>(R.id.top_movers_recycler).adapter as TopMoversAdapter

    /** Launches the app and taps the search action; waits for the top movers. */
    private fun openSearch() {
        TestApp.server
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(activity).clickMenuItem(R.id.action_search)
        // The movers list may not exist yet, in which case ?.let gives null and == true keeps the
        // wait going.
        TestApp.waitUntil { activity.findViewById<View>(R.id.top_movers_recycler)?.let { shown(R.id.top_movers_group) && moversAdapter().itemCount > 0 } == true }
    }

    private fun search(text: String) = activity.findViewById<SearchView>(R.id.search_view_toolbar).setQuery(text, false)

    @Test
    fun partOfANameFindsExactlyTheMatchingCoins() {
        openSearch()
        // the top movers are the day's gainers, highest first
        val movers = moversAdapter().items.map { it.item.percentChange24h }
        assertEquals(movers.sortedDescending(), movers)
        search("COIN")
        TestApp.waitUntil { (results().adapter?.itemCount ?: 0) > 0 }
        val adapter = results().adapter as HomeAdapter
        // A coin matches when its name or symbol contains "coin" in any case, so the query "COIN"
        // matches the name "Bitcoin".
        val expected = coins.filter { it["name"].asString.contains("coin", true) || it["symbol"].asString.contains("coin", true) }
        assertEquals(expected.map { it["symbol"].asString }.toSet(), adapter.items.map { it.symbol }.toSet())
        // The size check catches a symbol listed twice, which the set comparison would hide.
        assertEquals(expected.size, adapter.items.size)
        assertTrue(!shown(R.id.top_movers_group) && !shown(R.id.search_progress_bar))
    }

    @Test
    fun noMatchShowsTheEmptyStateAndAShortQueryTheTopMovers() {
        openSearch()
        search("bitcoin")
        // Getting one result first makes the later wait for zero prove that the list was cleared.
        TestApp.waitUntil { (results().adapter?.itemCount ?: 0) == 1 }
        search("zzz")
        TestApp.waitUntil { results().adapter!!.itemCount == 0 }
        assertTrue(!shown(R.id.top_movers_group) && !shown(R.id.search_progress_bar))
        // A one-letter query brings the top movers back and leaves the results empty.
        search("z")
        TestApp.waitUntil { shown(R.id.top_movers_group) }
        assertEquals(0, results().adapter!!.itemCount)
    }

    @Test
    fun searchGoesOnAfterARequestFails() {
        openSearch()
        // the stand-in is down for one query
        val port = java.net.URL(TestApp.server.baseUrl()).port
        TestApp.server.stop()
        try {
            search("bitcoin")
            // The progress bar going to GONE shows that the failed request was handled.
            TestApp.waitUntil { activity.findViewById<View>(R.id.search_progress_bar).visibility == View.GONE }
        } finally {
            // In finally, so the server is restarted even if the wait throws.
            TestApp.server.start(port)
        }
        search("ethereum")
        // A later query must still give its one result.
        TestApp.waitUntil { (results().adapter?.itemCount ?: 0) == 1 }
    }

    @Test
    fun aResultTogglesItsFavouriteAndOpensTheDetail() {
        openSearch()
        search("bitcoin")
        TestApp.waitUntil { results().findViewHolderForAdapterPosition(0) != null }
        val row = results().findViewHolderForAdapterPosition(0)!!.itemView
        // A lambda, so each call reads the stored favourites anew.
        val favourites = { FavoritesPreferences.getFavorites(activity) }
        row.findViewById<View>(R.id.ticker_item_favorite).performClick()
        // The bitcoin row is stored as favourite id 1, the same id the detail later gets as c_id.
        TestApp.waitUntil { favourites() == listOf(1) }
        results().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ticker_item_favorite).performClick()
        TestApp.waitUntil { favourites().isEmpty() }
        results().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestApp.waitUntil { activity.supportFragmentManager.findFragmentByTag("Detail") is DetailFragment }
        assertEquals(1, activity.supportFragmentManager.findFragmentByTag("Detail")!!.requireArguments().getInt("c_id"))
        // back on search, "see all" of the top movers opens the leader board
        activity.supportFragmentManager.popBackStackImmediate()
        TestApp.waitUntil { activity.findViewById<View>(R.id.top_movers_view_all) != null }
        activity.findViewById<View>(R.id.top_movers_view_all).performClick()
        TestApp.waitUntil { activity.supportFragmentManager.findFragmentByTag("leaders") is LeaderBoardFragment }
    }
}
