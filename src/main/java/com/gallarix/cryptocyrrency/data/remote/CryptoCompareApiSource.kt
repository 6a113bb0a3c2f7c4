/*
 * Fetches chart history and historical prices from the CryptoCompare interface, returning Rx
 * Singles. The private selector maps each ChartPeriod to a minute, hour or day history endpoint
 * with a point count and an aggregation step, so each chart covers its span in roughly 60 to 109
 * points. requestDetailChart is the public entry to that selector, and requestHistoricalPrice
 * returns the raw body for the caller to parse.
 */
package com.gallarix.cryptocyrrency.data.remote

import chart.ChartPeriod
import com.gallarix.cryptocyrrency.api.entities.cryptocompare.CryptoCompareChartResponse
import com.gallarix.cryptocyrrency.api.interfaces.CryptoCompare
import io.reactivex.Single
import okhttp3.ResponseBody

class CryptoCompareApiSource(
    private val cryptoCompare: CryptoCompare
) {

    private fun getCryptoCompareApi(
        defaultCurrency: String,
        scale: ChartPeriod,
        symbol: String
    ): Single<CryptoCompareChartResponse> {
        // The currency is upper-cased before any request, so a setting stored as "usd" is sent the
        // same as "USD".
        val currencyU = defaultCurrency.toUpperCase()
        // The branches are exclusive equality checks, so their order does not matter; any
        // ChartPeriod not listed falls to the else branch, 109 points of 10 days each, about 1090
        // days.
        return when {
            scale == ChartPeriod.HOUR -> // 1h: 60 x 1 minute
                cryptoCompare.getHistoMinute(symbol, currencyU, 60, 1)
            scale == ChartPeriod.DAY -> // 1d 1440m(24h): 90 x 16 minutes
                cryptoCompare.getHistoMinute(symbol, currencyU, 90, 16)
            scale == ChartPeriod.DAY180 -> //180d: 90 x 2 days
                cryptoCompare.getHistoDay(symbol, currencyU, 90, 2)
            scale == ChartPeriod.DAY360 -> //360d: 90 x 4 days
                cryptoCompare.getHistoDay(symbol, currencyU, 90, 4)
            scale == ChartPeriod.DAY30 -> //30d 720h: 90 x 8 hours
                cryptoCompare.getHistoHour(symbol, currencyU, 90, 8)
            scale == ChartPeriod.DAY7 -> //7d 168h  (2 * 84 hour)
                cryptoCompare.getHistoHour(symbol, currencyU, 84, 2)
            else -> //109 x 10 days
                cryptoCompare.getHistoDay(symbol, currencyU, 109, 10)
        }
    }

    fun requestDetailChart(
        defaultCurrency: String,
        scale: ChartPeriod,
        symbol: String
    ): Single<CryptoCompareChartResponse> {
        return getCryptoCompareApi(defaultCurrency, scale, symbol)
    }

    fun requestHistoricalPrice(
        selectedCryptoSymbol: String,
        selectedCurrency: String,
        timestamp: Long
    ): Single<ResponseBody> {

        // The timestamp is forwarded unchanged, so its unit must match what the endpoint expects.
        return cryptoCompare.getHistoricalPrice(selectedCryptoSymbol, selectedCurrency, timestamp)
    }

}
