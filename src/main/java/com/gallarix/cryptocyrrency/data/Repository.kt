package com.gallarix.cryptocyrrency.data

import com.gallarix.cryptocyrrency.api.entities.crypto_biz.CoinInfo
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.GetAllRequestData
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.GetByCidsRequestData
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.GetByIdsRequest
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.GlobalMetrics
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.LeadersResponse
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.MarketsResponse
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.NewsItem
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemDetail
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.TagItem
import com.gallarix.cryptocyrrency.api.interfaces.CryptoBiz
import com.gallarix.cryptocyrrency.data.db.DBSource
import com.gallarix.cryptocyrrency.data.db.PairItem
import com.gallarix.cryptocyrrency.data.db.WidgetListObject
import com.gallarix.cryptocyrrency.util.COLOR
import com.gallarix.cryptocyrrency.util.FilterCleaner
import com.gallarix.cryptocyrrency.util.ListType
import com.gallarix.cryptocyrrency.util.MyFormatter
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.RefreshMode
import com.gallarix.cryptocyrrency.util.log.MyLog
import com.gallarix.cryptocyrrency.util.percent
import com.gallarix.cryptocyrrency.widget.list.WidgetIdsData
import com.gallarix.cryptocyrrency.widget.list.WidgetItem

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.util.HashSet
import java.util.LinkedHashMap

import org.json.JSONObject

