/*
 * Keeps price alerts on a remote service, keyed by the OneSignal user id, and can attach current
 * prices to them. getAlerts loads the alerts, then getPrices gathers their distinct coin ids and
 * currencies and merges byCids requests that carry at most two currencies each. checkAndCutAlerts
 * loads all alerts, cutInactiveAlerts switches off those past MAX_ALERTS, and each changed alert
 * goes back through createOrUpdateAlert. Network work is subscribed on the io scheduler. Without a
 * OneSignal user id, the public Single-returning calls resolve to false or an empty list without
 * contacting the service.
 */
package com.gallarix.cryptocyrrency.data

import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.OneSignal
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.AlertId
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.ChangeAlertResponse
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.GetByCidsRequestData
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.PriceAlertRequest
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAlert
import com.gallarix.cryptocyrrency.api.interfaces.CryptoBiz
import com.gallarix.cryptocyrrency.data.db.PairItem
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class AlertsRepository (private val apiSource: CryptoBiz) {

    companion object {
        const val TAG = "PriceAlertsVm"
        /**
         * Mutable, shared by every instance: it is the limit used by cutInactiveAlerts and both
         * limit checks, so changing it changes all three.
         */
        var MAX_ALERTS = 5
    }

    /**
     * Requests percent changes for four OHLC periods plus "p_usd", and turns each response item
     * into one PairItem per currency: currency1 priced from currentPrice, currency2 from
     * secondPrice. For example, 3 coins with two currencies give 6 items.
     */
    private fun byCids(coinIds: List<Int>, currency1: String, currency2: String? = null): Single<List<PairItem>> {
        var fields = mutableListOf(
                OHLC.HOUR.percent,
                OHLC.DAY.percent,
                OHLC.WEEK.percent,
                OHLC.MONTH.percent,
                "p_usd",
        )

        return apiSource.getByCids(
                GetByCidsRequestData(coinIds, currency1, currency2, null, fields, false)
        ).map {
            val list: MutableList<PairItem> = ArrayList()
            for (item in it) {
                list.add(PairItem.fromResponse(item, currency1, item.currentPrice.toFloat()))
                if (currency2 != null) {
                    list.add(PairItem.fromResponse(item, currency2, item.secondPrice))
                }
            }
            list.toList()
        }
                .subscribeOn(Schedulers.io())
    }

    // Deactivates every alert beyond the MAX_ALERTS-th active one and returns the changed alerts.
    private fun cutInactiveAlerts(alerts: List<RemoteAlert>): List<RemoteAlert> {
        MyLog.info(TAG, "start cutInactiveAlerts")

        // i counts the active alerts seen so far, in list order. Once it passes MAX_ALERTS, every
        // later alert, active or not, is set inactive and non-repeating in place and collected.
        // With a limit of 5 and the sixth active alert at index 7, indices 7 onward are returned.
        var i = 0
        val offAlerts: MutableList<RemoteAlert> = ArrayList()
        alerts.forEach {
            if (it.active) i++
            if (i > MAX_ALERTS) {
                it.active = false
                it.repeating = false
                offAlerts.add(it)
            }
        }

        MyLog.info(TAG, "offAlerts = ${offAlerts.size}, ${offAlerts.joinToString{ it.symbol.toString() }}")

        return offAlerts
    }

    private fun getPrices(currencies: Set<String>, coinIds: Set<Int>): Single<List<PairItem>> {
        val currencyList: List<String> = currencies.toList()
        val idsList = coinIds.toList()
        // One or two currencies fit in a single byCids call. More are split into several calls
        // whose results are merged.
        val priceRequest = when(currencyList.size) {
            1 -> {
                byCids(idsList, currencyList[0])
            }
            2 -> {
                byCids(idsList, currencyList[0], currencyList[1])
            }
            else -> {
                val list: MutableList<Single<List<PairItem>>> = ArrayList()
                // Pairs currencies two per request in the order toList gives. Five currencies
                // become requests for indices 0-1 and 2-3, and one for index 4 alone.
                for (i in 0..currencyList.size - 1 step 2) {
                    val second = i + 1
                    if (second < currencyList.size) {
                        list.add(byCids(idsList, currencyList[i], currencyList[second]))
                    }
                    else {
                        list.add(byCids(idsList, currencyList[i]))
                    }
                }

                // Waits for every request and concatenates their lists. The cast is needed because
                // the zip combiner receives untyped elements.
                Single.zip(list) {
                    val result: MutableList<PairItem> = ArrayList()
                    for (item in it) {
                        result.addAll(item as List<PairItem>)
                    }
                    result.toList()
                }
            }
        }
        // A failure in any request yields an empty price list, so getAlerts then sets 0f prices
        // instead of failing.
        return priceRequest
                .onErrorResumeNext { Single.just(emptyList()) }
    }

    /**
     * Emits true only when some alerts were switched off and every update succeeded. It emits
     * false when there is no user id or nothing was cut. A failed update makes the Single fail.
     * The result is delivered on the main thread.
     */
    fun checkAndCutAlerts(fcmToken: String, uuid: String): Single<Boolean> {
        val ouid = obtainOneSignalUserId()
        return if (ouid.isNotEmpty()) {
            MyLog.info(TAG, "checkAndCutAlerts")
            apiSource.getAllPriceAlerts(ouid, null)
                    .map { cutInactiveAlerts(it) }
                    .flatMap { offAlerts ->
                        if (offAlerts.isNotEmpty()) {
                            val list = offAlerts.map { createOrUpdateAlert(fcmToken, ouid, it, uuid) }
                            // Subscribes to all updates and emits once each has succeeded; the
                            // responses themselves are ignored.
                            Single.zip(list) {
                                MyLog.info(TAG, "sync done ${list.size}")
                                true
                            }
                        } else {
                            Single.just(false)
                        }
                    }
        } else {
            Single.just(false)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * An id of 0 marks an alert not yet stored: it is sent without an id through createAlert,
     * otherwise through updateAlert. Compare prices are sent only when above 0f. Percent and
     * interval fields are dropped only when exactly zero, so negative percents are sent. The
     * currency is lowercased.
     */
    fun createOrUpdateAlert(fcmToken: String, oneSignalUserId: String, alert: RemoteAlert, uuid: String): Single<ChangeAlertResponse> {

        val priceRequestSingle = PriceAlertRequest(
                id = if (alert.id != 0) alert.id else null,
                c_id = alert.c_id,
                one_signal_user_id = oneSignalUserId,
                uuid = uuid,
                fcm_token = fcmToken,
                repeating = alert.repeating,
                is_active = alert.active,
                compare_price_for_more = if (alert.comparePriceForMore > 0f) alert.comparePriceForMore else null,
                compare_price_for_less = if (alert.comparePriceForLess > 0f) alert.comparePriceForLess else null,
                currency = alert.currency.lowercase(),
                positive_percent = if (alert.positivePercent != 0f) alert.positivePercent else null,
                negative_percent = if (alert.negativePercent != 0f) alert.negativePercent else null,
                interval = if (alert.interval != 0) alert.interval else null,
        ).let {
            if (alert.id != 0)  apiSource.updateAlert(it) else apiSource.createAlert(it)
        }

        return priceRequestSingle
                .subscribeOn(Schedulers.io())
    }

    fun deleteAlert(serverId: Int): Single<ChangeAlertResponse> {
        return apiSource.deletePriceAlert(AlertId(serverId))
                .subscribeOn(Schedulers.io())
    }

    /**
     * The second element is "" after a fetch, or "emptyUserId" when no OneSignal id exists and no
     * request is made. cid is passed straight to getAllPriceAlerts.
     */
    fun getAlerts(withPrices: Boolean = false, cid: Int?): Single<Pair<List<RemoteAlert>, String>> {
        val ouid = obtainOneSignalUserId()
        var alertSingle: Single<Pair<List<RemoteAlert>, String>> = if (ouid.isNotEmpty()) {
            apiSource.getAllPriceAlerts(ouid, cid)
                    .map { it to "" }
                    .subscribeOn(Schedulers.io())
        } else {
            Single.just(Pair(emptyList(), "emptyUserId"))
        }
        // Fills currentPrice on the same alert objects, from the PairItem with a matching chartId
        // and currency. It uses 0f when nothing matches or the price request failed. An empty list
        // skips the price request.
        if (withPrices) {
            alertSingle = alertSingle.flatMap {
                val alertlist = it.first
                val status = it.second
                if (alertlist.isNotEmpty()) {
                    val cidSet = mutableSetOf<Int>()
                    val currencySet = mutableSetOf<String>()
                    alertlist.forEach {
                        cidSet.add(it.c_id)
                        currencySet.add(it.currency)
                    }
                    val pricesSingle = getPrices(currencySet, cidSet)
                    pricesSingle.map { priceList ->
                        alertlist.forEach { alert ->
                            val price = priceList.find { it.chartId == alert.c_id && it.currency == alert.currency }
                            alert.currentPrice = price?.price ?: 0f
                        }

                        Pair(alertlist, status)
                    }
                } else {
                    Single.just(Pair(alertlist, status))
                }
            }
        }
        return alertSingle
    }

    /**
     * Result is asynchronous: the callback runs after the FCM token arrives, with "" if fetching
     * it failed. Each alert maps to true when its response has no error and has a createdId. A
     * request error is logged and becomes false, so one failure does not end the stream.
     * combineLatest emits true once every item has produced a value, whatever those values are.
     * false is emitted when the user id or the list is empty.
     */
    fun importAlerts(list: List<RemoteAlert>, uuid: String, callback: (Observable<Boolean>) -> Unit) {
        obtainFcmToken { token ->
            val ouid = obtainOneSignalUserId()
            callback.invoke(Observable.just(list)
                    .switchMap {
                        val ops = if (ouid.isNotEmpty()) {
                            it.map { item ->
                                createOrUpdateAlert(token, ouid, item, uuid)
                                        .toObservable()
                                        .map { it.error == null && it.createdId != null }
                                        .onErrorResumeNext { t: Throwable ->
                                            MyLog.error(TAG, item.toString(), t)
                                            Observable.just(false)
                                        }
                            }
                        } else {
                            emptyList()
                        }

                        (if (ops.isEmpty())
                            Observable.just(false)
                        else
                            Observable.combineLatest(ops) {
                                MyLog.info(TAG, "sync done ${ops.size}")
                                true
                            }
                        )
                    }
            )
        }
    }

    /**
     * Reaching the limit counts as reached: with MAX_ALERTS 5, five active alerts give true.
     */
    fun isActiveAlertsLimitReached(alerts: List<RemoteAlert>): Boolean {
        return alerts.filter { it.active }.let { it.size >= MAX_ALERTS }
    }

    /**
     * Skips the server copy with the same id, so an already active alert being edited does not
     * count against itself. An inactive current alert, or a missing user id, always gives false.
     */
    fun isActiveAlertsLimitReachedExcept(currentAlert: RemoteAlert): Single<Boolean> {
        val ouid = obtainOneSignalUserId()
        return if (ouid.isNotEmpty()) {
            if (!currentAlert.active) {
                Single.just(false)
            } else {
                apiSource.getAllPriceAlerts(ouid, null)
                        .map { alerts ->
                            val allActiveAlerts = alerts.filter { it.active && it.id != currentAlert.id }
                            allActiveAlerts.size >= MAX_ALERTS
                        }
                        .subscribeOn(Schedulers.io())
            }
        } else {
            Single.just(false)
        }
    }

    /**
     * The callback runs from the task completion listener and gets "" on failure rather than an
     * error.
     */
    fun obtainFcmToken(callback: (String) -> Unit) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            callback(if (task.isSuccessful) task.result else "")
        }
    }

    /**
     * Returns "" when the device state or user id is unavailable. Every isNotEmpty check in this
     * class depends on that.
     */
    fun obtainOneSignalUserId(): String {
        return OneSignal.getDeviceState()?.userId ?: ""
    }
}
