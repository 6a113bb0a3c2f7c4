/*
 * Keeps the app's local data in Realm: ticker data, portfolio items, home-screen widget rows,
 * price pairs, coin info and price alerts. Most methods open the default Realm instance, query or
 * write, and close it before returning. They detach results with copyFromRealm so callers can use
 * them after the close and on other threads. Observable methods run that work inside fromCallable
 * on the io scheduler, so the instance lives on the worker thread, while the callback savers use
 * async transactions. Alerts are matched by serverId when set and by local id otherwise, and
 * buildWidget joins widget rows with pair prices for display.
 */
package com.gallarix.cryptocyrrency.data

import coininfo.CoinInfoResult
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.CoinInfo
import com.gallarix.cryptocyrrency.data.db.CoinInfoDb
import com.gallarix.cryptocyrrency.data.db.NotificationData
import com.gallarix.cryptocyrrency.data.db.PairItem
import com.gallarix.cryptocyrrency.data.db.PortfolioItem
import com.gallarix.cryptocyrrency.data.db.TickerDataItem
import com.gallarix.cryptocyrrency.data.db.WidgetListObject
import formatting.PriceChange
import formatting.ValueFormatter
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.Realm.Transaction
import io.realm.Sort
import portfolio.AlternativeCurrency
import widget.WidgetItem

class DBSource {

    /**
     * Fetches the ticker rows whose id is in the given list and returns unmanaged copies. An id
     * with no stored row is simply absent from the result, and the result is empty when none
     * match.
     */
    fun getLocalItemsByIds(ids: List<String>): List<TickerDataItem> {

        var returnItems = emptyList<TickerDataItem>()

        val realm = Realm.getDefaultInstance()
        // use closes the instance even when the query throws, so the copy must be taken inside the
        // block; managed results cannot be read once the instance is closed.
        realm.use {
            val realmQuery = it.where(TickerDataItem::class.java).`in`("id", ids.toTypedArray()).findAll()
            if (!realmQuery.isEmpty()) {
                returnItems = it.copyFromRealm(realmQuery)
            }
        }
        return returnItems
    }

    /**
     * Recomputes purchasePrice for each listed portfolio item as its rate times its stored amount,
     * e.g. rate 0.9 and amount 2 give 1.8. Each entry runs in its own transaction, so a failure
     * midway keeps the entries already written. Ids with no stored item are skipped.
     */
    fun fixPurchasePrices(list: List<AlternativeCurrency>) {
        val realm = Realm.getDefaultInstance()
        realm.use {
            list.forEach { alternativeCurrency ->
                realm?.executeTransaction {
                    val portfolioItem = it.where(PortfolioItem::class.java).equalTo("id", alternativeCurrency.portfolioItemId).findFirst()
                    portfolioItem?.purchasePrice = alternativeCurrency.rate.times(portfolioItem.amount)
                }
            }
        }
    }

    /**
     * Sets each item's alternativeCurrency to the lower-cased currency code and alternativePrice
     * to rate times the stored purchasePrice as a Float, e.g. rate 0.5 on a purchasePrice of 100
     * gives 50.0. Because it reads purchasePrice as currently stored, running fixPurchasePrices
     * first changes the result.
     */
    fun fixAlternativePriceCurrency(list: List<AlternativeCurrency>) {
        val realm = Realm.getDefaultInstance()
        realm.use {
            list.forEach { alternativeCurrency ->
                realm?.executeTransaction {
                    val portfolioItem = it.where(PortfolioItem::class.java).equalTo("id", alternativeCurrency.portfolioItemId).findFirst()
                    portfolioItem?.alternativeCurrency = alternativeCurrency.currency.toLowerCase()
                    portfolioItem?.alternativePrice = alternativeCurrency.rate.times(portfolioItem.purchasePrice).toFloat()
                }
            }
        }
    }

    /**
     * Returns the symbol of the ticker with this id, or null when no row matches.
     */
    fun getSymbolByCoinIdOrNull(coinId: String): String? {
        var symbol: String? = null
        val realm = Realm.getDefaultInstance()
        realm.use {
            symbol = it.where(TickerDataItem::class.java).equalTo("id", coinId).findFirst()?.symbol
        }
        return symbol
    }

