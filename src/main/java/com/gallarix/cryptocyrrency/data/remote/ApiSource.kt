/*
 * Forwards each call to the CryptoBiz interface with no caching or transformation, packing
 * multi-argument queries into request objects such as GetAllRequestData, GetByCidsRequestData and
 * GetByIdsRequest. Every method but one returns the interface's Rx Single, so the request runs
 * when the caller subscribes. requestOhlcByIdsSync instead hands back a Retrofit Call, which the
 * caller must execute or enqueue itself. Alert methods share the PriceAlertRequest and
 * ChangeAlertResponse types, while the OHLC-by-ids calls return a raw ResponseBody that the caller
 * has to parse.
 */
package com.gallarix.cryptocyrrency.data.remote

import com.gallarix.cryptocyrrency.api.entities.crypto_biz.AlertId
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.ChangeAlertResponse
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.CoinInfo
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.CryptoItemFull
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.GetAllRequestData
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.GetByCidsRequestData
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.GetByIdsRequest
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.GlobalMetrics
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.LeadersResponse
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.NewsItem
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.OHLCV3
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.PriceAlertRequest
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAlert
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.TagItem
import com.gallarix.cryptocyrrency.api.interfaces.CryptoBiz
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Call

class ApiSource(
    private val cryptoApi: CryptoBiz
) {
    fun requestList(
        offset: Int, limit: Int, currency: String,
        filter: String?, sortBy: String, sortDirection: String, min: Int?, max: Int?, category: String?, fields: List<String>
    ): Single<List<CryptoItemFull>> {
        // GetAllRequestData is built positionally with sortBy and sortDirection before currency,
        // an order that differs from requestList's parameter list, so swapping arguments here
        // would send the wrong values silently.
        return cryptoApi.getList(
            GetAllRequestData(
                offset,
                limit,
                sortBy,
                sortDirection,
                currency,
                filter,
                min,
                max,
                category,
                fields
            )
        )
    }

    /**
     * currency2 defaults to null, so callers that need only one quote currency can omit it and
     * null is forwarded as is.
     */
    fun requestNewCoins(currency1: String, currency2: String? = null): Single<List<CryptoItemFull>> {
        return cryptoApi.getNewCoins(currency1, currency2)
    }

    fun requestNews(offset: Int, limit: Int): Single<List<NewsItem>> {
        return cryptoApi.getNews(offset, limit)
    }

    fun requestCoinInfo(symbol: String): Single<CoinInfo> {
        return cryptoApi.getCoinInfo(symbol)
    }

    /**
     * Returns the unparsed ResponseBody, leaving decoding of the OHLC payload to the subscriber.
     */
    fun requestOhlcByIds(time: String, ids: GetByIdsRequest): Single<ResponseBody> {
        return cryptoApi.getOhlcByIds(time, ids)
    }

    /**
     * Nothing is sent until the returned Call is executed; calling execute() on Android's main
     * thread would throw, so run it on a background thread or use enqueue.
     */
    fun requestOhlcByIdsSync(time: String, ids: GetByIdsRequest): Call<ResponseBody>{
        return cryptoApi.getOhlcByIdsRetrofitResponse(time, ids)
    }

    /**
     * extra is optional and forwarded as null when omitted.
     */
    fun requestSearch(query: String, currency1: String, sort: String, order: String, extra: String? = null): Single<List<CryptoItemFull>> {
        return cryptoApi.searchV3(query, currency1, sort, order, extra)
    }

    fun requestOhlcvById(id: String, time: String, currency: String): Single<List<OHLCV3>> {
        return cryptoApi.getOhlcvById(id, time, currency)
    }

    fun getByIdsOld(ids: Set<String>): Single<List<CryptoItemFull>> {
        // The Set is turned into a List, so duplicate ids are already gone, and the currency is
        // fixed to "USD" whatever the user's setting.
        return cryptoApi.getListByIdsV3Old("USD", GetByIdsRequest(ids.toList()))
    }

    fun getByCids(
        cids: List<Int>, currency: String,
        sortBy: String?, sortDirection: String?,
        fields: List<String>,
        searchAll: Boolean
    ): Single<List<CryptoItemFull>> {
        // sortBy and sortDirection may be null and are passed through unchanged, along with the
        // requested fields and the searchAll flag.
        return cryptoApi.getByCids(
            GetByCidsRequestData(
                cids,
                currency,
                sortBy,
                sortDirection,
                fields,
                searchAll
            )
        )
    }

    // tags sorted by volume, descending
    fun getTags(): Single<List<TagItem>> {
        return cryptoApi.getTags("vol", "desc")
    }

    fun getGlobalMetrics(fields: List<String>): Single<GlobalMetrics> {
        return cryptoApi.getGlobalMetrics(fields)
    }

    fun requestAllLeaders(currency1: String, limit: Int): Single<LeadersResponse> {
        return cryptoApi.getAllLeaders(currency1, limit)
    }

    /**
     * Updating and creating both take a PriceAlertRequest; which server operation runs depends
     * only on the method called.
     */
    fun updateAlert(priceAlertRequest: PriceAlertRequest): Single<ChangeAlertResponse> {
        return cryptoApi.updateAlert(priceAlertRequest)
    }

    fun createAlert(priceAlertRequest: PriceAlertRequest): Single<ChangeAlertResponse> {
        return cryptoApi.createAlert(priceAlertRequest)
    }

    fun deleteAlert(alertId: AlertId): Single<ChangeAlertResponse> {
        return cryptoApi.deletePriceAlert(alertId)
    }

    /**
     * Alerts are fetched by the push user id given here, so it must match the id used when the
     * alerts were created.
     */
    fun requestAllAlerts(oneSignalUserId: String): Single<List<RemoteAlert>> {
        return cryptoApi.getAllPriceAlerts(oneSignalUserId)
    }
}
