/*
 * Fetches candle chart data for a coin from several remote sources and returns the first usable
 * result as an RxJava Single. requestDetailChart picks an order of sources by scale: the
 * CryptoCompare client through getCCChart, CoinGecko for the ALL scale, and the apiSource OHLCV
 * endpoints as fallbacks. Each step reports an error tag next to its data, and a result is only
 * accepted when that tag is empty and the list is not. Network calls are subscribed on
 * Schedulers.io, and badNonCoinexPairs is state shared across calls that changes which
 * CryptoCompare request later calls make.
 */
package com.gallarix.cryptocyrrency.data

import com.gallarix.cryptocyrrency.api.entities.cryptocompare.CCOhlc
import com.gallarix.cryptocyrrency.api.entities.cryptocompare.Datum
import com.gallarix.cryptocyrrency.api.interfaces.CoinGecko
import com.gallarix.cryptocyrrency.api.interfaces.CryptoBiz
import com.gallarix.cryptocyrrency.api.interfaces.CryptoCompare
import com.gallarix.cryptocyrrency.util.SCALE
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Holds no cached chart data; the only mutable state is the symbol list below and the companion's
 * criteriaGoodChart.
 */
class ChartsRepository(private val apiSource: CryptoBiz, private val compare: CryptoCompare, private val coinGecko: CoinGecko)  {

    // Symbols whose aggregated (CCCAGG) request failed; these are requested from Coinex directly.
    private val badNonCoinexPairs = mutableListOf<String>()

    /**
     * Returns data plus an error tag; "USDT" is the quote sent to the API, while currency, price
     * and priceUsd are only used when parsing to convert values for display.
     */
    fun getCCChart(
        scale: SCALE,
        fsym: String,
        token: String?,
        currency: String,
        price: Double,
        priceUsd: Double
    ): Single<Pair<List<Datum>, String>> {
        // A symbol added here is never removed, so for the life of this instance it always goes
        // straight to the Coinex request and skips the aggregate one.
        return if (badNonCoinexPairs.contains(fsym)) {
            getCompareRequest(scale, fsym, Coinex, token, "USDT", currency, price, priceUsd)
        } else {
            getCompareRequest(scale, fsym, null, token, "USDT", currency, price, priceUsd)
                .flatMap {
                    val data = it.first
                    val err = it.second
                    when {
                        // A non-empty success from the aggregate request is passed on unchanged.
                        err.isEmpty() && data.isNotEmpty() ->
                            Single.just(Pair(data, err))
                        // Only an error message containing "CCCAGG" triggers the Coinex retry;
                        // tags such as Empty or AnotherCoin fall through to the else branch as
                        // they are.
                        err.contains(CCCAGG) -> {
                            // Recorded before retrying, so the next call for this symbol skips the
                            // failing aggregate request even if the Coinex retry also fails.
                            badNonCoinexPairs.add(fsym)
                            getCompareRequest(scale, fsym, Coinex, token, "USDT", currency, price, priceUsd)
                        }
                        else -> {
                            Single.just(Pair(data, err))
                        }
                    }
                }
        }
    }

    /**
     * Always asks CoinGecko for USD candles; parseCG gets currency, price and priceUsd so it can
     * convert them to the display currency.
     */
    private fun getCoinGecko(
        id: String,
        scale: SCALE,
        currency: String,
        priceUsd: Double,
        price: Double
    ): Single<Pair<List<Datum>, String>> {
        return coinGecko.getOhlc(id, "USD".lowercase(), scale.gecko)
            .subscribeOn(Schedulers.io())
            .map { resp ->
                val response = CCOhlc.parseCG(resp.string(), currency, price, priceUsd)
                when {
                    // Zero or one candle returns the Empty tag with an empty list.
                    response.size <= 1 -> {
                        Pair(listOf(), Empty)
                    }
                    // A chart whose last close is too far from the current price is dropped and
                    // tagged AnotherCoin instead of being shown.
                    isGood(response, price) -> {
                        Pair(response, "")
                    }
                    else -> {
                        Pair(listOf(), AnotherCoin)
                    }
                }
            }
            .onErrorResumeNext(ApiErrorF())
    }

