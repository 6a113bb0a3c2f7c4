/*
 * Exercises the coin detail screen opened from MainActivity. It covers the general tab's price,
 * changes and tag chips, the favorite and alert menu actions, and the holdings block with its
 * portfolio picker. It also covers the markets tab's order and daily quota, and the info tab's
 * Realm cache. Each test starts the activity, opens a coin through openDetail and waits on the
 * main looper. Expected values are fetched from the test server with call, so they follow its
 * data. Several tests first seed Realm with portfolio rows, market request records or cached coin
 * info, then reopen the detail by popping the back stack and calling openAndWait again.
 */
package com.gallarix.cryptocyrrency.ui.detail

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.TestApp
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.CoinInfo
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAlert
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAsset
import com.gallarix.cryptocyrrency.data.PrefManager
import com.gallarix.cryptocyrrency.data.db.CoinInfoDb
import com.gallarix.cryptocyrrency.data.db.DBSource
import com.gallarix.cryptocyrrency.data.db.MarketsRequestData
import com.gallarix.cryptocyrrency.data.db.PortfolioItem
import com.gallarix.cryptocyrrency.data.shared_prefs.FavoritesPreferences
import com.gallarix.cryptocyrrency.ui.detail.general.PortfolioSelectDialog
import com.gallarix.cryptocyrrency.ui.detail.info.InfoAdapter
import com.gallarix.cryptocyrrency.ui.detail.markets.MarketsAdapter
import com.gallarix.cryptocyrrency.ui.home.tag_screen.TagScreen
import com.gallarix.cryptocyrrency.ui.portfolio.create_edit.PortfolioEditFragment
import com.gallarix.cryptocyrrency.ui.price_alerts.create_edit.PriceAlertsEditFragment
import com.gallarix.cryptocyrrency.util.percent
import com.gallarix.cryptocyrrency.util.price
import com.google.android.material.chip.ChipGroup
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.onesignal.OneSignal
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.concurrent.TimeUnit

/** Coin detail (J19, J20, J23, J24) from MainActivity against the coin-data stand-in. */
@RunWith(RobolectricTestRunner::class)
class DetailTest {

    /**
     * GET when there is no body and a JSON POST otherwise; the answer is parsed as a generic
     * element because some endpoints return arrays and others objects.
     */
    private fun call(path: String, body: String? = null): JsonElement {
        val c = URL(TestApp.server.baseUrl() + path).openConnection() as HttpURLConnection
        if (body != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return JsonParser.parseString(c.inputStream.bufferedReader().readText())
    }

    /**
     * currency2 becomes a JSON null when absent and a quoted code otherwise; the first element of
     * the returned array is the coin.
     */
    private fun coin(cid: Int, currency: String = "USD", currency2: String? = null): JsonObject = call("/currency/v3/get_by_cids",
        """{"c_ids":[$cid],"currency1":"$currency","currency2":${currency2?.let { "\"$it\"" }},"fields":["p_1h","p_24h","p_7d"],"isNeedTags":true}""")
        .asJsonArray[0].asJsonObject

    /** Starts the app with the chart's one-time hint already seen, so the only dialogs are the screens' own. */
    private fun start(): MainActivity {
        TestApp.server
        // The hint flag is set before any detail is opened, so no hint dialog can get in the way
        // of the dialogs the tests check.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { PrefManager(it).chartHintShawn(true) }
    }

    /**
     * The fragment in the main placeholder, used to tell which screen is showing.
     */
    private fun MainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_placeholder)

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.toolbar() = findViewById<Toolbar>(R.id.detail_toolbar)

    /** Opens the detail as the deep link does and waits for its general tab. */
    private fun MainActivity.openAndWait(cid: Int, currency: String = "USD", currency2: String? = null) {
        openDetail(cid, currency, currency2, true)
        // A non-empty price is the sign that the general tab has loaded.
        TestApp.waitUntil { findViewById<TextView>(R.id.detail_price)?.text?.isNotEmpty() == true }
    }

    private fun MainActivity.tab(index: Int) {
        // Moves the pager directly; the idle pass lets the page's fragment attach and start
        // loading.
        findViewById<ViewPager2>(R.id.viewpager).currentItem = index
        TestApp.waitUntil { true }
    }

