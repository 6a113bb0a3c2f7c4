/*
 * Turns price-history responses into lists of Datum candles from three inputs: a Gson-read object
 * with Response, Message and Data, a raw JSON array of five-number rows, and already-parsed OHLCV3
 * or OHLCVHistorical objects. Each parser that takes a currency computes rate as the
 * target-currency price divided by the USD price. Unless the currency is exactly USD or USDT, it
 * scales every candle by that rate. parseCC and parseCG then drop candles whose close is not
 * positive; neither parseRest overload filters.
 */
package com.gallarix.cryptocyrrency.api.entities.cryptocompare

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.OHLCV3
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.OHLCVHistorical
import org.json.JSONArray
import org.json.JSONException
import java.text.SimpleDateFormat
import java.util.Locale

class CCOhlc {

    @SerializedName("Response")
    @Expose
    var response: String = ""


    @SerializedName("Message")
    @Expose
    var message: String = ""

    var data: List<Datum> = emptyList()

    /**
     * The match is exact and case-sensitive, so any other Response value counts as failure.
     */
    val isSuccess: Boolean
        get() = "Success" == response

    companion object {

        /**
         * Used for the quote timestamps in parseRest; the trailing Z is read as the UTC zone.
         */
        @SuppressLint("ConstantLocale")
        val format = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSX",
            Locale.getDefault()
        )

        /**
         * The field data has no serialized name matching "Data", so the plain Gson() leaves it
         * empty and the array is mapped by hand here. On failure, or when Data is missing, null or
         * not an array, the object returns with data still empty.
         */
        fun parseCC(
            responseString: String,
            currency: String,
            priceInTargetCurrency: Double,
            priceUsd: Double
        ): CCOhlc {
            val gson = Gson()
            val ccOhlc = gson.fromJson(responseString, CCOhlc::class.java)
            if (ccOhlc.isSuccess) {
                // The comparison is case-sensitive, so "usd" would still be scaled.
                val isRateNeeded = "USDT" != currency && "USD" != currency
                // Example: a price of 90 in EUR and 100 in USD gives a rate of 0.9, so a USD close
                // of 200 becomes 180.
                val rate = priceInTargetCurrency / priceUsd
                val root =
                    JsonParser.parseString(responseString).asJsonObject
                val dataElement = root.get("Data")
                if (dataElement == null || dataElement.isJsonNull) {
                    return ccOhlc
                }
                if (dataElement.isJsonArray) {
                    val data = dataElement.asJsonArray
                    val result = data.map {
                        val obj = gson.fromJson(it.toString(), Datum::class.java)
                        if (isRateNeeded) {
                            obj.recalculateByRate(rate)
                        }
                        obj
                    }.filter { it.close > 0 }
                    ccOhlc.data = result
                }
            }
            return ccOhlc
        }

        /**
         * Expects a top-level array of rows ordered time in milliseconds, open, high, low, close.
         * Rows of any other length are skipped silently. A string that is not a JSON array, or a
         * row that is not an array, throws JSONException.
         */
        @Throws(JSONException::class)
        fun parseCG(
            responseString: String,
            currency: String,
            priceInTargetCurrency: Double,
            priceUsd: Double
        )
                : List<Datum> {
            val isRateNeeded = "USDT" != currency && "USD" != currency
            val rate = priceInTargetCurrency / priceUsd
            val result = ArrayList<Datum>()
            JSONArray(responseString).let { arr ->
                val length = arr.length()
                (0 until length).forEach { i ->
                    arr.getJSONArray(i).let { row ->
                        if (row.length() == 5) {
                            val obj = Datum()
                            // Integer division converts to seconds and truncates: 86400500 becomes
                            // 86400.
                            obj.time = row.getLong(0) / 1000
                            obj.open = row.getDouble(1)
                            obj.high = row.getDouble(2)
                            obj.low = row.getDouble(3)
                            obj.close = row.getDouble(4)
                            if (isRateNeeded) {
                                obj.recalculateByRate(rate)
                            }
                            result.add(obj)
                        }
                    }
                }
            }
            return result.filter { it.close > 0 }
        }

        /**
         * Fills only close, volume and time; open, high and low stay 0. Time is copied unchanged,
         * with no division to seconds. No rate or positive-close filter is applied.
         */
        fun parseRest(list: List<OHLCV3>): List<Datum> {
            return list.map {
                val obj = Datum()
                obj.close = it.price.toDouble()
                obj.volumeto = it.volume.toDouble()
                obj.time = it.date
                obj
            }
        }

        /**
         * Reads each quote's "USD" entry, and getValue throws if a quote lacks that key. Returns
         * an empty list when data or quotes is null. Candles are scaled but not filtered by close.
         */
        fun parseRest(
            ohlcvHistorical: OHLCVHistorical,
            currency: String,
            priceInTargetCurrency: Double,
            priceUsd: Double
        ): List<Datum> {
            val isRateNeeded = "USDT" != currency && "USD" != currency
            val rate = priceInTargetCurrency / priceUsd
            ohlcvHistorical.data?.quotes?.let {
                return it.map {
                    val obj = Datum()
                    obj.close = it.quote.getValue("USD").close.toDouble()
                    obj.open = it.quote.getValue("USD").open.toDouble()
                    obj.high = it.quote.getValue("USD").high.toDouble()
                    obj.low = it.quote.getValue("USD").low.toDouble()
                    obj.volumeto = it.quote.getValue("USD").volume.toDouble()
                    // Dividing by 1000 turns the parsed epoch milliseconds into seconds, matching
                    // the other parsers.
                    obj.time = (format.parse(it.quote.getValue("USD").timestamp)?.time ?: 0L) / 1000
                    if (isRateNeeded) {
                        obj.recalculateByRate(rate)
                    }
                    obj
                }

            }
            return emptyList()
        }
    }
}
