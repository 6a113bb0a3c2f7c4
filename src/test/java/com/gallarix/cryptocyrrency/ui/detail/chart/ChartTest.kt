/*
 * Drives the coin detail's price chart under Robolectric against TestApp.server. It checks what
 * the LineChart, CandleStickChart and BarChart hold against rows fetched straight from the same
 * server endpoints. The helpers rows, f and assertNear fetch those rows and compare series, and
 * openDetail opens a coin and waits for its source label before anything is read. Each click that
 * changes the scale or the chart type must be followed by a wait on the chart's entry count,
 * because the reload finishes later. The last two tests call CCOhlc's parsers and
 * ChartCombinedData directly, without any UI.
 */
package com.gallarix.cryptocyrrency.ui.detail.chart

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.TestApp
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.OHLCVHistorical
import com.gallarix.cryptocyrrency.api.entities.cryptocompare.CCOhlc
import com.gallarix.cryptocyrrency.api.entities.cryptocompare.Datum
import com.gallarix.cryptocyrrency.data.ChartsRepository
import com.gallarix.cryptocyrrency.ui.detail.TradingViewFragment
import com.gallarix.cryptocyrrency.util.MyFormatter
import com.gallarix.cryptocyrrency.util.SCALE
import com.gallarix.cryptocyrrency.util.percent
import com.gallarix.cryptocyrrency.util.price
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.CandleStickChart
import com.github.mikephil.charting.charts.LineChart
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/** The price chart of the coin detail (J21, J22b) against the coin-data stand-in, and the rules it rests on. */
@RunWith(RobolectricTestRunner::class)
class ChartTest {

    /**
     * Fetches a path from the test server and returns its rows as objects. It accepts either shape
     * the endpoints answer with: a bare JSON array, or an object whose "Data" field holds the
     * array.
     */
    private fun rows(path: String): List<JsonObject> =
        JsonParser.parseString(URL(TestApp.server.baseUrl() + path).readText()).let { if (it.isJsonArray) it else it.asJsonObject["Data"] }
            .asJsonArray.map { it.asJsonObject }

    /**
     * Reads a numeric field as Float, the type chart entries hold, so expected and shown values
     * compare without a Double/Float mismatch.
     */
    private fun JsonObject.f(key: String) = this[key].asDouble.toFloat()

    /**
     * Rounds each value to six decimals, so a scaled result such as 11 × 0.9 compares equal to 9.9
     * despite binary floating error.
     */
    private fun List<Double>.r() = map { Math.round(it * 1e6) / 1e6 }

