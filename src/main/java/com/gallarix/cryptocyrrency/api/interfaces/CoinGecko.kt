/*
 * Declares a Retrofit endpoint for OHLC candle data that returns the raw response body in an
 * RxJava Single, leaving parsing to the caller.
 */
package com.gallarix.cryptocyrrency.api.interfaces

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface CoinGecko {

    @GET("/api/v3/coins/{token}/ohlc")
    fun getOhlc(
        @Path("token")
        tickerId: String,
        @Query("vs_currency")
        currency: String,
        @Query("days")
        days: String
    ): Single<ResponseBody>
}
