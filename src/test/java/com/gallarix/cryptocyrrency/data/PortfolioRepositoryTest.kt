/*
 * Checks the portfolio's arithmetic end to end. Transactions are written through DBSource, and
 * PortfolioRepository.portfolioById reads them back priced by the local coin-data server. The test
 * then recomputes each expected figure from that server's raw JSON, so the assertions follow
 * whatever prices it serves. setUp builds a new repository from AppModule's clients before each
 * test. Comparisons are rounded to 8 decimals HALF_UP on both sides, and the sorting test drives
 * PortfolioPageVm and waits on its LiveData for each re-sort.
 */
package com.gallarix.cryptocyrrency.data

import android.app.Application
import com.gallarix.cryptocyrrency.TestApp
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAsset
import com.gallarix.cryptocyrrency.data.db.DBSource
import com.gallarix.cryptocyrrency.data.db.PortfolioItem
import com.gallarix.cryptocyrrency.di.AppModule
import com.gallarix.cryptocyrrency.ui.business.data.PortfolioListHeader
import com.gallarix.cryptocyrrency.ui.portfolio.page.PortfolioPageVm
import com.gallarix.cryptocyrrency.util.OHLC
import io.realm.Realm
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

/** The portfolio's rules: profit/loss and currency conversion in PortfolioRepository, PortfolioPageVm's sorting. */
@RunWith(RobolectricTestRunner::class)
class PortfolioRepositoryTest {