    /**
     * Each scale maps to an endpoint, a bar count and, going by the totals, an aggregate step:
     * HOUR is 60 one-minute bars, DAY is 90 × 16 min = 24 h, WEEK is 84 × 2 h = 7 days, MONTH is
     * 90 × 8 h = 30 days, MONTH6 is 90 × 2 days = 180 days, YEAR is 90 × 4 days = 360 days, and
     * any other scale is 109 × 10 days.
     */
    private fun getCompareRequest(
        scale: SCALE,
        sym: String,
        exchange: String?,
        apiKey: String?,
        currency: String,
        displayCurrency: String,
        price: Double,
        priceUsd: Double
    ): Single<Pair<List<Datum>, String>> {

        return when (scale) {
            SCALE.HOUR -> compare.getHistoMinute(sym, currency, limit60, 1, exchange, apiKey)
            SCALE.DAY -> compare.getHistoMinute(sym, currency, limit90, 16, exchange, apiKey)
            SCALE.WEEK -> compare.getHistoHour(sym, currency, limit84, 2, exchange, apiKey)
            SCALE.MONTH -> compare.getHistoHour(sym, currency, limit90, 8, exchange, apiKey)
            SCALE.MONTH6 -> compare.getHistoDay(sym, currency, limit90, 2, exchange, apiKey)
            SCALE.YEAR -> compare.getHistoDay(sym, currency, limit90, 4, exchange, apiKey)
            else -> compare.getHistoDay(sym, currency, 109, 10, exchange, apiKey, true)
        }.subscribeOn(Schedulers.io())

            .map { resp ->
                val response = CCOhlc.parseCC(resp.string(), displayCurrency, price, priceUsd)
                when {
                    // The API's own failure message becomes the tag, which is what getCCChart
                    // scans for "CCCAGG".
                    !response.isSuccess -> Pair(listOf(), response.message)
                    response.data.size <= 1 -> Pair(listOf(), Empty)
                    // Same checks as the CoinGecko path: at least two candles, then isGood against
                    // the current price.
                    isGood(response.data, price) -> Pair(response.data, "")
                    else -> Pair(listOf(), AnotherCoin)
                }
            }
            .onErrorResumeNext(ApiErrorF())
    }

    /**
     * Builds a yyyy-MM-dd start date for the window, using the device's default locale and time
     * zone; HOUR and DAY both go back one day, MONTH6 goes back 180 days, and any other scale not
     * listed goes back 60 months.
     */
    private fun getDatePast(scale: SCALE): String {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val cal = Calendar.getInstance()
        return when (scale) {
            SCALE.HOUR -> {
                cal.add(Calendar.DAY_OF_YEAR, -1)
                format.format(cal.time).also {
                    cal.add(Calendar.DAY_OF_YEAR, 1)
                }
            }
            SCALE.DAY -> {
                cal.add(Calendar.DAY_OF_YEAR, -1)
                format.format(cal.time).also {
                    cal.add(Calendar.DAY_OF_YEAR, 1)
                }
            }
            SCALE.WEEK -> {
                cal.add(Calendar.WEEK_OF_YEAR, -1)
                format.format(cal.time).also {
                    cal.add(Calendar.WEEK_OF_YEAR, 1)
                }
            }
            SCALE.MONTH -> {
                cal.add(Calendar.MONTH, -1)
                format.format(cal.time).also {
                    cal.add(Calendar.MONTH, 1)
                }
            }
            SCALE.MONTH6 -> {
                cal.add(Calendar.DAY_OF_YEAR, -180)
                format.format(cal.time).also {
                    cal.add(Calendar.DAY_OF_YEAR, 180)
                }
            }
            SCALE.YEAR -> {
                cal.add(Calendar.YEAR, -1)
                format.format(cal.time).also {
                    cal.add(Calendar.YEAR, 1)
                }
            }
            else -> {
                cal.add(Calendar.MONTH, -60)
                format.format(cal.time).also {
                    cal.add(Calendar.MONTH, 60)
                }
            }
        }
    }

