/*
 * Describes the backend's REST endpoints as a Retrofit interface: coin info, historical candles,
 * search and lists, market pairs, global metrics, news, tags, leaders, new coins and price-alert
 * management. Most calls return an RxJava Single that emits one decoded body or an error. Search
 * returns an Observable, and one OHLC call returns a plain Call for callers that run requests
 * themselves.
 */
package com.gallarix.cryptocyrrency.api.interfaces

import com.gallarix.cryptocyrrency.api.entities.crypto_biz.AlertId
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.ChangeAlertResponse
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.CoinInfo
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.GetAllRequestData
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.GetByCidsRequestData
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.GetByIdsRequest
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.GlobalMetrics
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.LeadersResponse
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.MarketsResponse
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.NewsItem
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.OHLCV3
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.OHLCVHistorical
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.PriceAlertRequest
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAlert
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemDetail
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.TagItem
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CryptoBiz {

    @GET("/coin_info")
    fun getCoinInfo(@Query("symbol") symbol: String): Single<CoinInfo>

    @GET("/ohlcv_historical")
    fun getOhlcvHistorical(
        @Query("c_id") cId: Int,
        @Query("count") count: Int,
        @Query("time_start") time_start: String,
        @Query("time_period") time_period: String,
        @Query("interval") interval: String
    ): Single<OHLCVHistorical>

    /**
     * Retrofit drops null query parameters, so a null currency2 is left out of the URL. The result
     * is an Observable, but it still carries a single response.
     */
    @GET("/currency/v3/search")
    fun searchV3(
        @Query("q") q: String,
        @Query("currency1") currency1: String,
        @Query("sort") sort: String,
        @Query("order") order: String,
        @Query("currency2") currency2: String? = null
    ): Observable<List<RestItemExtended>>

    @POST("/currency/v3/get_by_cids")
    fun getByCids(@Body getByCidsRequestData: GetByCidsRequestData): Single<List<RestItemExtended>>

    @POST("/currency/v3/get_list")
    fun getList(@Body getAllRequestData: GetAllRequestData): Single<List<RestItemExtended>>

    /**
     * Posts to the same path as getByCids but decodes the reply as RestItemDetail, so one request
     * body can yield either the list shape or the detail shape.
     */
    @POST("/currency/v3/get_by_cids")
    fun requestDetail(@Body getByCidsRequestData: GetByCidsRequestData): Single<List<RestItemDetail>>

    @GET("/market_pair")
    fun getMarketPairs(@Query("c_id") cId: Int): Single<MarketsResponse>

    /**
     * Retrofit repeats the fields parameter once per list element, so listOf(a, b) sends
     * fields=a&fields=b.
     */
    @GET("/global_metrics")
    fun getGlobalMetrics(@Query("fields") fields: List<String>): Single<GlobalMetrics>

    @GET("/news")
    fun getNews(@Query("from") from: Int, @Query("to") to: Int): Single<List<NewsItem>>

    @GET("/tag/get_list")
    fun getTags(@Query("sort") sort: String, @Query("order") order: String): Single<List<TagItem>>

    /**
     * Same request as getOhlcByIds, but returned as a Retrofit Call that the caller must execute
     * or enqueue itself.
     */
    @POST("/ohlc_metrics/get_by_ids")
    fun getOhlcByIdsRetrofitResponse(@Query("time") time: String, @Body ids: GetByIdsRequest): Call<ResponseBody>

    /**
     * The body comes back undecoded, so the caller parses it and must consume or close it.
     */
    @POST("/ohlc_metrics/get_by_ids")
    fun getOhlcByIds(@Query("time") time: String, @Body ids: GetByIdsRequest): Single<ResponseBody>

    @GET("/leaders/v3/get_all")
    fun getAllLeaders(@Query("currency1") currency1: String, @Query("limit") limit: Int): Single<LeadersResponse>


    /**
     * A null cid is omitted from the query, leaving userId as the only parameter.
     */
    @GET("/notification/get_all")
    fun getAllPriceAlerts(@Query("userId") oneSignalUserId: String, @Query("cid") cid: Int?): Single<List<RemoteAlert>>

    /**
     * This path and updateAlert's have no leading slash, so Retrofit resolves them against the
     * base URL's path, while paths with a slash resolve from the host root.
     */
    @POST("notification/create")
    fun createAlert(@Body priceAlertRequest: PriceAlertRequest): Single<ChangeAlertResponse>

    @POST("notification/update")
    fun updateAlert(@Body priceAlertRequest: PriceAlertRequest): Single<ChangeAlertResponse>

    @POST("/notification/delete")
    fun deletePriceAlert(@Body alertId: AlertId): Single<ChangeAlertResponse>


    @GET("/new_coin/v3/get_all")
    fun getNewCoins(@Query("currency1") currency1: String, @Query("currency2") currency2: String? = null): Single<List<RestItemExtended>>


    /**
     * The trailing slash is part of the path, and id, time and currency are all sent as query
     * strings.
     */
    @GET("/ohlc_metrics/")
    fun getOhlcvById(@Query("id") id: String, @Query("time") time: String, @Query("currency") currency: String): Single<List<OHLCV3>>

}