    private lateinit var repo: PortfolioRepository
    /**
     * Ten days back, so the transactions have a past date; the conversion test asks the
     * historical-rate endpoint for this same instant in seconds.
     */
    private val date = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10)

    @Before
    fun setUp() {
        // Reading the lazy server starts it and points the app's URL settings at it before
        // AppModule builds its API clients.
        TestApp.server
        val app: Application = RuntimeEnvironment.getApplication()
        val m = AppModule(app)
        repo = PortfolioRepository(m.provideCryptoApi(app), m.provideCompareApi(app), DBSource())
    }

    /** Saves a transaction as the editor does: in the portfolio's USD its converted cost is the cost. */
    private fun save(cid: Int, qty: String, cost: String, currency: String = "USD") = DBSource().saveAsset(
        RemoteAsset(-1, 0, cid, qty.toBigDecimal(), cost.toBigDecimal(), currency, date, null)
            .apply { if (currency == "USD") totalCostInPortfolioCurrency = cost.toBigDecimal() })

    /** The stand-in's get_by_cids answer in [currency], by cid. */
    private fun coins(currency: String, vararg cids: Int): Map<Int, JSONObject> {
        // Expected prices come from a direct POST to the server, not through the repository, so
        // the repository's own answers are not used to check themselves.
        val c = URL(TestApp.server.baseUrl() + "/currency/v3/get_by_cids").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // p_24h and v1 are asked for by name; the tests also read p1, rank and symbol from the
        // same objects.
        c.outputStream.use { it.write(JSONObject().put("c_ids", JSONArray(cids.toList())).put("currency1", currency)
            .put("fields", JSONArray(listOf("p_24h", "v1"))).toString().toByteArray()) }
        val a = JSONArray(c.inputStream.reader().readText())
        // Keyed by c_id, so lookups do not depend on the order of the server's array.
        return (0 until a.length()).map { a.getJSONObject(it) }.associateBy { it.getInt("c_id") }
    }

    /**
     * Goes through the Double's decimal string, so 0.1 becomes exactly 0.1 and not the long binary
     * expansion that BigDecimal(Double) would give.
     */
    private fun JSONObject.dec(key: String) = getDouble(key).toString().toBigDecimal()
    /**
     * Percent change from then to now: divide at 18 decimals HALF_DOWN, subtract 1, multiply by
     * 100 and round to 8 places; for example now 5000 and then 4000 gives 1.25 − 1 = 0.25, which
     * becomes 25.00000000.
     */
    private fun pct(now: BigDecimal, then: BigDecimal) =
        now.divide(then, 18, RoundingMode.HALF_DOWN).subtract(BigDecimal.ONE).multiply(BigDecimal(100)).setScale(8, RoundingMode.HALF_UP)
    /**
     * BigDecimal.equals is scale-sensitive, so both sides are set to scale 8 first; 1.5 and
     * 1.50000000 then compare equal.
     */
    private fun assertSame(expected: BigDecimal, actual: BigDecimal) = assertEquals(expected.setScale(8, RoundingMode.HALF_UP), actual.setScale(8, RoundingMode.HALF_UP))
    /**
     * Portfolio 0 in the given currency with sort code 19, which the sorting test maps to save
     * order; blockingGet waits for the reactive result.
     */
    private fun portfolio(currency: String): Pair<List<RemoteAsset>, PortfolioListHeader> = repo.portfolioById(0, currency, 19, OHLC.HIDE).blockingGet()

    @Test
    fun headerTotalDayChangeAndAllTimeProfitLoss() {
        save(5426, "10", "1000")
        save(1, "0.01", "1000")
        save(74, "20000", "2000")
        save(999999, "1", "500") // a coin the server doesn't know is left out
        val (assets, header) = portfolio("USD")
        val c = coins("USD", 5426, 1, 74)
        // The holdings come back in save order, and cid 999999 is absent.
        assertEquals(listOf(5426, 1, 74), assets.map { it.cid })
        // Expected worth of one holding is the server's p1 times the saved quantity.
        val value = { a: RemoteAsset -> c[a.cid]!!.dec("p1") * a.quantity }
        assets.forEach { assertSame(value(it), it.getCurrentTotalCost()) }
        val total = assets.sumOf { value(it) }
        // The paid total used below is 4000 = 1000 + 1000 + 2000; the 500 paid for the unknown
        // coin is not counted.
        assertSame(total, header.totalCost)
        // all time: against what was paid for the coins shown
        assertSame(total - BigDecimal(4000), header.changeAllTimeValue)
        assertEquals(pct(total, BigDecimal(4000)), header.changeAllTimePercent.setScale(8, RoundingMode.HALF_UP))
        // 24h: against the value a day ago, each coin's value taken back by its 24h change
        val dayAgo = assets.sumOf { value(it).divide(BigDecimal.ONE + c[it.cid]!!.dec("p_24h").divide(BigDecimal(100)), 18, RoundingMode.HALF_DOWN) }
        // A coin that is up p percent over 24h was worth value / (1 + p/100) a day ago; for
        // example 110 now with p_24h 10 gives 100. The past values are summed per coin before the
        // percent is taken, so each coin's change is weighted by its value.
        assertEquals(pct(total, dayAgo), header.change24hPercent.setScale(8, RoundingMode.HALF_UP))
    }

    @Test
    fun costsAreConvertedToThePortfolioCurrencyByTheHistoricalRateAndCachedInRealm() {
        // Bought in EUR, so save leaves totalCostInPortfolioCurrency unset and the repository has
        // to convert the cost.
        save(1, "1", "60000", "EUR")
        // Historical EUR rate at the transaction time in seconds. It passes through Float because
        // the Realm row holds the converted cost as a Float, as the 50000f write below shows.
        val rate = { to: String ->
            JSONObject(URL("${TestApp.server.baseUrl()}/data/pricehistorical?fsym=EUR&tsyms=$to&ts=${date / 1000}").readText())
                .getJSONObject("EUR").getDouble(to).toFloat().toString().toBigDecimal()
        }
        // USD first and then EUR: the second pass checks that a change of portfolio currency
        // converts the cost again instead of reusing the stored USD figure.
        for (currency in listOf("USD", "EUR")) {
            val cost = (rate(currency) * BigDecimal("60000")).toFloat()
            val (assets, header) = portfolio(currency)
            assertEquals(cost, assets[0].totalCostInPortfolioCurrency.toFloat())
            val worth = coins(currency, 1)[1]!!.dec("p1")
            // With quantity 1, the header total is just the coin's price in that currency.
            assertSame(worth, header.totalCost)
            assertSame(worth - cost.toString().toBigDecimal(), header.changeAllTimeValue)
            // The converted cost is written back to the Realm row together with the currency it is
            // in.
            val stored = DBSource().getItemsByPortfolioId(0)[0]
            assertEquals(currency to cost, stored.portfolioCurrency to stored.totalCostInPortfolioCurrency)
        }
        // a cached cost in the portfolio's currency is used as it is
        Realm.getDefaultInstance().use { r -> r.executeTransaction { it.where(PortfolioItem::class.java).findFirst()!!.totalCostInPortfolioCurrency = 50000f } }
        // After the EUR pass the row already says EUR, so the hand-written 50000 is returned as it
        // is rather than recomputed from the rate.
        assertEquals(50000f, portfolio("EUR").first[0].totalCostInPortfolioCurrency.toFloat())
    }

    @Test
    fun thePageSortsByEachOptionBothWays() {
        save(5426, "10", "1000")
        save(1, "0.01", "1000")
        save(74, "20000", "2000")
        val c = coins("USD", 5426, 1, 74)
        // Paid amount and quantity per cid repeat the saves above; they feed the worth and the
        // worth-over-paid keys.
        val paid = mapOf(5426 to 1000.0, 1 to 1000.0, 74 to 2000.0)
        val qty = mapOf(5426 to 10.0, 1 to 0.01, 74 to 20000.0)
        val inserted = listOf(5426, 1, 74)
        // Each sort code maps to the value the page should order by: 1 rank, 11 24h change, 15
        // worth, 17 worth over paid, 19 save order, 21 symbol, 23 v1. Code + 1 is the descending
        // form of each.
        val keys = mapOf<Int, (Int) -> Comparable<*>>(
            1 to { c[it]!!.getInt("rank") },
            11 to { c[it]!!.getDouble("p_24h") },
            15 to { c[it]!!.getDouble("p1") * qty[it]!! },
            17 to { c[it]!!.getDouble("p1") * qty[it]!! / paid[it]!! },
            19 to { inserted.indexOf(it) },
            21 to { c[it]!!.getString("symbol") },
            23 to { c[it]!!.getDouble("v1") })
        // initWith takes the OHLC option's oldValue, not the enum, and a lowercase currency code.
        val vm = PortfolioPageVm(repo).apply { initWith(0, "usd", 19, OHLC.HIDE.oldValue, "") }
        var shown: List<Int>? = null
        // observeForever needs no lifecycle owner; each emission records the shown cids in order.
        vm.itemLiveData.observeForever { shown = it.first.map { a -> a.cid } }
        for ((code, key) in keys) for (desc in listOf(false, true)) {
            // Expected order is the save order sorted by the key, with the comparator reversed for
            // descending.
            val expected = inserted.sortedWith(compareBy(key).let { if (desc) it.reversed() else it })
            // Cleared before each change so the wait ends only on an answer to this sorting, not
            // on the previous one.
            shown = null
            vm.onSortingChanged(code + if (desc) 1 else 0)
            vm.requestItems(0)
            TestApp.waitUntil { shown != null }
            assertEquals("sorting ${code + if (desc) 1 else 0}", expected, shown)
        }
    }
}