    /** The stand-in's current day moves with its clock, so its points are matched closely, not exactly. */
    private fun assertNear(expected: List<Float>, actual: List<Float>) {
        // The sizes are checked first because zip would otherwise silently drop the extra points
        // of the longer list.
        assertEquals(expected.size, actual.size)
        // The tolerance is relative to each expected value: a close of 30000 may differ by 0.3. An
        // expected zero must match exactly.
        expected.zip(actual).forEach { (e, a) -> assertEquals(e, a, abs(e) * 1e-5f) }
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Uses the four-argument openDetail of MainActivity with "USD", null and true, then blocks
     * until the detail has filled its source label.
     */
    private fun MainActivity.openDetail(cid: Int) {
        openDetail(cid, "USD", null, true)
        // The safe calls cover the moment before the detail view is inflated, when src_label is
        // not yet found.
        TestApp.waitUntil { findViewById<TextView>(R.id.src_label)?.text?.isNotEmpty() == true }
    }

    /**
     * TestApp.server is evaluated only for its side effect, before the activity is built and
     * starts loading.
     */
    private fun start(): MainActivity {
        TestApp.server
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun chartHoldsTheHistoryOfTwoScalesAsLineOrCandles() {
        val activity = start()
        activity.openDetail(1)
        val line = activity.findViewById<LineChart>(R.id.line_chart_dt)
        val candles = activity.findViewById<CandleStickChart>(R.id.candle_stick_chart_dt)
        // 1D: 90 steps of 16 minutes from CryptoCompare, drawn as a line with the volume bars
        val day = rows("/data/histominute?fsym=BTC&tsym=USDT&limit=90&aggregate=16").filter { it.f("close") > 0 }
        // Reads the y of every entry in the line's first data set, in index order.
        val closes = line.data.getDataSetByIndex(0).let { s -> (0 until s.entryCount).map { s.getEntryForIndex(it).y } }
        // The expected rows drop zero closes because the parser drops them too, as the parseCC
        // case below shows for the row at time 200.
        assertNear(day.map { it.f("close") }, closes)
        val bars = activity.findViewById<BarChart>(R.id.bar_chart_dt).data.getDataSetByIndex(0)
        // Volumes are matched exactly, entry by entry, against the raw volumeto of the same rows.
        assertEquals(day.map { it.f("volumeto") }, (0 until bars.entryCount).map { bars.getEntryForIndex(it).y })
        // handed to the general tab: change over the span, max/min and the scale
        assertEquals(((closes.last() / closes.first() - 1f) * 100f).percent(), activity.text(R.id.detail_price_percentage))
        assertEquals(closes.max().price("USD"), activity.text(R.id.max_value))
        assertEquals(closes.min().price("USD"), activity.text(R.id.min_value))
        // The stats label is the price_stats_format string filled with the scale name.
        assertEquals(activity.getString(R.string.price_stats_format, "1D"), activity.text(R.id.price_stats))
        // the one-time hint
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The hint is dismissed so later clicks reach the detail. It is also counted once at the
        // end of the test.
        ShadowDialog.getLatestDialog().dismiss()

        // 1W as candles: 84 steps of 2 hours
        activity.findViewById<View>(R.id.day7).performClick()
        // Switching to 1W and then to candles makes the candle chart load the weekly data: 84
        // steps × 2 hours = 168 hours.
        activity.findViewById<View>(R.id.show_candle).performClick()
        val week = rows("/data/histohour?fsym=BTC&tsym=USDT&limit=84&aggregate=2").filter { it.f("close") > 0 }
        // Waiting on visibility alone could read candles still holding the previous scale. The
        // entry count must also equal the week's row count.
        TestApp.waitUntil { candles.visibility == View.VISIBLE && candles.data?.getDataSetByIndex(0)?.entryCount == week.size }
        val set = candles.data.getDataSetByIndex(0)
        val ohlc = (0 until set.entryCount).map { set.getEntryForIndex(it) }
        // Open, high, low and close are flattened in that order, so each candle is compared field
        // by field with its row.
        assertNear(week.flatMap { listOf(it.f("open"), it.f("high"), it.f("low"), it.f("close")) }, ohlc.flatMap { listOf(it.open, it.high, it.low, it.close) })
        assertEquals(View.GONE, line.visibility)
        // In candle mode the maximum is the highest high, not the highest close.
        assertEquals(ohlc.maxOf { it.high }.price("USD"), activity.text(R.id.max_value))
        assertEquals(activity.getString(R.string.price_stats_format, "1W"), activity.text(R.id.price_stats))

        // scale and chart type are kept: the detail opens again on 1W candles, without the hint
        activity.supportFragmentManager.popBackStackImmediate()
        // After popping the back stack the detail is a new fragment, so the chart view must be
        // looked up again.
        activity.openDetail(1)
        val again = activity.findViewById<CandleStickChart>(R.id.candle_stick_chart_dt)
        TestApp.waitUntil { again.data?.getDataSetByIndex(0)?.entryCount == week.size }
        assertEquals(View.VISIBLE, again.visibility)
        assertEquals(activity.getString(R.string.price_stats_format, "1W"), activity.text(R.id.price_stats))
        // Only one dialog was shown across both openings, so the hint does not come back.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun touchingTheLineOrTheCandlesShowsThePointUnderTheFinger() {
        val activity = start()
        activity.openDetail(1)
        // The hint is dismissed first, so the touches reach the chart.
        ShadowDialog.getLatestDialog().dismiss()
        fun touch(chart: View, action: Int) = chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, chart.height / 2f, 0))
        // the first point of the line, with the time of the first volume bar
        val line = activity.findViewById<LineChart>(R.id.line_chart_dt)
        val bars = activity.findViewById<BarChart>(R.id.bar_chart_dt)
        // The touch lands at x = 0 and half the chart's height, which selects the first entry.
        touch(line, MotionEvent.ACTION_DOWN)
        assertTrue(activity.findViewById<View>(R.id.current_price1).isShown)
        assertEquals(line.data.getDataSetByIndex(0).getEntryForIndex(0).y.price("USD"), activity.text(R.id.current_price1))
        // The time readout uses the bar chart's x formatter at index 0, so the line and the bars
        // share one x index.
        assertEquals(bars.xAxis.valueFormatter.getFormattedValue(0f), activity.text(R.id.current_time))
        touch(line, MotionEvent.ACTION_UP)
        // Lifting the finger hides the readout again.
        assertFalse(activity.findViewById<View>(R.id.current_price1).isShown)

        // the first candle's high and low
        activity.findViewById<View>(R.id.show_candle).performClick()
        val candles = activity.findViewById<CandleStickChart>(R.id.candle_stick_chart_dt)
        // Waits for the candle data after the switch before touching.
        TestApp.waitUntil { candles.visibility == View.VISIBLE && candles.data != null }
        touch(candles, MotionEvent.ACTION_DOWN)
        val first = candles.data.getDataSetByIndex(0).getEntryForIndex(0)
        // For a candle, the first readout shows the high and the second shows the low.
        assertEquals(first.high.price("USD") to first.low.price("USD"), activity.text(R.id.current_price1) to activity.text(R.id.current_price2))
        assertTrue(activity.findViewById<View>(R.id.current_price2).isShown)
    }

