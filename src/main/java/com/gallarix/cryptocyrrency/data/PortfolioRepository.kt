/*
 * Builds portfolio lists by joining holdings stored in the local database with market data fetched
 * by chart id, and wraps other database calls (delete, save, import, export) for callers. The
 * public loaders read rows on an IO thread and pass them to preparePortfolio. That method first
 * fetches historical conversion rates for rows whose cache is stale and writes them into both the
 * database cache and the row objects. Only after that does it run the market request and build the
 * assets. Each loader returns the asset list paired with a header built from the same list.
 */
package com.gallarix.cryptocyrrency.data

import android.annotation.SuppressLint
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.GetByCidsRequestData
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAsset
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.api.entities.cryptocompare.HistoricalData
import com.gallarix.cryptocyrrency.api.interfaces.CryptoBiz
import com.gallarix.cryptocyrrency.api.interfaces.CryptoCompare
import com.gallarix.cryptocyrrency.data.db.DBSource
import com.gallarix.cryptocyrrency.data.db.PortfolioItem
import com.gallarix.cryptocyrrency.ui.business.data.PortfolioListHeader
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.SortingHelper
import com.gallarix.cryptocyrrency.util.isPositive
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.math.BigDecimal

@SuppressLint("CheckResult")
class PortfolioRepository(
    private val apiSource: CryptoBiz,
    private val compare: CryptoCompare,
    private val dbSource: DBSource
) {

    companion object {
        const val TAG = "PortfolioRepository"
    }

    /**
     * When isNeedGroup is false, the result holds one asset per row and is sorted. When it is
     * true, rows are merged per cid and keep first-seen order, with no sort applied.
     */
    private fun preparePortfolio(
        dbItems: List<PortfolioItem>,
        currency: String,
        sorting: Int,
        sparkLine: OHLC,
        isNeedGroup: Boolean = false
    ): Single<Pair<List<RemoteAsset>, PortfolioListHeader>> {
        // With no rows, the result is an empty list and a default header, and no network call is
        // made.
        val getPortfolio: Single<Pair<List<RemoteAsset>, PortfolioListHeader>> = if (dbItems.isNotEmpty()) {
            requestItemsByIdForPortfolio(dbItems, currency, sparkLine, sorting)
                .map { portfolioPair ->
                    val dbItems = portfolioPair.first
                    val networkItems = portfolioPair.second
                    val portfolio = ArrayList<RemoteAsset>()

                    if (isNeedGroup) {
                        // LinkedHashMap keeps cid groups in the order each cid first appears. For
                        // example, rows with cids 1, 2, 1 become {1: [a, c], 2: [b]}.
                        val groupItems = LinkedHashMap<Int, ArrayList<PortfolioItem>>()
                        dbItems.forEach {
                            if (groupItems[it.cid] == null) {
                                groupItems[it.cid] = ArrayList()
                            }
                            groupItems[it.cid]?.add(it)
                        }
                        groupItems.forEach {
                            // Identity fields (id, portfolio, currency, date, exchange) come from
                            // the group's first row. Quantity and both costs are summed over the
                            // group, so quantities 0.5 and 1.5 give 2.0.
                            val first = it.value.first()
                            // A group with no matching market item is logged and left out of the
                            // result.
                            networkItems.firstOrNull { item -> it.key == item.chartId }
                                ?.let { extendedItem ->

                                    var currentQuantity = BigDecimal.ZERO
                                    var totalCostInPortfolioCurrency = BigDecimal.ZERO
                                    var currentTotalCost = BigDecimal.ZERO

                                    it.value.forEach { item ->
                                        currentQuantity =
                                            currentQuantity.add(item.quantityBigDecimal)
                                        totalCostInPortfolioCurrency =
                                            totalCostInPortfolioCurrency.add(item.totalCostInPortfolioCurrencyBigDecimal)
                                        currentTotalCost =
                                            currentTotalCost.add(item.totalCostBigDecimal)
                                    }

                                    portfolio.add(
                                        RemoteAsset(
                                            first.id,
                                            first.portfolioId,
                                            first.cid,
                                            currentQuantity,
                                            currentTotalCost,
                                            first.transactionCurrency,
                                            first.transactionDate,
                                            first.exchangeName
                                        ).apply {
                                            setCrypto(extendedItem, sparkLine)
                                            sort = sorting
                                            portfolioCurrency = currency
                                            this.totalCostInPortfolioCurrency =
                                                totalCostInPortfolioCurrency
                                        }
                                    )
                                }
                                ?: MyLog.info(
                                    TAG,
                                    "Can't find crypto for ${first.cid}"
                                )
                        }
                    } else {
                        // Each row whose cid has a market item becomes its own asset. Rows without
                        // a match are logged and dropped.
                        dbItems.forEach { portfolioItem ->
                            networkItems.firstOrNull { portfolioItem.cid == it.chartId }
                                ?.let {
                                    portfolio.add(
                                        RemoteAsset(
                                            portfolioItem.id,
                                            portfolioItem.portfolioId,
                                            portfolioItem.cid,
                                            portfolioItem.quantityBigDecimal,
                                            portfolioItem.totalCostBigDecimal,
                                            portfolioItem.transactionCurrency,
                                            portfolioItem.transactionDate,
                                            portfolioItem.exchangeName
                                        ).apply {
                                            setCrypto(it, sparkLine)
                                            sort = sorting
                                            portfolioCurrency = currency
                                            totalCostInPortfolioCurrency =
                                                portfolioItem.totalCostInPortfolioCurrencyBigDecimal
                                        }
                                    )
                                }
                                ?: MyLog.info(
                                    TAG,
                                    "Can't find crypto for ${portfolioItem.cid}"
                                )
                        }
                        // Uses RemoteAsset's natural ordering, after every asset has received the
                        // requested sort value above.
                        portfolio.sort()
                    }

                    // The header is computed from the same assets that are returned.
                    Pair(portfolio.toList(), PortfolioListHeader(portfolio))
                }
        } else {
            Single.just(Pair(emptyList(), PortfolioListHeader()))
        }

        // Only rows whose cache is not valid for this currency and whose total cost is positive
        // need a rate. Zero-cost rows never trigger a request.
        val dbItemsRequireHistoricalData = dbItems.filter {
            !it.isCacheValid(currency) && it.totalCostBigDecimal.isPositive()
        }

        // The stored date is divided by 1000 before the request, so 1,600,000,000,000 becomes
        // 1,600,000,000. The row id travels with the rate so it can be matched back to its row.
        val observables =
            dbItemsRequireHistoricalData.map { portfolioItem ->
                requestHistoricalPriceData(
                    portfolioItem.transactionCurrency,
                    currency,
                    portfolioItem.transactionDate / 1000,
                    portfolioItem.id
                )
            }

        // zip waits for every rate request, and any single failure fails the whole result. flatMap
        // then starts the market request only after the rates have been cached and applied.
        // Because of that order, getPortfolio reads the updated costs.
        return if (observables.isNotEmpty()) {
            // Rates marked with an error are discarded, so their rows keep their old cached cost.
            Single.zip(observables) { amounts ->
                amounts.filter { coinAmount -> (coinAmount as HistoricalData).error == null }
                    .map { amount -> amount as HistoricalData }
            }.map { amounts ->
                    dbSource.cachePriceInPortfolioCurrency(amounts)

                    // Cost in portfolio currency equals rate times the row's total cost. A cost of
                    // 200 at a rate of 0.9 gives 180.
                    dbItems.forEach {  dbItem ->
                        amounts.firstOrNull { it.portfolioItemId == dbItem.id}?.let {
                            dbItem.portfolioCurrency = it.currency
                            val totalCostInPortfolioCurrency = it.course.multiply(dbItem.totalCostBigDecimal)
                            dbItem.setTotalCostInPortfolioCurrency(totalCostInPortfolioCurrency)
                        }
                    }
                }.subscribeOn(Schedulers.io())
                .flatMap { getPortfolio }
        } else {
            getPortfolio
        }
    }

    /**
     * Requests the symbol in lowercase but reads the JSON response with uppercase keys, looking up
     * the source symbol first and then the target symbol.
     */
    private fun requestHistoricalPriceData(
        fSym: String,
        toSym: String,
        time: Long,
        portfolioItemId: Int
    ): Single<HistoricalData> {
        return compare.getHistoricalPrice(fSym.lowercase(), toSym, time)
            .map {
                // A null body is parsed as an empty object, which yields -1 below.
                val jsonValue = JSONObject(it.string() ?: "{}")
                // A missing outer object gives -1. A missing inner key makes org.json's optDouble
                // return NaN. Both cases produce a result marked "invalid", which preparePortfolio
                // filters out.
                var amount =
                    jsonValue.optJSONObject(fSym.uppercase())?.optDouble(toSym.uppercase())
                        ?.toFloat()
                        ?: -1f
                if (amount == -1f || amount.isNaN())
                    HistoricalData(portfolioItemId, toSym, amount, "invalid")
                else
                    HistoricalData(portfolioItemId, toSym, amount)
            }.subscribeOn(Schedulers.io())
    }

    private fun requestItemsByIdForPortfolio(
        items: List<PortfolioItem>,
        currency: String,
        sparkLine: OHLC,
        sort: Int
    ): Single<Pair<List<PortfolioItem>, List<RestItemExtended>>> {
        // Day percent and "p_usd" are always requested. The sparkline's percent is added for hour,
        // week or month, and "v1" is added only when sorting by volume.
        val latest = mutableListOf(OHLC.DAY.percent, "p_usd")
        if (sparkLine == OHLC.HOUR || sparkLine == OHLC.WEEK || sparkLine == OHLC.MONTH) {
            latest += sparkLine.percent
        }

        if (SortingHelper.SORT_VOLUME_DOWN == sort || SortingHelper.SORT_VOLUME_UP == sort) {
            latest += "v1"
        }

        // Duplicate cids are collapsed through a set, so grouped rows cause one lookup each. The
        // sparkline value is null when it is hidden.
        return apiSource.getByCids(
            GetByCidsRequestData(
                items.map { it.cid }.toSet().toList(),
                currency,
                null,
                if (sparkLine == OHLC.HIDE) null else sparkLine.value,
                latest,
                false
            )
        )
            .map { Pair(items, it) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * The database delete runs on the IO scheduler, and its Boolean result is emitted.
     */
    fun deletePortfolioItem(itemId: Int): Single<Boolean> {
        return Single.fromCallable {
            dbSource.deletePortfolioItem(itemId)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Has no subscribeOn, so the database read runs on whichever thread subscribes.
     */
    fun exportPortfolio(): Observable<List<PortfolioItem>> {
        return Observable.fromCallable {
            dbSource.exportPortfolio()
        }
    }

    /**
     * A synchronous database call that runs on the caller's thread.
     */
    fun getLocalPortfolios(): List<Int> {
        return dbSource.getPortfolioCount()
    }

    /**
     * A synchronous database call. The returned Boolean comes straight from the database source.
     */
    fun importPortfolio(list: List<PortfolioItem>): Boolean {
        return dbSource.importPortfolio(list)
    }

    /**
     * Always sorts by date ascending and hides the sparkline. Only grouping is left to the caller.
     */
    fun portfolioByCIds(
        cids: List<Int>,
        currency: String, isNeedGroup: Boolean
    ): Single<Pair<List<RemoteAsset>, PortfolioListHeader>> {
        return Single.fromCallable {
            dbSource.getItemsByCIds(cids)
        }.flatMap {
            preparePortfolio(
                it,
                sorting = SortingHelper.SORT_BY_DATE_UP,
                currency = currency,
                sparkLine = OHLC.HIDE,
                isNeedGroup = isNeedGroup
            )
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Never groups rows, and passes the caller's sort and sparkline choices through unchanged.
     */
    fun portfolioById(
        portfolioId: Int,
        currency: String,
        sort: Int,
        sparkLine: OHLC
    ): Single<Pair<List<RemoteAsset>, PortfolioListHeader>> {
        return Single.fromCallable {
            dbSource.getItemsByPortfolioId(portfolioId)
        }.flatMap {
            preparePortfolio(it, currency, sort, sparkLine)
        }.subscribeOn(Schedulers.io())
    }

    fun portfolioDataForHome(): Map<Int, List<BigDecimal>> {
        return dbSource.portfolioDataForHome()
    }

    /**
     * Persists the asset on the IO scheduler and emits the database source's Boolean result.
     */
    fun savePortfolio(item: RemoteAsset): Single<Boolean> {
        return Single.fromCallable {
            dbSource.saveAsset(item)
        }.subscribeOn(Schedulers.io())
    }
}