    /**
     * The limit, interval and aggregate are chosen per scale; for example DAY asks for 25 hourly
     * bars at "1h", about one day. The result always has an empty error tag and the provider-3
     * label, and it is not checked with isGood.
     */
    fun getNewOhl(scale: SCALE, cid: Int, currency: String, priceUsd: Double, price: Double, showPowered: Boolean): Single<Triple<List<Datum>, String, String>> {
        val limit = when(scale) {
            SCALE.HOUR -> 100
            SCALE.DAY -> 25
            SCALE.WEEK -> 85
            SCALE.MONTH -> 120
            SCALE.MONTH6 -> 90
            SCALE.YEAR -> 122
            else -> 120
        }
        val timeInterval = when(scale) {
            SCALE.HOUR, SCALE.DAY, SCALE.WEEK -> "hourly"
            else -> "daily"
        }
        val aggregate = when (scale) {
            SCALE.HOUR -> "5m"
            SCALE.DAY -> "1h"
            SCALE.WEEK -> "4h"
            SCALE.MONTH -> "6h"
            SCALE.MONTH6 -> "2d"
            SCALE.YEAR -> "3d"
            else -> "2d"
        }
        // The start date from getDatePast is sent along with the count, so the server window is
        // bounded on both ends.
        return apiSource.getOhlcvHistorical(cid, limit, getDatePast(scale), timeInterval, aggregate)
            .subscribeOn(Schedulers.io())
            .map {
                Triple(CCOhlc.parseRest(it, currency, price, priceUsd), getPoweredBy(3, showPowered), "")
            }
    }

    /**
     * Uses the scale's own ohlc value; parseRest gets no currency or price here, so no conversion
     * arguments are passed.
     */
    fun getOhlc(id: String, scale: SCALE, currency: String, showPowered: Boolean): Single<Triple<List<Datum>, String, String>> {
        return apiSource.getOhlcvById(id, scale.ohlc, currency)
            .subscribeOn(Schedulers.io())
            .map {
                Triple(CCOhlc.parseRest(it), getPoweredBy(3, showPowered), "")
            }
    }

    // A chart is rejected when its last close differs from the current price by the criteria factor or more.
    fun isGood(items: List<Datum>, price: Double): Boolean {
        var good = true
        // The check is skipped, and the chart accepted, when the factor is zero or negative or
        // when there are fewer than two candles.
        if (criteriaGoodChart > 0 && items.size > 1) {
            val checkPrice = items[items.size - 1].close
            // A non-positive current price or last close also skips the check, which also avoids
            // dividing by zero.
            if (price > 0 && checkPrice > 0) {
                // The larger price is divided by the smaller, so the ratio is at least 1 either
                // way: price 100 with close 210 gives 2.1, which is rejected, while close 190
                // gives 1.9, which is kept.
                val diff = when {
                    checkPrice > price -> checkPrice / price
                    else -> price / checkPrice
                }
                if (diff >= criteriaGoodChart) good = false
            }
        }
        return good
    }