    @Test
    fun whenCryptoCompareRefusesTheCoinTheNextSourceAnswers() {
        val activity = start()
        // CryptoCompare has no USDT-USDT market, on the aggregate or on Coinex
        assertEquals("Error", JsonParser.parseString(URL(TestApp.server.baseUrl() + "/data/histominute?fsym=USDT&tsym=USDT&limit=90&aggregate=16").readText()).asJsonObject["Response"].asString)
        // The pair check above confirms the first source answers "Error", so the detail has to
        // fall back to another source for this coin.
        activity.openDetail(825)
        val line = activity.findViewById<LineChart>(R.id.line_chart_dt)
        // A lambda, so each call re-reads the entries; the wait below polls it until the 1W data
        // replaces the 1D data.
        val shown = { line.data.getDataSetByIndex(0).let { s -> (0 until s.entryCount).map { s.getEntryForIndex(it).y } } }
        // 1D: CryptoBiz ohlc_metrics
        assertNear(rows("/ohlc_metrics/?id=tether&time=daily&currency=USD").map { it.f("price") }, shown())
        // The source label must match what ChartsRepository.getPoweredBy gives for arguments 3 and
        // true.
        assertEquals(ChartsRepository.getPoweredBy(3, true), activity.text(R.id.src_label))

        // 1W: CryptoBiz ohlcv_historical from a week back, 4-hour candles
        activity.findViewById<View>(R.id.day7).performClick()
        // Builds the same time_start the app requests: one week back, as yyyy-MM-dd in the default
        // locale. The query must match for the server to answer the same rows.
        val from = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().apply { add(Calendar.WEEK_OF_YEAR, -1) }.time)
        // Asks for 85 candles of 4 hours each, and the next line reads each quote's USD close.
        val historical = JsonParser.parseString(URL(TestApp.server.baseUrl() + "/ohlcv_historical?c_id=825&count=85&time_start=$from&time_period=hourly&interval=4h").readText())
            .asJsonObject["data"].asJsonObject["quotes"].asJsonArray.map { it.asJsonObject["quote"].asJsonObject["USD"].asJsonObject.f("close") }
        // The 1W data arrives after the click, so the test waits until the count matches before
        // comparing.
        TestApp.waitUntil { shown().size == historical.size }
        assertNear(historical, shown())
        assertEquals(activity.getString(R.string.price_stats_format, "1W"), activity.text(R.id.price_stats))
    }

    @Test
    fun fullScreenButtonOpensTradingViewWithTheSymbol() {
        val activity = start()
        // For c_id 1027, the page below must carry the symbol ETHUSDT.
        activity.openDetail(1027)
        activity.findViewById<View>(R.id.full_screen_chart).performClick()
        // Waits until the placeholder holds a TradingViewFragment.
        TestApp.waitUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_placeholder) is TradingViewFragment }
        // Advances the main looper by 300 ms, so that work posted with a delay has run before the
        // WebView is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // The Robolectric shadow records the arguments of the last loadDataWithBaseURL call.
        val page = shadowOf(activity.findViewById<WebView>(R.id.trading_view)).lastLoadDataWithBaseURL
        assertEquals("https://www.tradingview.com", page.baseUrl)
        assertTrue(page.data, page.data.contains("symbol: \"ETHUSDT\""))
        assertFalse(page.data, page.data.contains("%"))
    }

    @Test
    fun ccOhlcParsesEachSourceAndScalesToTheCurrency() {
        // Three rows, the middle one all zeros, to show that rows with a zero close are dropped.
        val cc = """{"Response":"Success","Message":"","Data":[{"time":100,"open":10,"high":12,"low":9,"close":11,"volumeto":1000},
            {"time":200,"open":0,"high":0,"low":0,"close":0,"volumeto":0},{"time":300,"open":11,"high":13,"low":10,"close":12,"volumeto":2000}]}"""
        // a price of 90 in the currency for 100 USD scales by 0.9; USD and USDT stay as they are; zero closes go
        val eur = CCOhlc.parseCC(cc, "EUR", 90.0, 100.0)
        // A price of 90 against 100 USD gives a factor of 0.9, applied to every price and volume
        // field of each kept row.
        assertTrue(eur.isSuccess)
        assertEquals(listOf(100L, 300L), eur.data.map { it.time })
        // The closes 11 and 12 become 9.9 and 10.8 after scaling.
        assertEquals(listOf(9.9, 10.8), eur.data.map { it.close }.r())
        // For the first row, low 9 → 8.1, open 10 → 9.0, high 12 → 10.8 and volumeto 1000 → 900.
        assertEquals(listOf(8.1, 9.0, 10.8, 900.0), eur.data[0].let { listOf(it.low, it.open, it.high, it.volumeto) }.r())
        // USDT is not scaled, so the closes stay at 11 and 12.
        assertEquals(listOf(11.0, 12.0), CCOhlc.parseCC(cc, "USDT", 90.0, 100.0).data.map { it.close })
        // An "Error" response keeps its message and yields no rows.
        val refused = CCOhlc.parseCC("""{"Response":"Error","Message":"CCCAGG market does not exist","Data":[]}""", "USD", 1.0, 1.0)
        assertFalse(refused.isSuccess)
        assertEquals("CCCAGG market does not exist" to 0, refused.message to refused.data.size)

        // CoinGecko rows are [ms, open, high, low, close]; other lengths are skipped
        val cg = CCOhlc.parseCG("[[1500000, 10, 12, 9, 11], [2000000, 1, 2], [2500000, 11, 13, 10, 0]]", "EUR", 90.0, 100.0)
        // 1500000 ms becomes 1500 s. The two-element row is skipped for its length, and the last
        // row is dropped for its zero close.
        assertEquals(listOf(1500L), cg.map { it.time })
        // The kept row is scaled by 0.9: 10, 12, 9 and 11 become 9.0, 10.8, 8.1 and 9.9.
        assertEquals(listOf(9.0, 10.8, 8.1, 9.9), cg[0].let { listOf(it.open, it.high, it.low, it.close) }.r())

        // CryptoBiz ohlcv_historical: the USD quote, scaled
        val historical = Gson().fromJson("""{"data":{"quotes":[{"quote":{"USD":{"open":10,"high":12,"low":9,"close":11,
            "volume":1000,"market_cap":5,"timestamp":"2024-01-02T03:00:00.000Z"}}}]}}""", OHLCVHistorical::class.java)
        // parseRest reads the USD quote of each entry and scales it, including volume 1000 → 900.
        val rest = CCOhlc.parseRest(historical, "EUR", 90.0, 100.0)
        assertEquals(listOf(9.0, 10.8, 8.1, 9.9, 900.0), rest[0].let { listOf(it.open, it.high, it.low, it.close, it.volumeto) }.r())
        // The time is the parsed timestamp in seconds, not in milliseconds.
        assertEquals(CCOhlc.format.parse("2024-01-02T03:00:00.000Z")!!.time / 1000, rest[0].time)
        // on a device in another zone the trailing Z still means UTC: 2024-01-02T03:00Z is 1704164400
        val zone = CCOhlc.format.timeZone
        // CCOhlc.format is one shared formatter, so its zone is restored in finally; otherwise
        // later tests would parse in GMT+3.
        CCOhlc.format.timeZone = java.util.TimeZone.getTimeZone("GMT+03:00")
        try { assertEquals(1704164400L, CCOhlc.parseRest(historical, "USD", 1.0, 1.0)[0].time) } finally { CCOhlc.format.timeZone = zone }
        // A response with null data gives an empty list, not an exception.
        assertTrue(CCOhlc.parseRest(OHLCVHistorical(null), "EUR", 90.0, 100.0).isEmpty())
    }

    @Test
    fun chartCombinedDataReadsPointsByTheirIndex() {
        // Three points one hour apart; the first has volume 0, to exercise the empty volume text.
        val points = listOf(100.0 to 0.0, 200.0 to 5e6, 250.0 to 7e6).mapIndexed { i, (close, volume) ->
            Datum().apply { time = 1_700_000_000L + i * 3600; this.close = close; volumeto = volume }
        }
        val data = ChartCombinedData(null, null, null, SCALE.WEEK to false, points, null, "")
        // The expected time text uses the week scale's own date pattern.
        val week = SimpleDateFormat(SCALE.WEEK.sdf, Locale.getDefault())
        // The x value is cut down to an index rather than rounded: 1.9 reads point 1, not point 2.
        assertEquals(week.format(Date(points[1].time * 1000)), data.toTime(1.9f))
        // An x beyond the last index reads the last point.
        assertEquals(week.format(Date(points[2].time * 1000)), data.toTime(7f))
        // A zero volume gives an empty string.
        assertEquals("", data.toVolume(0f, "USD"))
        assertEquals(String.format(ChartCombinedData.chartVolumeFormat, MyFormatter.formatVolume("USD", 5e6, false)), data.toVolume(1f, "USD"))
        // The result is consistent with a change measured against the last close of 250: 275 / 250
        // − 1 = 10%.
        assertEquals(10f, data.getPercentage(275f), 1e-4f)
        // The two-argument constructor holds no points, and both lookups then return empty
        // strings.
        assertEquals("" to "", ChartCombinedData(SCALE.DAY to true, "empty").let { it.toTime(0f) to it.toVolume(0f, "USD") })
    }
}