class Repository(
    private val apiSource: CryptoBiz,
    private val dbSource: DBSource
) {

    fun requestListForHome(
        from: Int,
        to: Int,
        currency: String,
        secondCurrency: String?,
        sortBy: String,
        sortIsDesc: Boolean,
        platform: Int?,
        tagId: Int?,
        sparkLine: OHLC,
        listType: ListType
    ): Single<List<RestItemExtended>> {
        // FULL asks for hour, day and week changes plus the m1, v1 and s fields, adding the month
        // change only when the sparkline is MONTH. SHORT asks only for the change matching the
        // sparkline. Any other list type requests no extra fields.
        val items = when (listType) {
            ListType.FULL ->
                arrayOf(
                    OHLC.HOUR.percent,
                    OHLC.DAY.percent,
                    OHLC.WEEK.percent,
                    "m1",
                    "v1",
                    "s"
                ).toMutableList()
                    .also { list ->
                        if (OHLC.MONTH == sparkLine)
                            list.add(OHLC.MONTH.percent)
                    }
            ListType.SHORT ->
                listOf(sparkLine.percent)
            ListType.GRID ->
                listOf(OHLC.DAY.percent)
            else ->
                listOf<String>()
        }
        // OHLC.HIDE sends no sparkline period at all instead of its value.
        val data = GetAllRequestData(
            from,
            to,
            sortBy,
            if (sortIsDesc) "desc" else "asc",
            currency,
            secondCurrency,
            platform,
            tagId,
            if (sparkLine == OHLC.HIDE) null else sparkLine.value,
            items
        )
        // Every network call here is subscribed on the io scheduler. Callers must switch threads
        // themselves before touching UI.
        return apiSource.getList(data)
            .subscribeOn(Schedulers.io())
    }

    fun requestFavoritesData(
        currency: String,
        currencySecond: String?,
        cids: List<Int>,
        sparkLine: OHLC,
        isNeedTags: Boolean,
        listType: ListType
    ): Single<List<RestItemExtended>> {
        // This field selection mirrors requestListForHome and should be changed together with it.
        val items = when (listType) {
            ListType.FULL ->
                arrayOf(
                    OHLC.HOUR.percent,
                    OHLC.DAY.percent,
                    OHLC.WEEK.percent,
                    "m1",
                    "v1",
                    "s"
                ).toMutableList()
                    .also { list ->
                        if (OHLC.MONTH == sparkLine)
                            list.add(OHLC.MONTH.percent)
                    }
            ListType.SHORT ->
                listOf(sparkLine.percent)
            ListType.GRID ->
                listOf(OHLC.DAY.percent)
            else ->
                listOf<String>()
        }
        val data = GetByCidsRequestData(
            cids,
            currency,
            currencySecond,
            if (OHLC.HIDE == sparkLine) null else sparkLine.value,
            items,
            isNeedTags
        )
        return apiSource.getByCids(data)
            .subscribeOn(Schedulers.io())
    }

    fun requestAllLeaders(
        limit: Int,
        currency: String
    ): Single<LeadersResponse> =
        apiSource.getAllLeaders(currency, limit)
            .subscribeOn(Schedulers.io())

    fun requestItemsForLeaders(
        currency: String,
        sortBy: String,
        sortIsDesc: Boolean,
        to: Int,
        sparkLine: String?
    ): Single<List<RestItemExtended>> {
        // The sparkline is passed through as a raw string here, with null meaning none, and the
        // list always starts at offset 0.
        val data = GetAllRequestData(
            0,
            to,
            sortBy,
            if (sortIsDesc) "desc" else "asc",
            currency,
            null,
            null,
            null,
            sparkLine,
            listOf(
                OHLC.DAY.percent,
                "v1"
            )
        )

        return apiSource.getList(data)
            .subscribeOn(Schedulers.io())
    }

    fun getForDetail(
        currency: String,
        secondCurrency: String?,
        cids: List<Int>
    ): Single<List<RestItemDetail>> {
        // Detail requests never ask for a sparkline but always ask for additional info (the last
        // argument true).
        return apiSource.requestDetail(
            GetByCidsRequestData(
                cids,
                currency,
                secondCurrency,
                null,
                listOf(
                    OHLC.HOUR.percent,
                    OHLC.DAY.percent,
                    OHLC.WEEK.percent,
                    OHLC.MONTH.percent,
                    "m1",
                    "v1",
                    "s",
                    "t_s",
                    "m_s",
                    "p_usd",
                    "tvl"
                ),
                true
            )
        )
            .subscribeOn(Schedulers.io())
    }

    fun getForDetailLight(
        currency: String,
        cids: List<Int>
    ): Single<List<RestItemExtended>> =
        apiSource.getByCids(
            GetByCidsRequestData(
                cids,
                currency,
                null,
                null,
                listOf(),
                false
            )
        ).subscribeOn(Schedulers.io())

    fun getByCidsForWidget(
        currency: String,
        secondCurrency: String?,
        cIds: List<Int>,
        sparkLine: OHLC
    ): Single<List<RestItemExtended>> {
        return apiSource.getByCids(
            GetByCidsRequestData(
                cIds,
                currency,
                secondCurrency,
                if (sparkLine == OHLC.HIDE) null else sparkLine.value,
                listOf(
                    OHLC.HOUR.percent,
                    OHLC.DAY.percent,
                    OHLC.WEEK.percent,
                    OHLC.MONTH.percent
                ),
                false
            )
        ).subscribeOn(Schedulers.io())
    }

    fun requestItemsForSelection(
        currency: String,
        currency2: String?
    ): Single<List<RestItemExtended>> {
        // The selection list is fixed to the first 50 items by ascending rank.
        return apiSource.getList(
            GetAllRequestData(
                0,
                50,
                "rank",
                "asc",
                currency,
                currency2,
                null,
                null,
                null,
                listOf()
            )
        )
            .subscribeOn(Schedulers.io())
    }

    fun requestCurrentPrice(
        currency: String,
        currency2: String?,
        cids: List<Int>
    ): Single<List<RestItemExtended>> {
        return apiSource.getByCids(
            GetByCidsRequestData(
                c_ids = cids,
                currency1 = currency,
                currency2 = currency2,
                null,
                listOf(
                    "p_usd",
                    OHLC.DAY.percent
                ),
                false
            )
        ).subscribeOn(Schedulers.io())
    }


    fun requestItemsForHeatMap(
        currency: String,
        currencySecond: String?,
        tagId: Int?,
        isByMarketCap: Boolean,
        ohlc: OHLC
    ): Single<List<RestItemExtended>> {
        // The top 100 items are sorted by market cap or by 24h volume, and m1 or v1 is requested
        // to match that sort.
        return apiSource.getList(
            GetAllRequestData(
                0,
                100,
                if (isByMarketCap) "market_cap_usd" else "volume_usd_24h",
                "desc",
                currency,
                currencySecond,
                null,
                tagId,
                null,
                listOf(
                    ohlc.percent,
                    if (isByMarketCap) "m1" else "v1",
                    "p_usd"
                )
            )
        )
            .subscribeOn(Schedulers.io())
    }

    fun requestItemsForHeatMap(
        cids: List<Int>,
        currency: String,
        currencySecond: String?,
        isByMarketCap: Boolean,
        ohlc: OHLC
    ): Single<List<RestItemExtended>> {
        // This overload uses the same field selection as the ranked version, limited to the given
        // cids and with no tag filter.
        return apiSource.getByCids(
            GetByCidsRequestData(
                c_ids = cids,
                currency1 = currency,
                currency2 = currencySecond,
                sparkline = null,
                fields = listOf(
                    ohlc.percent,
                    if (isByMarketCap) "m1" else "v1",
                    "p_usd"
                ),
                isNeedTags = false
            )
        ).subscribeOn(Schedulers.io())
    }

    fun requestSearch(
        query: String,
        currency: String,
        sort: String,
        isDesc: Boolean,
        secondCurrency: String? = null
    ): Observable<List<RestItemExtended>> {
        // Search returns an Observable, unlike the other list requests, which return Single.
        return apiSource.searchV3(
            q = query,
            currency1 = currency,
            sort = sort,
            order = if (isDesc) "desc" else "asc",
            currency2 = secondCurrency
        ).subscribeOn(Schedulers.io())
    }

    fun requestNews(
        from: Int,
        to: Int,
        mode: RefreshMode
    ): Single<Pair<List<NewsItem>, RefreshMode>> {
        // The refresh mode is carried alongside the result, so the subscriber knows which refresh
        // produced it.
        return apiSource.getNews(from, to)
            .map { it to mode }
            .subscribeOn(Schedulers.io())
    }

    fun requestMarketsNew(cid: Int): Single<MarketsResponse> =
        apiSource.getMarketPairs(cid).subscribeOn(Schedulers.io())

    // cached info is used while valid, otherwise it is fetched and stored
    fun requestCoinInfo(symbol: String): Single<CoinInfo> =
        Single.fromCallable { dbSource.getCoinInfo(symbol) }
            .flatMap { (info, _) ->
                if (info != null && info.isCacheValid()) {
                    Single.just(info)
                } else {
                    // dateAdded is multiplied by 1000 only on this fetch path, before saving, so a
                    // cached value read back is never scaled twice.
                    apiSource.getCoinInfo(symbol)
                        .map { coinInfo ->
                            coinInfo.dateAdded *= 1000
                            dbSource.saveCoinInfo(coinInfo)
                            coinInfo
                        }
                }
            }
            .subscribeOn(Schedulers.io())

    // saves the received pair items to db
    fun updateWidget(currencies: List<String>, cids: List<Int>): Single<String> {
        // currencies must hold at least one entry, or this throws before any request is made.
        val primary = currencies[0]
        val second = currencies.getOrNull(1)

        val request = apiSource.getByCids(
            GetByCidsRequestData(
                cids,
                primary,
                second,
                null,
                listOf(
                    OHLC.HOUR.percent,
                    OHLC.DAY.percent,
                    OHLC.WEEK.percent,
                    OHLC.MONTH.percent,
                    "p_usd"
                ),
                false
            )
        )

        return request
            .map { respond: List<RestItemExtended> ->
                val list = mutableListOf<PairItem>()
                // Each item yields one PairItem for the primary currency and, when a second
                // currency is set, another for it. For example, 3 items with two currencies save 6
                // rows.
                respond.forEach { item ->
                    list.add(
                        PairItem.fromResponse(
                            item,
                            primary,
                            item.currentPrice.toFloat()
                        )
                    )
                    if (second != null)
                        list.add(
                            PairItem.fromResponse(
                                item,
                                second,
                                item.secondPrice
                            )
                        )
                }
                // Nothing is written when the response is empty. The emitted string is always "",
                // so callers learn of failure only through onError.
                if (list.isNotEmpty()) {
                    dbSource.savePairItems(list)
                    MyLog.info(
                        "WidgetProvider",
                        "Response ${respond.size}, saved in db ${list.size}"
                    )
                }
                ""
            }
            .subscribeOn(Schedulers.io())
    }

    fun requestNewCoins(currency: String): Single<List<RestItemExtended>> =
        apiSource.getNewCoins(currency)
            .subscribeOn(Schedulers.io())

    fun requestGlobalMetricsLight(): Single<String> {
        // An API error is reported as the literal string "error" rather than as a failed Single.
        return apiSource.getGlobalMetrics(emptyList())
            .map { item ->
                if (item.cryptoApiError != null) {
                    "error"
                } else {
                    // In the template, "$$mcap" prints a literal dollar sign followed by the
                    // formatted value.
                    val mcap =
                        MyFormatter.formatBigPrice(item.totalMarketCap.toDouble())
                    val vol =
                        MyFormatter.formatBigPrice(item.totalVolume24h.toDouble())
                    "M.Cap: $$mcap | V.(24h): $$vol  " +
                            "| BTC% ${item.btcDominance.percent()} | ETH% ${item.ethDominance.percent()}  " +
                            "| Gas ${item.gasAvg} Gwei"
                }
            }
            .subscribeOn(Schedulers.io())
    }

    fun requestGlobalMetricsDetail(): Single<GlobalMetrics> =
        apiSource.getGlobalMetrics(
            listOf(
                "dm",
                "dv",
                "dt",
                "di",
                "dd",
                "ddm",
                "gas"
            )
        ).subscribeOn(Schedulers.io())

    /**
     * Tags are requested sorted by volume descending. The grouping below depends on that order.
     */
    fun getTagCategories(): Single<List<TagItem>> =
        apiSource.getTags("vol", "desc").map { source ->
            //group tags with volume by volume, keep the rest aside
            val byVol = LinkedHashMap<Long, MutableList<TagItem>>()
            val emptyVol: MutableList<TagItem> = mutableListOf()
            FilterCleaner.clearBadTags(source).forEach { tag ->
                if (tag.vol > 0L) {
                    if (byVol[tag.vol] != null) {
                        byVol[tag.vol]?.add(tag)
                    } else {
                        byVol[tag.vol] = mutableListOf(tag)
                    }
                } else {
                    emptyVol.add(tag)
                }
            }
            //first tag of each volume
            val filtered: MutableList<TagItem> = mutableListOf()
            // byVol keeps insertion order, and the source is requested by volume descending, so
            // tags[0] is the first tag the API returned for that volume. Tags sharing an equal
            // volume collapse to one. For example, volumes 500, 500, 300 and 0 give the first 500
            // tag, then 300, then the 0 tag.
            byVol.forEach { (_, tags) ->
                filtered.add(tags[0])
            }
            //add without vol
            filtered.addAll(emptyVol)
            // sortByDescending is stable, so zero-volume tags stay last and keep their source
            // order among themselves.
            filtered.sortByDescending { it.vol }
            FilterCleaner.fixTagNames(filtered)
            filtered.toList()
        }.subscribeOn(Schedulers.io())


    fun getLocalWidgetData(widgetID: Int): Single<List<WidgetListObject>> =
        Single.fromCallable { dbSource.getWidgetItems(widgetID) }
            .subscribeOn(Schedulers.io())

    /**
     * This call, buildWidget, get24hUsedQuota, removeWidgetData and getWidgetsData run on the
     * caller's thread, so they must not be called from the main thread if the db blocks.
     */
    fun isEmptyMarkets(cid: Int): Boolean =
        dbSource.isEmptyMarkets(cid)

    fun saveLastMarketsResponseInfo(cid: Int, symbol: String, isEmpty: Boolean) {
        dbSource.saveLastResponse(cid, symbol, isEmpty)
    }

    fun saveWidget(list: List<WidgetListObject>, widgetID: Int): Single<Unit> {
        return Single.fromCallable {
            dbSource.saveWidget(list, widgetID)
        }.subscribeOn(Schedulers.io())
    }

    fun buildWidget(mAppWidgetId: Int): List<WidgetItem> =
        dbSource.buildWidget(mAppWidgetId)

    fun get24hUsedQuota(): Int =
        dbSource.get24hUsedQuota()

    fun removeWidgetData(widgetId: Int) {
        dbSource.removeWidgetData(widgetId)
    }

    fun getWidgetsData(widgetID: Int): WidgetIdsData {
        val ids = HashSet<Int>()
        val lowercaseCurrencies = HashSet<String>()
        var tone = 204
        var colorText = 0
        var color: COLOR = COLOR.DEFAULT
        // Currencies, transparency and colors come only from the first stored item, while chart
        // ids come from every item. With no items, the defaults (204, DEFAULT, 0, empty sets) are
        // returned.
        dbSource.getWidgetItems(widgetID).also { items ->
            items.firstOrNull()?.let {
                lowercaseCurrencies.add(it.currency.lowercase())
                // A stored transparency of 0 is treated as unset and replaced with the default
                // 204.
                tone = if (it.transparency == 0) {
                    204
                } else {
                    it.transparency
                }
                colorText = it.textColor
                // it.color is used as an index into COLOR.values(), so a stored value outside that
                // range throws.
                color = COLOR.values()[it.color]
                if (it.secondCurrency != null) {
                    lowercaseCurrencies.add(it.secondCurrency!!.lowercase())
                }
            }
            items.forEach {
                ids.add(it.chartId)
            }
        }
        return WidgetIdsData(ids, lowercaseCurrencies, tone, color, colorText)
    }

    /**
     * Charts requested this way always use the day period, whatever the widget setting.
     */
    fun requestChart(ids: List<String>) =
        apiSource.getOhlcByIds(
            OHLC.DAY.value,
            GetByIdsRequest(ids)
        ).subscribeOn(Schedulers.io())

    // blocking call, returns an empty map on any failure
    fun requestChartSync(time: String, ids: List<String>): Map<String, List<Float>> {
        val map = mutableMapOf<String, List<Float>>()
        try {
            val response = apiSource.getOhlcByIdsRetrofitResponse(
                time,
                GetByIdsRequest(ids)
            ).execute()

            if (!response.isSuccessful) {
                MyLog.error(
                    "WidgetProvider",
                    response.errorBody()?.string() ?: "Error"
                )
                return map
            }
            // A successful response with no body yields an empty map, the same result as an error
            // status.
            val body = response.body() ?: return map
            val rawJson = JSONObject(body.string())
            // Each key must map to an array of numbers. A non-numeric entry throws into the catch
            // below, and keys already parsed stay in the returned map.
            rawJson.keys().forEach { key ->
                val data = rawJson.getJSONArray(key)
                val list = mutableListOf<Float>()
                for (i in 0 until data.length()) {
                    list.add(data.getDouble(i).toFloat())
                }
                map[key] = list
            }
            if (map.isEmpty())
                MyLog.error(
                    "WidgetProvider",
                    "Empty response: $rawJson for ${ids.joinToString { it }}"
                )
        } catch (e: Exception) {
            MyLog.error(
                "WidgetProvider",
                "for $time: ${ids.joinToString { it }}",
                e
            )
        }
        return map
    }
}
