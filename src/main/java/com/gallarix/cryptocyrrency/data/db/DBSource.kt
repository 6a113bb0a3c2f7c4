/*
 * Wraps the default Realm database for portfolio items, cached coin info, widget layouts with
 * their price pairs, and market request records. Every public method opens its own Realm instance
 * inside use, so the instance is closed when the method returns. Objects that leave a method are
 * first detached with copyFromRealm, or their values are read while the instance is still open.
 * Writes run inside executeTransaction, and most use insertOrUpdate, so an object whose primary
 * key is already stored overwrites that row. No state is kept between calls.
 */
package com.gallarix.cryptocyrrency.data.db

import com.gallarix.cryptocyrrency.api.entities.crypto_biz.CoinInfo
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAsset
import com.gallarix.cryptocyrrency.api.entities.cryptocompare.HistoricalData
import com.gallarix.cryptocyrrency.widget.list.WidgetItem
import io.realm.Realm
import io.realm.Sort
import io.realm.exceptions.RealmFileException
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class DBSource {

    fun saveAsset(item: RemoteAsset): Boolean {
        Realm.getDefaultInstance().use {
            // A dbId of -1 marks a new asset, which gets a fresh id. Any other value loads the
            // stored row and copies it, so it can be changed outside a transaction. If no row has
            // that id, a blank PortfolioItem is used instead.
            val portfolioItem = if (item.dbId != -1) {
                it.where(PortfolioItem::class.java)
                    .equalTo("id", item.dbId)
                    .findFirst()?.let { item -> it.copyFromRealm(item) } ?: PortfolioItem()
            } else {
                PortfolioItem().also { newItem ->
                    newItem.id = generateNextPortfolioItemId(it)
                }
            }
            // Every field from the remote asset is copied over, and the transaction currency is
            // uppercased before it is stored.
            portfolioItem.also {
                it.cid = item.cid
                it.setQuantity(item.quantity)
                it.setTotalCost(item.totalCost)
                it.transactionCurrency = item.transactionCurrency.uppercase()
                it.transactionDate = item.transactionDate
                it.portfolioId = item.portfolioId
                it.exchangeName = item.exchangeName
                it.portfolioCurrency = item.portfolioCurrency
                it.setTotalCostInPortfolioCurrency(item.totalCostInPortfolioCurrency)
            }
            portfolioItem.let { item ->
                it.executeTransaction { it.insertOrUpdate(item) }
            }
        }
        // There is no false path; any failure surfaces as an exception instead.
        return true
    }

    /**
     * The next id is the highest stored id plus one. With ids 3 and 7 stored it returns 8, and
     * with no rows it returns 1.
     */
    private fun generateNextPortfolioItemId(realmDb: Realm): Int {
        val lastId = realmDb.where(PortfolioItem::class.java)
            .sort("id", Sort.DESCENDING)
            .findFirst()?.id ?: 0
        return lastId + 1
    }

    fun getItemsByCIds(ids: List<Int>): List<PortfolioItem> {
        Realm.getDefaultInstance().use {
            val result = it.where(PortfolioItem::class.java)
                .`in`("cid", ids.toSet().toList().toTypedArray())
                .findAll()
            if (result.isNotEmpty()) {
                return it.copyFromRealm(result)
            }
            return listOf()
        }
    }

    /**
     * Groups item quantities by cid, adding one list entry per portfolio item. Two items with cid
     * 5 and quantities 1 and 2 give {5: [1, 2]}, and items with cid 0 are skipped.
     */
    fun portfolioDataForHome(): Map<Int, List<BigDecimal>> {
        val array = mutableMapOf<Int, MutableList<BigDecimal>>()
        // An unreadable database file is deleted and opened anew
        val realmDb = try {
            Realm.getDefaultInstance()
        } catch (e: RealmFileException) {
            Realm.getDefaultConfiguration()?.also { Realm.deleteRealm(it) }
            Realm.getDefaultInstance()
        }
        realmDb.use {
            it.where(PortfolioItem::class.java).findAll().forEach { item ->
                if (item.cid != 0) {
                    if (array[item.cid] == null) array[item.cid] = mutableListOf()
                    // Quantities are read here, inside use, because the managed items are no
                    // longer valid once the instance closes.
                    array[item.cid]?.add(item.quantityBigDecimal)
                }
            }
        }
        return array
    }

    fun saveCoinInfo(coinInfo: CoinInfo) {
        Realm.getDefaultInstance().use {
            it.executeTransaction { realm ->
                realm.insertOrUpdate(CoinInfoDb.mapFromResponse(coinInfo))
            }
        }
    }

    /**
     * On a match the pair holds the mapped info and a null error. When no row matches, it holds
     * null and the string "error".
     */
    fun getCoinInfo(symbol: String): Pair<CoinInfo?, String?> {
        Realm.getDefaultInstance().use {
            return it.where(CoinInfoDb::class.java)
                .equalTo("symbol", symbol)
                .findFirst()?.let { item ->
                    Pair(CoinInfo.mapFromDB(it.copyFromRealm(item)), null)
                } ?: Pair(null, "error")
        }
    }

    // region Export Portfolio
    fun exportPortfolio(): List<PortfolioItem> {
        Realm.getDefaultInstance().use { realm ->
            val result = realm.where(PortfolioItem::class.java).findAll()
            // Items with cid 0 are dropped, as in the home summary.
            return realm.copyFromRealm(result).filter { it.cid != 0 }
        }
    }
    // endregion

    // region Import Portfolio
    fun importPortfolio(items: List<PortfolioItem>): Boolean {
        // Incoming items overwrite stored rows with the same primary key, and the method always
        // returns true when no exception is thrown.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { transactionRealm ->
                transactionRealm.insertOrUpdate(items)
            }
        }
        return true
    }
    // endregion

    // region Portfolio List
    fun getPortfolioCount(): MutableList<Int> {
        Realm.getDefaultInstance().use {
            // Returns the distinct portfolio ids in ascending order. Items in portfolios 2, 1 and
            // 2 give [1, 2].
            val result = it.where(PortfolioItem::class.java)
                .distinct("portfolioId")
                .sort("portfolioId")
                .findAll()
            return result.map { item -> item.portfolioId }.toMutableList()
        }
    }
    // endregion

    // region Portfolio Details
    fun getItemsByPortfolioId(portfolioId: Int): List<PortfolioItem> {
        Realm.getDefaultInstance().use { realm ->
            var result = realm.where(PortfolioItem::class.java)
            // The RealmQuery is changed in place, so this filter applies even though its return
            // value is not reassigned.
            result.equalTo("portfolioId", portfolioId)
            result.findAll().let {
                return if (it.isNotEmpty()) realm.copyFromRealm(it) else listOf()
            }
        }
    }

    fun deletePortfolioItem(itemId: Int): Boolean {
        Realm.getDefaultInstance().use { realm ->
            val result = realm.where(PortfolioItem::class.java).equalTo("id", itemId).findFirst()
            // The item stays managed while the instance is open, so it can be deleted in the
            // transaction. The method returns false when no item has that id.
            result?.also { item ->
                realm.executeTransaction {
                    item.deleteFromRealm()
                }
            } ?: return false
            return true
        }
    }

    /**
     * Inside one transaction, each stored item whose id appears in the list takes the first
     * matching entry. Its portfolio currency becomes that entry's currency in upper case.
     */
    fun cachePriceInPortfolioCurrency(list: List<HistoricalData>) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { transactionRealm ->
                transactionRealm.where(PortfolioItem::class.java)
                    .`in`("id", list.map { it.portfolioItemId }.toTypedArray())
                    .findAll()?.also { items ->
                        items.forEach { item ->
                            list.firstOrNull { it.portfolioItemId == item.id }?.also { data ->
                                item.portfolioCurrency = data.currency.uppercase()
                                // The cost in portfolio currency is the rate times the item's
                                // total cost. A course of 0.9 and a total cost of 100 store 90.
                                item.setTotalCostInPortfolioCurrency(
                                    data.course.multiply(item.totalCostBigDecimal))
                            }
                        }
                    }
            }
        }
    }
    // endregion

    // region PairItems for widget
    fun savePairItems(pairItems: List<PairItem>) {
        Realm.getDefaultInstance().use {
            it.executeTransaction { realm ->
                realm.insertOrUpdate(pairItems)
            }
        }
    }
    // endregion

    // region Widget
    fun saveWidget(widgetListObjects: List<WidgetListObject>, widgetID: Int) {
        // The widget's old rows are deleted before the new list is inserted, so positions missing
        // from the new list do not remain. Both steps share one transaction.
        Realm.getDefaultInstance().use {
            it.executeTransaction { realm ->
                realm.where(WidgetListObject::class.java)
                    .equalTo("widgetId", widgetID)
                    .findAll().deleteAllFromRealm()
                realm.insertOrUpdate(widgetListObjects)
            }
        }
    }

    /**
     * Loads the widget's rows in position order and fetches all pair items for their chart ids in
     * one query. Each row is then matched by the id built from its chart id and currency.
     */
    fun buildWidget(mAppWidgetId: Int): List<WidgetItem> {
        val items = mutableListOf<WidgetItem>()
        Realm.getDefaultInstance().use { realm ->
            val widgetListData = realm.where(WidgetListObject::class.java)
                .equalTo("widgetId", mAppWidgetId)
                .sort("position", Sort.ASCENDING)
                .findAll()
                .let {
                    realm.copyFromRealm(it)
                }
            if (widgetListData.isNotEmpty()) {
                val cIds = widgetListData.map { it.chartId }.toSet()
                val pairItems = realm.where(PairItem::class.java)
                    .`in`("chartId", cIds.toTypedArray())
                    .findAll()
                    .let {
                        realm.copyFromRealm(it)
                    }
                widgetListData.forEach {
                    val id = PairItem.constructId2(it.chartId, it.currency)
                    val itemData = pairItems.firstOrNull { item -> item.id == id }
                    // A second currency is looked up only when the row has one. If no pair
                    // matches, the second price becomes 0 and the second currency is passed as
                    // null.
                    val secondItemPrice = it.secondCurrency?.let { secondCurrency ->
                        val secondId = PairItem.constructId2(it.chartId, secondCurrency)
                        pairItems.firstOrNull { item -> item.id == secondId }
                    }
                    items.add(
                        WidgetItem(
                            itemData ?: PairItem(),
                            it.ohlc,
                            it.currency,
                            it.textColor,
                            secondItemPrice?.price ?: 0f,
                            it.secondCurrency.takeIf { secondItemPrice != null })
                    )
                }
            }
        }
        return items
    }

    fun removeWidgetData(widgetId: Int) {
        Realm.getDefaultInstance().use {
            val result = it.where(WidgetListObject::class.java)
                .equalTo("widgetId", widgetId)
                .findAll()
            // No transaction is opened when the widget has no rows.
            if (result.isNotEmpty()) {
                it.executeTransaction {
                    result.deleteAllFromRealm()
                }
            }
        }
    }

    fun getWidgetItems(widgetID: Int): List<WidgetListObject> {
        Realm.getDefaultInstance().use { realm ->
            val result = realm.where(WidgetListObject::class.java)
                .equalTo("widgetId", widgetID)
                .sort("position", Sort.ASCENDING)
                .findAll()
            // Rows come back in position order and detached, or as an empty list.
            return if (result.isNotEmpty()) realm.copyFromRealm(result) else listOf()
        }
    }
    // endregion

    @Suppress("unused")
    fun isEmptyMarkets(cid: Int): Boolean {
        // Returns true if any record for this cid is marked empty and its timestamp lies within
        // the last five days.
        Realm.getDefaultInstance().use { realm ->
            return realm.where(MarketsRequestData::class.java)
                .equalTo("cid", cid)
                .equalTo("isEmpty", true)
                .between(
                    "timeStamp",
                    System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5),
                    System.currentTimeMillis()
                ).count() > 0L
        }
    }

    @Suppress("unused")
    fun get24hUsedQuota(): Int {
        // Counts the records not marked empty whose timestamps fall within the last 24 hours.
        Realm.getDefaultInstance().use { realm ->
            return realm.where(MarketsRequestData::class.java)
                .equalTo("isEmpty", false)
                .between(
                    "timeStamp",
                    System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1),
                    System.currentTimeMillis()
                ).count().toInt()
        }
    }

    @Suppress("unused")
    fun saveLastResponse(cid: Int, symbol: String, isEmpty: Boolean) {
        Realm.getDefaultInstance().use {
            it.executeTransaction { realm ->
                realm.insert(MarketsRequestData.buildClass(cid, symbol, isEmpty))
            }
        }
    }
}