    /**
     * Parses a percent text such as "1,25%" to 1.25f, so a comma decimal separator is accepted
     * too.
     */
    private fun percentOf(text: String) = text.trimEnd('%').replace(",", ".").toFloat()

    /**
     * Creates an active, non-repeating alert for this device's OneSignal user with a 1000000 USD
     * target; the answer carries createdId.
     */
    private fun createAlert(cid: Int) = call("/notification/create", """{"one_signal_user_id":"${OneSignal.getDeviceState()!!.userId}",
        "c_id":$cid,"repeating":false,"is_active":true,"compare_price_for_more":1000000,"currency":"USD"}""")

    @Test
    fun tapInHomeListShowsCoinPriceChangesAndTags() {
        val activity = start()
        val list = activity.findViewById<RecyclerView>(R.id.home_list)
        // Needs at least two rows, because row 1 is opened and the checks below expect it to be
        // cid 1027.
        TestApp.waitUntil { (list.adapter?.itemCount ?: 0) > 1 }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        TestApp.waitUntil { activity.findViewById<TextView>(R.id.detail_price)?.text?.isNotEmpty() == true }
        val eth = coin(1027)

        // Title format is "#rank SYMBOL Name".
        assertEquals("#${eth["rank"].asInt} ETH Ethereum", activity.toolbar().title)
        // The expected text uses the app's own price formatter, so the value is checked, not the
        // formatting rules.
        assertEquals(eth["p1"].asFloat.price("USD", true), activity.text(R.id.detail_price))
        // the changes move a little with the stand-in's clock between the app's request and this one
        for ((id, key) in listOf(R.id.percent_detail_1h to "p_1h", R.id.percent_detail_1d to "p_24h", R.id.vol7d to "p_7d"))
            // Each change must be within 0.015 percentage points of the server's value.
            assertEquals(key, eth[key].asFloat, percentOf(activity.text(id)), 0.015f)
        val chips = activity.findViewById<ChipGroup>(R.id.tag_chips)
        val chipTexts = (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() }
        val tags = eth["tags"].asJsonArray.map { it.asJsonObject["name"].asString }
        // The chip count must equal the tag count, empty names included, while only non-empty
        // names are checked among the chip texts.
        assertEquals(tags.size, chipTexts.size)
        assertTrue(chipTexts.toString(), chipTexts.containsAll(tags.filter { it.isNotEmpty() }))

        chips.getChildAt(0).performClick()
        TestApp.waitUntil { activity.screen() is TagScreen }
        // Tapping the first chip opens TagScreen with that tag's id under "tagIdKey".
        assertEquals(eth["tags"].asJsonArray[0].asJsonObject["id"].asInt, activity.screen()!!.requireArguments().getInt("tagIdKey"))

        // in another currency, with the price in a second one
        activity.openAndWait(1027, "EUR", "BTC")
        val inEur = coin(1027, "EUR", "BTC")
        assertEquals(inEur["p1"].asFloat.price("EUR", true), activity.text(R.id.detail_price))
        // p2 is the price in the second currency.
        assertEquals(inEur["p2"].asFloat.price("BTC", true), activity.text(R.id.detail_price_2))
    }

