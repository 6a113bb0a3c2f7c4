/*
 * Nested model for historical quotes: data holds a list of entries, each mapping a currency key to
 * open, high, low, close, volume, market cap and a timestamp string. Because data is nullable,
 * callers must check it before reading quotes.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

class OHLCVHistorical(val data: Data?) {
    class Data(
        val quotes: List<OHLCVQuotes>
    )
    class OHLCVQuotes(
        val quote: HashMap<String, USD>
    )
    class USD(
        val open: Float,
        val high: Float,
        val low: Float,
        val close: Float,
        val volume: Long,
        val market_cap: Long,
        val timestamp: String
    )
}
