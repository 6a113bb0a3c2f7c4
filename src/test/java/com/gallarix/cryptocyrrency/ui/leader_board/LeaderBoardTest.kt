/*
 * Opens the leader board by driving MainActivity through the drawer and the Instruments screen,
 * then checks its four category rows against rankings computed here from coin data fetched from
 * the test server. openLeaderBoard sets the shared activity field, so it must run before board()
 * or any other lookup; it advances the main looper until the board has rows and every cell has its
 * sparkline. coins posts one batch request for a single field and returns (symbol, value) pairs,
 * which each test sorts into its expected symbols. The second test walks all four rows by
 * position, opening and closing each see-all list.
 */
package com.gallarix.cryptocyrrency.ui.leader_board

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import coindata.CoinDataServer
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.TestApp
import com.gallarix.cryptocyrrency.ui.detail.DetailFragment
import com.gallarix.cryptocyrrency.ui.leader_board.list.LeaderDetailListAdapter
import com.gallarix.cryptocyrrency.ui.leader_board.list.LeaderDetailListFragment
import com.gallarix.cryptocyrrency.util.LeaderTypes
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.FileInputStream
import java.time.Duration

/** Leader board (J17) and its "see all" lists (J18), opened from Instruments, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LeaderBoardTest {
    private lateinit var activity: MainActivity

    /**
     * Can be null before the board is shown, which is why the waits below reach it through ?.
     */
    private fun board() = activity.findViewById<RecyclerView>(R.id.leaders_recycler)

    /** Launches the app, Instruments from the drawer, then the leader board; waits for the lists and sparklines. */
    private fun openLeaderBoard(): LeaderBoardAdapter {
        // A bare read, kept only for what the property's getter does, before the activity and its
        // first requests exist.
        TestApp.server
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_tool_fusion))
        TestApp.waitUntil { activity.findViewById<View>(R.id.instruments_leaderboard) != null }
        activity.findViewById<View>(R.id.instruments_leaderboard).performClick()
        // the first load starts 250 ms after the screen opens
        TestApp.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); (board()?.adapter?.itemCount ?: 0) > 0 }
        val adapter = board().adapter as LeaderBoardAdapter
        // The sparklines arrive after the lists, so a non-empty board is not yet complete; this
        // waits until every cell of every category has lineData.
        TestApp.waitUntil { adapter.items.all { c -> c.items.all { it.lineData != null } } }
        return adapter
    }

    /**
     * Read once per test instance: from the classpath resource beside CoinDataServer when present,
     * else from the path relative to the working directory; yields the objects of the "coins"
     * array.
     */
    private val data by lazy {
        (CoinDataServer::class.java.getResourceAsStream("coins.json") ?: FileInputStream("stubs/coindata/coins.json"))
            .reader().use { JsonParser.parseReader(it).asJsonObject }.getAsJsonArray("coins").map { it.asJsonObject }
    }

    /** The stand-in's coins as (symbol, value of [field]), asked for all at once by id. */
    private fun coins(field: String): List<Pair<String, Double>> {
        // Kotlin's List.toString renders the ids as [1, 2, 3], already a valid JSON array, so one
        // call asks for every coin with only [field], in USD.
        val body = """{"c_ids":${data.map { it["cid"].asInt }},"currency1":"USD","fields":["$field"]}"""
        // A synchronous call on the test thread; a missing body throws at !!.
        val answer = OkHttpClient().newCall(Request.Builder().url("${TestApp.server.baseUrl()}/currency/v3/get_by_cids")
            .post(body.toRequestBody("application/json".toMediaType())).build()).execute().body!!.string()
        // Each answer element must carry "symbol" and the requested field, or asString/asDouble
        // throws.
        return JsonParser.parseString(answer).asJsonArray.map { it.asJsonObject }.map { it["symbol"].asString to it[field].asDouble }
    }

    @Test
    fun gainersAreTheCoinsWithTheHighestDailyChangeInOrder() {
        val adapter = openLeaderBoard()
        val change = coins("p_24h")
        // Guards the rankings below: a coin missing from the answer would silently shift every
        // expected top six.
        assertEquals(data.size, change.size)
        assertEquals(listOf(LeaderTypes.GAINER, LeaderTypes.LOOSER, LeaderTypes.MOST_TRADED, LeaderTypes.NEW), adapter.items.map { it.type })
        // Gainers keep only strictly positive changes, highest first, at most six; with changes 5,
        // 3, 0 and -2 the row would hold just the first two symbols.
        assertEquals(change.filter { it.second > 0 }.sortedByDescending { it.second }.take(6).map { it.first },
            adapter.items[0].items.map { it.symbol })
        // Losers keep only strictly negative changes, most negative first, at most six, so a coin
        // at exactly 0 belongs to neither row.
        assertEquals(change.sortedByDescending { it.second }.reversed().filter { it.second < 0 }.take(6).map { it.first },
            adapter.items[1].items.map { it.symbol })
        // Most traded has no sign filter: the six largest v1 values, descending.
        assertEquals(coins("v1").sortedByDescending { it.second }.take(6).map { it.first }, adapter.items[2].items.map { it.symbol })
        // every cell has its daily sparkline from /ohlc_metrics/get_by_ids
        assertTrue(adapter.items.all { c -> c.items.all { it.lineData!!.entryCount == 25 } })
        // a tap on a cell opens the coin's detail
        val cells = (board().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.leader_recycler))
        cells.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestApp.waitUntil { activity.supportFragmentManager.findFragmentByTag("Detail") is DetailFragment }
        // The detail fragment learns its coin through the "c_id" argument, which must equal the
        // tapped cell's chartId.
        assertEquals(adapter.items[0].items[0].chartId, activity.supportFragmentManager.findFragmentByTag("Detail")!!.requireArguments().getInt("c_id"))
    }

    @Test
    fun seeAllOpensTheWholeCategory() {
        openLeaderBoard()
        val change = coins("p_24h")
        // Unlike the board rows, each see-all list is expected to hold every coin, unfiltered and
        // untrimmed; new coins are ordered by "added" compared as strings.
        val expected = mapOf(
            LeaderTypes.GAINER to change.sortedByDescending { it.second }.map { it.first },
            LeaderTypes.LOOSER to change.sortedBy { it.second }.map { it.first },
            LeaderTypes.MOST_TRADED to coins("v1").sortedByDescending { it.second }.map { it.first },
            LeaderTypes.NEW to data.sortedByDescending { it["added"].asString }.map { it["symbol"].asString })
        // mapOf keeps insertion order, so indexes 0 to 3 line up with the board's row order
        // GAINER, LOOSER, MOST_TRADED, NEW.
        for ((position, type) in expected.keys.withIndex()) {
            // Lower rows may not be bound yet; scrolling and waiting makes the row's view holder
            // exist before its button is clicked.
            board().scrollToPosition(position)
            TestApp.waitUntil { board().findViewHolderForAdapterPosition(position) != null }
            board().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.leaders_see_all).performClick()
            TestApp.waitUntil {
                (activity.supportFragmentManager.findFragmentByTag("leaders_list") as LeaderDetailListFragment?)?.view != null &&
                    (activity.findViewById<RecyclerView>(R.id.leaders_list_recycler)?.adapter?.itemCount ?: 0) > 0
            }
            val list = activity.findViewById<RecyclerView>(R.id.leaders_list_recycler).adapter as LeaderDetailListAdapter
            // The category name is the failure message, telling which list differed.
            assertEquals(type.name, expected[type], list.items.map { it.symbol })
            activity.supportFragmentManager.popBackStackImmediate()
            // Back on the board, the looper is advanced again until the board has rows, since the
            // next pass needs a bound row to click.
            TestApp.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); (board()?.adapter?.itemCount ?: 0) > 0 }
        }
    }
}