    @Test
    fun menuTogglesFavoriteAndOpensTheCoinsAlertOrTheLimit() {
        val activity = start()
        activity.openAndWait(1027)
        TestApp.waitUntil { activity.toolbar().menu.findItem(R.id.action_alerts).isVisible }
        // performIdentifierAction runs the item's handler as a tap does; the second call below
        // turns the favorite off again.
        activity.toolbar().menu.performIdentifierAction(R.id.action_favorite, 0)
        TestApp.waitUntil { FavoritesPreferences.isFavorite(activity, 1027) }
        activity.toolbar().menu.performIdentifierAction(R.id.action_favorite, 0)
        TestApp.waitUntil { !FavoritesPreferences.isFavorite(activity, 1027) }

        // an unpaid user with as many active alerts (on other coins) as allowed gets the limit, not a new alert
        val others = listOf(1, 825, 1839, 5426, 52, 2010, 74).take(Firebase.remoteConfig.getLong("max_alerts").toInt())
        // max_alerts from Remote Config sets how many other coins get an alert, at most the seven
        // listed.
        others.forEach { createAlert(it) }
        activity.supportFragmentManager.popBackStackImmediate()
        // Reopened so the screen loads again after the alerts were created.
        activity.openAndWait(1027)
        TestApp.waitUntil { activity.toolbar().menu.findItem(R.id.action_alerts).isVisible }
        activity.toolbar().menu.performIdentifierAction(R.id.action_alerts, 0)
        TestApp.waitUntil { true }
        // With the limit reached, the detail stays on screen and the latest dialog is the limit
        // dialog.
        assertTrue(activity.screen() is DetailFragment)
        assertEquals(activity.getString(R.string.price_alert_limit_title), shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).title)