    /**
     * Never returns null. When no ticker matches, a freshly constructed TickerDataItem with its
     * default field values is returned, so callers cannot detect a miss by checking for null.
     */
    fun getTickerItem(coinId: String): TickerDataItem {
        var returnItem = TickerDataItem()
        val realm = Realm.getDefaultInstance()
        realm.use {
            val itemAsyncFind = it.where(TickerDataItem::class.java).equalTo("id", coinId).findFirst()
            if (itemAsyncFind != null) {
                returnItem = it.copyFromRealm(itemAsyncFind)
            }
        }
        return returnItem
    }

    /**
     * Upserts the tickers in one background transaction. An empty list does nothing, and
     * onComplete is then never invoked. Success and failure both invoke onComplete, so the
     * callback only signals that the write attempt has ended.
     */
    fun saveTickerItems(list: List<TickerDataItem>, onComplete: (() -> Unit)?) {
        if (list.isNotEmpty()) {
            val realm = Realm.getDefaultInstance()
            // The instance is closed in the callbacks, once the async transaction has finished;
            // the transaction itself runs on a background instance.
            realm.let {
                realm.executeTransactionAsync({
                    it.insertOrUpdate(list)
                }, {
                    realm.close()
                    onComplete?.invoke()
                }, {
                    realm.close()
                    onComplete?.invoke()
                })
            }
        }
    }

    /**
     * Replaces the whole stored row set for one widget. Inside a single async transaction the rows
     * for widgetID are deleted and the new ones inserted, so a failure leaves the previous rows in
     * place. The callback gets true on success and false on error.
     */
    fun saveWidget(widgetListObjects: List<WidgetListObject>, widgetID: Int, callback: (result: Boolean) -> Unit) {
        // The realm is closed in the callbacks, once the async transaction has finished
        val realm = Realm.getDefaultInstance()
        realm.executeTransactionAsync({ r ->
            r.where(WidgetListObject::class.java).equalTo("widgetId", widgetID).findAll().deleteAllFromRealm()
            r.insertOrUpdate(widgetListObjects)
        }, {
            realm.close()
            callback.invoke(true)
        }, {
            realm.close()
            callback.invoke(false)
        })
    }

    /**
     * Deletes every stored row of one widget; a write transaction is opened only when rows exist.
     */
    fun removeWidgetData(widgetID: Int) {
        val realm = Realm.getDefaultInstance()
        realm.use {
            val data = it.where(WidgetListObject::class.java).equalTo("widgetId", widgetID).findAll()
            if (data.isNotEmpty()) {
                // The results were queried outside the transaction but from the same instance, so
                // they can still be deleted inside it.
                it.executeTransaction {
                    data.deleteAllFromRealm()
                }
            }
        }
    }

    /**
     * Returns one more than the highest stored portfolio item id, or 1 when there are none; e.g.
     * ids 3 and 7 give 8. It only reads, so two callers that both ask before either saves get the
     * same id.
     */
    fun generateNewPortfolioItemId(): Int {
        var id: Int
        val realm = Realm.getDefaultInstance()
        realm.use {
            val currentIdNum = it.where(PortfolioItem::class.java).sort("id", Sort.DESCENDING).findFirst()
            id = if (currentIdNum != null) currentIdNum.id + 1 else 1
        }
        return id
    }

    /**
     * Returns the distinct portfolioId values across all items in ascending order, not a number.
     * Items in portfolios 2, 1, 2 yield [1, 2], and an empty table yields an empty list.
     */
    fun getPortfolioCount(): List<Int> {
        val returnData = mutableListOf<Int>()
        val realm = Realm.getDefaultInstance()
        realm.use {
            val portfolioIds =
                    it.where(PortfolioItem::class.java).distinct("portfolioId").sort("portfolioId").findAll().map { portfolioItem ->
                        portfolioItem.portfolioId
                    }
            returnData.addAll(portfolioIds)
        }
        return returnData
    }

