/*
 * Declares the Retrofit calls for minute, hour and day price history and for one price at a
 * timestamp. Each is an HTTP GET whose arguments become query parameters, and each returns the raw
 * response body in a Single for the caller to parse. Retrofit leaves out a query parameter whose
 * value is null.
 */
package com.gallarix.cryptocyrrency.api.interfaces

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

interface CryptoCompare {

    @GET("/data/histominute")
    fun getHistoMinute(
        @Query("fsym") fsym: String,
        @Query("tsym") tsym: String,
        @Query("limit") limit: Int,
        @Query("aggregate") aggregate: Int,
        @Query("e") exchange: String?,
        @Query("api_key") apiKey: String?
    ): Single<ResponseBody>

    @GET("/data/histohour")
    fun getHistoHour(
        @Query("fsym") fsym: String,
        @Query("tsym") tsym: String,
        @Query("limit") limit: Int,
        @Query("aggregate") aggregate: Int,
        @Query("e") exchange: String?,
        @Query("api_key") apiKey: String?
    ): Single<ResponseBody>

    /**
     * allData defaults to null, so Kotlin callers that skip it send no allData parameter at all.
     */
    @GET("/data/histoday")
    fun getHistoDay(
        @Query("fsym") fsym: String,
        @Query("tsym") tsym: String,
        @Query("limit") limit: Int,
        @Query("aggregate") aggregate: Int,
        @Query("e") exchange: String?,
        @Query("api_key") apiKey: String?,
        @Query("allData") allData: Boolean? = null
    ): Single<ResponseBody>

    @GET("/data/pricehistorical")
    fun getHistoricalPrice(
        @Query("fsym") fsym: String,
        @Query("tsyms") tsyms: String,
        @Query("ts") ts: Long
    ): Single<ResponseBody>
}