        // the coin's own alert is opened for editing
        val id = createAlert(1027).asJsonObject["createdId"].asInt
        activity.supportFragmentManager.popBackStackImmediate()
        activity.openAndWait(1027)
        TestApp.waitUntil { activity.toolbar().menu.findItem(R.id.action_alerts).isVisible }
        activity.toolbar().menu.performIdentifierAction(R.id.action_alerts, 0)
        TestApp.waitUntil { activity.screen() is PriceAlertsEditFragment }
        // The editor receives the alert as a Serializable under "PRICE_ALERT_ITEM".
        val alert = activity.screen()!!.requireArguments().getSerializable("PRICE_ALERT_ITEM") as RemoteAlert
        assertEquals(id to 1027, alert.id to alert.c_id)
    }

    @Test
    fun holdingsComeFromRealmAndAddToPortfolioAsksWhichPortfolio() {
        val activity = start()
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction {
                // Two rows for the same coin in portfolios 1 and 3; 2.0 + 1.5 = 3.5 is the
                // quantity the holdings block must show.
                it.insert(PortfolioItem().apply { id = 1; cid = 1; portfolioId = 1; quantity = 2.0; totalCost = 80000.0; transactionCurrency = "USD"; portfolioCurrency = "USD" })
                it.insert(PortfolioItem().apply { id = 2; cid = 1; portfolioId = 3; quantity = 1.5; totalCost = 60000.0; transactionCurrency = "USD"; portfolioCurrency = "USD" })
            }
        }
        activity.openAndWait(1)
        TestApp.waitUntil { activity.findViewById<View>(R.id.portfolio_group).visibility == View.VISIBLE }
        // While holdings exist, the add-to-portfolio button is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.detail_add_to_portfolio).visibility)
        // Checked with startsWith, so trailing decimals in the shown quantity do not matter.
        assertTrue(activity.text(R.id.detail_quantity), activity.text(R.id.detail_quantity).startsWith("3.5"))

        activity.supportFragmentManager.popBackStackImmediate()
        // cid 1027 has no rows, so the add button is shown instead.
        activity.openAndWait(1027)
        TestApp.waitUntil { activity.findViewById<View>(R.id.detail_add_to_portfolio).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.detail_add_to_portfolio).performClick()
        // The picker belongs to the detail fragment, so it is looked up in that fragment's child
        // FragmentManager.
        val fragments = activity.screen()!!.childFragmentManager
        TestApp.waitUntil { fragments.fragments.any { it is PortfolioSelectDialog } }
        val dialog = fragments.fragments.first { it is PortfolioSelectDialog } as PortfolioSelectDialog
        // The portfolios offered are the ids present in Realm, 1 and 3, in that order.
        assertEquals(listOf(1, 3), dialog.portfolioIds)
        val rows = dialog.requireView().findViewById<RecyclerView>(R.id.selection_dialog_recycler)
        // Row 1 is portfolio 3; the editor must get that id and an asset whose crypto.chartId is
        // the coin.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        TestApp.waitUntil { activity.screen() is PortfolioEditFragment }
        val args = activity.screen()!!.requireArguments()
        assertEquals(3, args.getInt("portfolioIdKey"))
        assertEquals(1027, (args.getSerializable("REMOTE_ASSET_ITEM") as RemoteAsset).crypto.chartId)
    }

    @Test
    fun marketsListTheCoinsPairsInTheChosenOrder() {
        val activity = start()
        activity.openAndWait(1027)
        activity.tab(1)
        val recycler = activity.findViewById<RecyclerView>(R.id.markets_recycler)
        TestApp.waitUntil { (recycler.adapter?.itemCount ?: 0) > 0 }
        // Expected rows are built the way the adapter shows them: exchange name with "Exchange"
        // removed followed by the pair, then the USD 24h volume and price as Float.
        val pairs = call("/market_pair?c_id=1027").asJsonObject["data"].asJsonObject["market_pairs"].asJsonArray.map { it.asJsonObject }
            .map { Triple(it["exchange"].asJsonObject["name"].asString.replace("Exchange", "") + it["market_pair"].asString,
                it["quote"].asJsonObject["USD"].asJsonObject["volume_24h"].asDouble.toFloat(), it["quote"].asJsonObject["USD"].asJsonObject["price"].asDouble.toFloat()) }
        val shown = { (recycler.adapter as MarketsAdapter).items.map { Triple(it.exchange + it.pair, it.volume, it.price) } }
        // The rows are compared as sets first, then by their default order, which is by volume
        // with the highest first.
        assertEquals(pairs.toSet(), shown().toSet())
        assertEquals(pairs.map { it.second }.sortedDescending(), shown().map { it.second })

        activity.findViewById<View>(R.id.header_exchange_pair).performClick()
        // After the exchange/pair header is tapped, names compared up to the first space and
        // before "ETH/" must be in ascending order.
        TestApp.waitUntil { shown().map { it.first.substringBefore(" ").substringBefore("ETH/") } == pairs.map { it.first.substringBefore(" ").substringBefore("ETH/") }.sorted() }
        activity.findViewById<View>(R.id.header_current_price).performClick()
        // The first tap on the price header sorts ascending and the second sorts descending.
        TestApp.waitUntil { shown().map { it.third } == pairs.map { it.third }.sorted() }
        activity.findViewById<View>(R.id.header_current_price).performClick()
        TestApp.waitUntil { shown().map { it.third } == pairs.map { it.third }.sortedDescending() }
        // The header label then carries the ↓ arrow.
        assertEquals(activity.getString(R.string.by_price).format("↓"), activity.text(R.id.header_current_price))
    }

    @Test
    fun marketsStopAtTheDailyQuotaOfAnUnpaidUser() {
        val activity = start()
        activity.openAndWait(1027)
        activity.tab(1)
        TestApp.waitUntil { (activity.findViewById<RecyclerView>(R.id.markets_recycler).adapter?.itemCount ?: 0) > 0 }
        // each answered request is counted in Realm; fill the count up past the threshold
        val threshold = Firebase.remoteConfig.getLong("marketsThreshold").toInt()
        // Opening markets once has recorded one answered request.
        assertEquals(1, DBSource().get24hUsedQuota())
        // Non-empty records for cid 1 count towards the quota without blocking any coin; together
        // with the existing record they make threshold + 1.
        Realm.getDefaultInstance().use { r -> r.executeTransaction { repeat(threshold) { _ -> it.insert(MarketsRequestData.buildClass(1, "BTC", false)) } } }
        // Cleared so the latest dialog can only come from the blocked request below.
        ShadowDialog.reset()

        activity.supportFragmentManager.popBackStackImmediate()
        activity.openAndWait(5426)
        activity.tab(1)
        TestApp.waitUntil { ShadowDialog.getLatestDialog() != null }
        // Over the quota the list stays empty and an error dialog is shown.
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.markets_recycler).adapter!!.itemCount)
        assertEquals(activity.getString(R.string.something_wrong), shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message)
        // The count is unchanged at threshold + 1, so the blocked request was not counted.
        assertEquals(threshold + 1, DBSource().get24hUsedQuota())
    }

    @Test
    fun quotaCountsAnsweredRequestsOfTheLastDayAndEmptyAnswersBlockTheCoin() {
        start()
        val now = System.currentTimeMillis()
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction {
                // Non-empty answers for cid 1 aged 0, 23 and 25 hours, and an empty answer for cid
                // 52 from 1 hour ago.
                for ((age, empty) in listOf(0L to false, 23L to false, 25L to false, 1L to true))
                    it.insert(MarketsRequestData.buildClass(if (empty) 52 else 1, "X", empty).apply { setTimeStamp(now - TimeUnit.HOURS.toMillis(age)) })
                // An empty answer for cid 74 from six days ago.
                it.insert(MarketsRequestData.buildClass(74, "DOGE", true).apply { setTimeStamp(now - TimeUnit.DAYS.toMillis(6)) })
            }
        }
        val db = DBSource()
        // The count is 2, the 0 h and 23 h answers: the 25 h one falls outside the last day and
        // empty answers are not counted.
        assertEquals(2, db.get24hUsedQuota())
        // A recent empty answer blocks cid 52, the six-day-old one no longer blocks cid 74, and
        // cid 1 has only non-empty answers.
        assertTrue(db.isEmptyMarkets(52))
        assertFalse(db.isEmptyMarkets(74))
        assertFalse(db.isEmptyMarkets(1))
    }

    @Test
    fun infoComesFromTheServerOnceThenFromRealmForTwoDays() {
        val activity = start()
        activity.openAndWait(1027)
        activity.tab(2)
        TestApp.waitUntil { activity.findViewById<TextView>(R.id.info_header_category)?.text?.isNotEmpty() == true }
        // Fetched directly from the server to give the expected header, date and links.
        val info = call("/coin_info?symbol=ETH").asJsonObject
        val header = TestApp.shownTexts(activity.findViewById(R.id.info_recycler))
        // The header texts include the name with its symbol, the category "Coin" and the
        // description.
        assertTrue(header.toString(), header.containsAll(listOf("Ethereum (ETH)", "Coin", info["description"].asString)))
        // The dateAdded seconds are multiplied by 1000, formatted with CoinInfo.sdf, and put into
        // genesis_date_format.
        assertEquals(activity.getString(R.string.genesis_date_format).format(CoinInfo.sdf.format(Date(info["dateAdded"].asLong * 1000))), activity.text(R.id.info_header_date))
        val links = (activity.findViewById<RecyclerView>(R.id.info_recycler).adapter as InfoAdapter).items.map { it.url }
        // The link rows are website, twitter, reddit and src, in that order.
        assertEquals(listOf("website", "twitter", "reddit", "src").map { info[it].asString }, links)
        // copyFromRealm detaches the row, so it can be read and edited after the Realm is closed.
        val cached = { Realm.getDefaultInstance().use { r -> r.copyFromRealm(r.where(CoinInfoDb::class.java).equalTo("symbol", "ETH").findFirst()!!) } }
        assertEquals(info["website"].asString, cached().website)

        // a link opens externally
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(info["website"].asString)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        // Row 1 is the website link; the resolver registered above lets ACTION_VIEW start an
        // activity, whose data is then checked.
        activity.findViewById<RecyclerView>(R.id.info_recycler).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(info["website"].asString, shadowOf(activity).nextStartedActivity.dataString)

        // within two days the stored row is shown; after that the server answers again
        val reopen = { desc: String, age: Long ->
            val row = cached().apply { description = desc; timeStamp = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(age) }
            Realm.getDefaultInstance().use { r -> r.executeTransaction { it.insertOrUpdate(row) } }
            activity.supportFragmentManager.popBackStackImmediate()
            activity.openAndWait(1027)
            activity.tab(2)
            TestApp.waitUntil { activity.findViewById<TextView>(R.id.info_header_category)?.text?.isNotEmpty() == true }
            TestApp.shownTexts(activity.findViewById(R.id.info_recycler))
        }
        // At 47 hours old the edited row is still within two days, so its description is shown.
        assertTrue(reopen("kept in Realm", 47).contains("kept in Realm"))
        // At 49 hours the row is too old, so the server's description is shown again.
        assertTrue(reopen("too old", 49).contains(info["description"].asString))
        // The server's answer also replaces the cached row.
        assertEquals(info["description"].asString, cached().description)
    }
}