    /**
     * Returns data, an attribution label and an error tag. The final fallbacks return an empty
     * list with an empty tag, so callers must check whether the list is empty, not only the tag.
     */
    fun requestDetailChart(
        currency: String,
        scale: SCALE,
        symbol: String,
        id: String,
        priceUsd: Double,
        price: Double,
        ccToken: String?,
        cid: Int,
        useNewApi: Boolean,
        showPowered: Boolean
    ): Single<Triple<List<Datum>, String, String>> {
        return when (scale) {
            // HOUR tries CryptoCompare first, then falls back to getOhlc with no further step.
            SCALE.HOUR ->
                getCCChart(scale, symbol, ccToken, currency, price, priceUsd)
                    .flatMap {
                        val data = it.first
                        val err = it.second
                        when {
                            err.isEmpty() && data.isNotEmpty() -> Single.just(Triple(data, getPoweredBy(1, showPowered), err))
                            else -> getOhlc(id, scale, currency, showPowered)
                        }
                    }
            // ALL tries CoinGecko, then CryptoCompare, then getNewOhl only when useNewApi is set.
            SCALE.ALL ->
                getCoinGecko(id, scale, currency, priceUsd, price)
                    .flatMap {
                        val data = it.first
                        val err = it.second
                        if (err.isEmpty() && data.isNotEmpty()) Single.just(Triple(data, getPoweredBy(2, showPowered), err))
                        else {
                            getCCChart(scale, symbol, ccToken, currency, price, priceUsd).flatMap {
                                val data2 = it.first
                                val err2 = it.second
                                when {
                                    err2.isEmpty() && data2.isNotEmpty() -> Single.just(Triple(data2, getPoweredBy(1, showPowered), err2))
                                    useNewApi -> getNewOhl(scale, cid, currency, priceUsd, price, showPowered)
                                    else -> Single.just(Triple(listOf(), "", ""))
                                }
                            }
                        }
                    }
            else -> getCCChart(scale, symbol, ccToken, currency, price, priceUsd)
                .flatMap {
                    val data = it.first
                    val err = it.second
                    when {
                        err.isEmpty() && data.isNotEmpty() -> Single.just(Triple(data, getPoweredBy(1, showPowered), err))
                        // Among the remaining scales, only DAY falls back to getOhlc; the others
                        // use getNewOhl when enabled.
                        SCALE.DAY == scale -> getOhlc(id, scale, currency, showPowered)
                        useNewApi -> getNewOhl(scale, cid, currency, priceUsd, price, showPowered)
                        else -> Single.just(Triple(listOf(), "", ""))
                    }
                }
        }
    }

    /**
     * Expects a JSON object keyed by fSym whose inner object is keyed by toSym.
     */
    fun requestHistoricalPrice(fSym: String, toSym: String, time: Long): Single<Pair<Double, String>> {
        return compare.getHistoricalPrice(fSym, toSym, time)
            .subscribeOn(Schedulers.io())
            .map {
                val json = JSONObject(it.string()).optJSONObject(fSym)
                // A missing fSym object gives 0.0 with the Empty tag; if the fSym object lacks
                // toSym, optDouble returns NaN with an empty tag.
                if (json != null) Pair(json.optDouble(toSym), "") else Pair(0.0, Empty)
            }
    }

    companion object {
        /**
         * Bar counts for the CryptoCompare histo requests in getCompareRequest.
         */
        const val limit60 = 60
        const val limit84 = 84
        const val limit90 = 90

        /**
         * Error tags carried as the second element of the result pairs and compared by getCCChart
         * and requestDetailChart.
         */
        private const val Empty = "Empty"
        private const val CCCAGG = "CCCAGG"
        private const val AnotherCoin = "AnotherCoin"
        private const val Coinex = "Coinex"

        /**
         * Shared by every instance and changeable at run time; setting it to zero or below turns
         * off the isGood price check.
         */
        var criteriaGoodChart = 1.9999

        private const val Gecko = "Powered by CoinGecko"
        private const val CmcData = "Powered by CMC"
        private const val CcData = "Powered by CCData"

        /**
         * Provider 1 is the CryptoCompare path, 2 is CoinGecko and 3 is apiSource; any other
         * number, or showPowered false, gives an empty label.
         */
        fun getPoweredBy(provider: Int, showPowered: Boolean): String {
            return if (showPowered) {
                when (provider) {
                    1 -> CcData
                    2 -> Gecko
                    3 -> CmcData
                    else -> ""
                }
            } else {
                ""
            }
        }
    }
}