    /**
     * Upserts the item inside a synchronous transaction on an io thread and emits true once the
     * write has committed. An exception in the write reaches the subscriber as an error.
     */
    fun savePortfolio(portfolioItem: PortfolioItem): Observable<Boolean> {
        return Observable.fromCallable {
            val realm = Realm.getDefaultInstance()
            realm.use {
                it.executeTransaction { realm ->
                    realm.copyToRealmOrUpdate(portfolioItem)
                }
            }
            return@fromCallable true
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Emits unmanaged copies of the items in one portfolio, or of all items when portfolioId is
     * null. The query is built and run on the io thread where the instance was opened.
     */
    fun getPortfolioItemsByPortfolioId(portfolioId: Int?): Observable<List<PortfolioItem>> {
        return Observable.fromCallable {
            var returnData = listOf<PortfolioItem>()
            val realm = Realm.getDefaultInstance()
            realm.use {
                val realmQuery = it.where(PortfolioItem::class.java)

                // RealmQuery is a mutable builder, so equalTo narrows realmQuery in place and its
                // return value need not be kept.
                portfolioId?.let {
                    realmQuery.equalTo("portfolioId", portfolioId)
                }

                val portfolioItems = realmQuery.findAll()

                if (!portfolioItems.isEmpty()) {
                    returnData = it.copyFromRealm(portfolioItems)
                }

            }
            return@fromCallable returnData
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Runs the same query as getPortfolioItemsByPortfolioId, but on the calling thread, and
     * returns the list directly.
     */
    fun getPortfolioItemsByPortfolioIdSync(portfolioId: Int?): List<PortfolioItem> {
        var returnData = listOf<PortfolioItem>()
        val realm = Realm.getDefaultInstance()
        realm.use {
            val realmQuery = it.where(PortfolioItem::class.java)

            portfolioId?.let {
                realmQuery.equalTo("portfolioId", portfolioId)
            }

            val portfolioItems = realmQuery.findAll()

            if (!portfolioItems.isEmpty()) {
                returnData = it.copyFromRealm(portfolioItems)
            }
        }
        return returnData
    }

    /**
     * Returns the rows of one widget ordered by position ascending, the same order buildWidget
     * uses.
     */
    fun getWidgetItems(widgetID: Int): List<WidgetListObject> {
        var returnData = listOf<WidgetListObject>()
        val realm = Realm.getDefaultInstance()
        realm.use {
            val realmResults = it.where(WidgetListObject::class.java).equalTo("widgetId", widgetID).sort("position", Sort.ASCENDING).findAll()

            if (!realmResults.isEmpty()) {
                returnData = it.copyFromRealm(realmResults)
            }
        }
        return returnData
    }

    /**
     * Looks up portfolio items by coinId, not by portfolio id. Every item whose coinId is in the
     * list is returned, so one coin held in several portfolios yields several items.
     */
    fun getPortfolioForCoins(portfolioIds: List<String>): List<PortfolioItem> {

        var returnData = listOf<PortfolioItem>()

        val realm = Realm.getDefaultInstance()
        realm.use {
            val realmQuery = it.where(PortfolioItem::class.java).`in`("coinId", portfolioIds.toTypedArray()).findAll()
            if (!realmQuery.isEmpty()) {
                returnData = it.copyFromRealm(realmQuery)
            }
        }
        return returnData

    }

    /**
     * Returns alerts that are active and have a serverId of 0, that is, alerts that have not yet
     * been given a server id.
     */
    fun getAllLocalActiveNotSyncedAlerts(): List<NotificationData> {
        var returnData = listOf<NotificationData>()
        val realm = Realm.getDefaultInstance()
        realm.use {
            val realmQuery = it.where(NotificationData::class.java)
                    .equalTo("active", true)
                    .equalTo("serverId", 0L)
                    .findAll()
            if (!realmQuery.isEmpty()) {
                returnData = it.copyFromRealm(realmQuery)
            }
        }
        return returnData
    }

    /**
     * Returns the rows of all widgets, in no requested order.
     */
    fun getAllWidgetItems(): List<WidgetListObject> {
        var returnData = listOf<WidgetListObject>()
        val realm = Realm.getDefaultInstance()
        realm.use {
            val realmResults = it.where(WidgetListObject::class.java).findAll()
            if (!realmResults.isEmpty()) {
                returnData = it.copyFromRealm(realmResults)
            }
        }
        return returnData
    }

    /**
     * Must be called on the instance that will write the new alert. It takes the highest stored id
     * and adds 1, e.g. highest 5 gives 6; with no alerts stored, the elvis default of 1 makes the
     * first id 2.
     */
    private fun generateNextAlertId(realm: Realm): Int {
        val lastAlert = realm.where(NotificationData::class.java).sort("id", Sort.DESCENDING).findFirst()
        return (lastAlert?.id ?: 1) + 1
    }

    // Alerts known to the server are matched by serverId, local-only alerts by id
    private fun saveAlert(lcnData: NotificationData, realm: Realm) {
        // Server-known branch: the lookup is by serverId, so a server update overwrites the
        // matching local row even if its local id differs.
        if (lcnData.serverId != 0) {
            var toSaveAlert = realm.where(NotificationData::class.java).equalTo("serverId", lcnData.serverId).findFirst()
            // A new alert gets a fresh local id. coinId, name and symbol are copied only here, so
            // an update to an existing alert keeps its stored values for those fields.
            if (toSaveAlert == null) {
                toSaveAlert = NotificationData()
                toSaveAlert.id = generateNextAlertId(realm)
                toSaveAlert.serverId = lcnData.serverId
                toSaveAlert.coinId = lcnData.coinId
                toSaveAlert.name = lcnData.name
                toSaveAlert.symbol = lcnData.symbol
            } else {
                // The detached copy lets the fields below be set outside a write transaction;
                // setting fields on the managed object there would throw.
                toSaveAlert = realm.copyFromRealm(toSaveAlert)
            }
            toSaveAlert?.apply {
                chartId = lcnData.chartId
                compareForLess = lcnData.compareForLess
                compareForMore = lcnData.compareForMore
                positivePercent = lcnData.positivePercent
                negativePercent = lcnData.negativePercent
                repeat = lcnData.repeat
                active = lcnData.active
                currency = lcnData.currency
                // Inside apply, this is the alert being saved and it is the Realm passed to the
                // transaction. copyToRealmOrUpdate replaces the stored row with the same primary
                // key.
                val saveAlertTransaction = Transaction {
                    it.copyToRealmOrUpdate(this)
                }
                realm.executeTransaction(saveAlertTransaction)
            }
        } else {
            // Local-only branch: the same copy-and-upsert steps, but the existing row is found by
            // local id.
            var toSaveAlert = realm.where(NotificationData::class.java).equalTo("id", lcnData.id).findFirst()
            if (toSaveAlert == null) {
                toSaveAlert = NotificationData()
                toSaveAlert.id = generateNextAlertId(realm)
                toSaveAlert.serverId = lcnData.serverId
                toSaveAlert.coinId = lcnData.coinId
                toSaveAlert.name = lcnData.name
                toSaveAlert.symbol = lcnData.symbol
            } else {
                toSaveAlert = realm.copyFromRealm(toSaveAlert)
            }
            toSaveAlert?.apply {
                chartId = lcnData.chartId
                compareForLess = lcnData.compareForLess
                compareForMore = lcnData.compareForMore
                positivePercent = lcnData.positivePercent
                negativePercent = lcnData.negativePercent
                repeat = lcnData.repeat
                active = lcnData.active
                currency = lcnData.currency
                val saveAlertTransaction = Transaction {
                    it.copyToRealmOrUpdate(this)
                }
                realm.executeTransaction(saveAlertTransaction)
            }
        }
    }

    /**
     * Saves or merges one alert on an io thread and emits true; errors from the write reach the
     * subscriber.
     */
    fun updateAlert(remoteAlert: NotificationData): Observable<Boolean> {
        return Observable.fromCallable {
            val realm = Realm.getDefaultInstance()
            realm.use {
                saveAlert(remoteAlert, it)
            }
            return@fromCallable true
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Merges a list of alerts, each in its own transaction, and emits true only when the list was
     * non-empty. Any error becomes false, but alerts saved before the failing one stay written.
     */
    fun updateAlerts(remoteAlerts: List<NotificationData>): Observable<Boolean> {
        return Observable.fromCallable {
            val realm = Realm.getDefaultInstance()
            var counter = false
            realm.use {
                remoteAlerts.forEach {
                    counter = true
                    saveAlert(it, realm)
                }
            }
            return@fromCallable counter
        }.subscribeOn(Schedulers.io()).onErrorResumeNext(Function<Throwable, ObservableSource<out Boolean>> {
            Observable.just(false)
        })
    }

    /**
     * Copies server ids onto stored alerts matched by local id and returns true when at least one
     * matched. The found objects are managed, so the assignment inside the transaction is
     * persisted directly.
     */
    fun saveWithServerId(notificationsForSync: List<NotificationData>): Boolean {

        var counter = false
        val realm = Realm.getDefaultInstance()

        realm.use {
            notificationsForSync.forEach { notificationForSync ->
                val notificationsFromDb = realm.where(NotificationData::class.java).equalTo("id", notificationForSync.id).findFirst()
                notificationsFromDb?.let {
                    realm.executeTransaction {
                        notificationsFromDb.serverId = notificationForSync.serverId
                    }
                    counter = true
                }
            }
        }
        return counter
    }

    /**
     * Returns alerts with a non-zero chartId and a serverId of 0, meaning they are tied to a chart
     * but have no server id yet. Unlike getAllLocalActiveNotSyncedAlerts, it ignores the active
     * flag.
     */
    fun getAllLocalNotSyncedAlerts(): Observable<List<NotificationData>> {
        return Observable.fromCallable {
            var returnData = listOf<NotificationData>()
            val realm = Realm.getDefaultInstance()
            realm.use {
                val result = realm.where(NotificationData::class.java)
                        .notEqualTo("chartId", 0.toLong())
                        .equalTo("serverId", 0.toLong())
                        .findAll()
                if (!result.isEmpty()) {
                    returnData = realm.copyFromRealm(result)
                }
            }
            return@fromCallable returnData
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Emits alerts for one coin, or for all coins when coinId is null, sorted by local id.
     */
    fun getLocalAlertsForCoin(coinId: String?): Observable<List<NotificationData>> {
        return Observable.fromCallable {
            var returnData = listOf<NotificationData>()
            val realm = Realm.getDefaultInstance()
            realm.use {
                val realmQuery = it.where(NotificationData::class.java)
                coinId?.let { coinId -> realmQuery.equalTo("coinId", coinId) }
                realmQuery.sort("id")
                val notificationsFromDb = realmQuery.findAll()
                if (!notificationsFromDb.isEmpty()) {
                    returnData = it.copyFromRealm(notificationsFromDb)
                }
            }
            return@fromCallable returnData
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Writes the given alert as it is, replacing the stored row with the same primary key.
     * Whatever state the caller set on it is what gets stored, and nothing is changed here.
     */
    fun inactiveAlert(notificationData: NotificationData) {
        val realm = Realm.getDefaultInstance()
        realm.use {
            val transaction = Transaction {
                it.copyToRealmOrUpdate(notificationData)
            }
            realm.executeTransaction(transaction)
        }
    }

    /**
     * Deletes the stored alert matched by the same rule as saveAlert: serverId when non-zero,
     * local id otherwise. Emits false when nothing matched.
     */
    fun deleteAlert(notificationData: NotificationData): Observable<Boolean> {
        return Observable.fromCallable {
            val realm = Realm.getDefaultInstance()
            var result = false
            realm.use {
                val realmQuery = it.where(NotificationData::class.java)
                if (notificationData.serverId != 0) {
                    realmQuery.equalTo("serverId", notificationData.serverId)
                } else {
                    realmQuery.equalTo("id", notificationData.id)
                }
                val toDeleteAlert = realmQuery.findFirst()
                if (toDeleteAlert != null) {
                    it.executeTransaction {
                        toDeleteAlert.deleteFromRealm()
                    }
                    result = true
                }
            }
            return@fromCallable result
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Deletes the item with this id if present and emits true either way, so true does not confirm
     * that an item existed.
     */
    fun deletePortfolioItem(
        itemId: Int,
    ): Observable<Boolean> {
        return Observable.fromCallable {
            val realm = Realm.getDefaultInstance()
            realm.use {
                val realmObject = it.where(PortfolioItem::class.java).equalTo("id", itemId).findFirst()
                if (realmObject != null) {
                    it.executeTransaction {
                        realmObject.deleteFromRealm()
                    }
                }
            }
            return@fromCallable true
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Maps the response to its stored form inside the transaction and upserts it, replacing
     * earlier info stored under the same key.
     */
    fun saveCoinInfo(coinInfo: CoinInfo) {

        val realm = Realm.getDefaultInstance()

        realm.use {
            it.executeTransaction {
                val coinInfoDb = CoinInfoDb.mapFromResponse(coinInfo)
                it.copyToRealmOrUpdate(coinInfoDb)
            }
        }
    }

    /**
     * Emits a CoinInfoResult that wraps the stored info for the symbol, or wraps null on a miss.
     * The wrapper is needed because RxJava 2 fromCallable cannot emit null.
     */
    fun getCoinInfo(symbol: String): Observable<CoinInfoResult> {
        return Observable.fromCallable {
            val realm = Realm.getDefaultInstance()
            var returnData: CoinInfo? = null
            realm.use {
                val realmResult = it.where(CoinInfoDb::class.java).equalTo("symbol", symbol).findFirst()
                if (realmResult != null) {
                    val copiedData = it.copyFromRealm(realmResult)
                    returnData = CoinInfo.mapFromDB(copiedData)
                }
            }

            return@fromCallable CoinInfoResult(returnData)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Upserts pair items in a synchronous transaction on the calling thread; savePairItemsAsync is
     * the background variant.
     */
    fun savePairItems(pairItems: List<PairItem>) {
        val realm = Realm.getDefaultInstance()
        realm.use {
            it.executeTransaction {
                it.insertOrUpdate(pairItems)
            }
        }
    }

    /**
     * The callback receives true on commit and false on error.
     */
    fun savePairItemsAsync(pairItems: List<PairItem>, callBack: (Boolean) -> Unit) {
        val realm = Realm.getDefaultInstance()
        // The realm is closed in the callbacks, once the async transaction has finished
        realm.let {
            it.executeTransactionAsync({
                it.insertOrUpdate(pairItems)
            }, {
                realm.close()
                callBack.invoke(true)
            }, {
                realm.close()
                callBack.invoke(false)
            })
        }
    }

    /**
     * use returns the value of its block, so the detached copy or null is returned after the
     * instance is closed.
     */
    fun getPairItemById(pairItemId: String): PairItem? {
        val realm = Realm.getDefaultInstance()
        return realm.use {
            val realmResult = it.where(PairItem::class.java).equalTo("id", pairItemId).findFirst()
            if (realmResult != null) {
                it.copyFromRealm(realmResult)
            } else {
                null
            }
        }
    }

    /**
     * Builds display items for one widget in stored position order. All pair items for the
     * widget's chart ids are loaded in one query. Each row is then matched to the pair whose id
     * constructId2 builds from its chartId and currency, and optionally to a second pair for
     * secondCurrency. Rows without price data become placeholder items, and a row whose
     * construction throws is logged and left out, so the other rows still appear. An empty widget
     * gives an empty list.
     */
    fun buildWidget(appWidgetId: Int): List<WidgetItem> {

        val returnList = mutableListOf<WidgetItem>()

        val realm = Realm.getDefaultInstance()
        realm.use {

            val realmResults = realm.where(WidgetListObject::class.java)
                .equalTo("widgetId", appWidgetId)
                .sort("position", Sort.ASCENDING)
                .findAll()

            // Copying here detaches the rows so they can be read freely in the loop; everything
            // below still runs before use closes the instance.
            val resultsCopy = it.copyFromRealm(realmResults)

            if (resultsCopy.isNotEmpty()) {
                val chartIdsList = resultsCopy.map { it.chartId }.toMutableList()
                // The chartId filter can return pairs in several currencies; the currency-specific
                // match happens per row below.
                val pairItems = realm.where(PairItem::class.java)
                    .`in`("chartId", chartIdsList.toTypedArray())
                    .findAll()

                val pairItemsCopy = realm.copyFromRealm(pairItems)

                resultsCopy.forEach { widgetItem ->

                    val id = PairItem.constructId2(pairId = widgetItem.chartId, currency = widgetItem.currency)
                    val pairItemData = pairItemsCopy.firstOrNull { it.id == id }
                    var returnPairItem: PairItem? = null
                    // The second price is looked up only when the row has a secondCurrency, and a
                    // missing second pair just leaves returnPairItem null.
                    if (widgetItem.secondCurrency != null) {
                        returnPairItem = pairItemsCopy.firstOrNull {
                            it.id == PairItem.constructId2(
                                pairId = widgetItem.chartId,
                                currency = widgetItem.secondCurrency!!
                            )
                        }
                    }
                    // For a found pair, the symbol, price and the hour, day, week and month
                    // changes come from the pair, while percentage, currency and textColor come
                    // from the widget row.
                    if (pairItemData != null) {
                        try {
                            returnList.add(
                                WidgetItem(
                                    pairItemData.symbol,
                                    pairItemData.price,
                                    ValueFormatter.formatPrice(pairItemData.price, widgetItem.currency),
                                    widgetItem.percentage,
                                    ValueFormatter.formatPercentChange(pairItemData.percent1h, PriceChange.Period.HOUR),
                                    ValueFormatter.formatPercentChange(pairItemData.percent1d, PriceChange.Period.DAY),
                                    ValueFormatter.formatPercentChange(pairItemData.percent1w, PriceChange.Period.WEEK),
                                    ValueFormatter.formatPercentChange(pairItemData.percent1m, PriceChange.Period.MONTH),
                                    pairItemData.chartId,
                                    pairItemData.coinId,
                                    widgetItem.currency,
                                    pairItemData.percent1h,
                                    pairItemData.percent1d,
                                    pairItemData.percent1w,
                                    pairItemData.percent1m,
                                    widgetItem.textColor,
                                    returnPairItem?.let {
                                        // The second formatted price and its currency are both
                                        // non-null only when the second pair was found, so the
                                        // widget gets either both or neither.
                                        ValueFormatter.formatPrice(it.price, widgetItem.secondCurrency!!)
                                    },
                                    if (returnPairItem != null) widgetItem.secondCurrency!! else null,
                                )
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // No price data stored for this pair: show a placeholder entry
                        try {
                            // The placeholder uses symbol N/A, a zero price and zero changes,
                            // chartId -1 and coinId NOT_SET, and keeps the row's percentage and
                            // currency.
                            returnList.add(
                                WidgetItem(
                                    "N/A",
                                    0f,
                                    "0",
                                    widgetItem.percentage,
                                    ValueFormatter.formatPercentChange(0f, PriceChange.Period.HOUR),
                                    ValueFormatter.formatPercentChange(0f, PriceChange.Period.DAY),
                                    ValueFormatter.formatPercentChange(0f, PriceChange.Period.WEEK),
                                    ValueFormatter.formatPercentChange(0f, PriceChange.Period.MONTH),
                                    -1,
                                    "NOT_SET",
                                    widgetItem.currency,
                                    0f,
                                    0f,
                                    0f,
                                    0f,
                                    0
                                )
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

        return returnList
    }

    companion object {
        const val BITCOIN = "bitcoin"
        const val ETHEREUM = "ethereum"
    }

}
