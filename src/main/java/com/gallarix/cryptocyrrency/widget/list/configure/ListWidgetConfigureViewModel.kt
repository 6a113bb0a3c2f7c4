/*
 * Loads and saves the ticker list behind a list widget's configuration screen, and exposes the
 * results through two LiveData streams. refreshData fetches tickers for the chosen chart ids and
 * posts them to tickerItemLiveData. requestWidgetData reads a widget's stored rows, fetches the
 * matching tickers with the stored currencies and percentage mode, and posts the header, items and
 * status to widgetSettingsData. saveWidget calls updateWidget first, stores the rows only after
 * that succeeds, and reports the outcome through a callback. Failures are posted as an empty list
 * with a status of "no_internet" or "error" rather than thrown.
 */
package com.gallarix.cryptocyrrency.widget.list.configure

import androidx.lifecycle.MutableLiveData
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.data.db.WidgetListObject
import com.gallarix.cryptocyrrency.ui.business.data.WidgetConfigureTickerItem
import com.gallarix.cryptocyrrency.ui.business.data.WidgetSettingsHeader
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.isNetError
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class ListWidgetConfigureViewModel @Inject constructor(
        val repository: Repository
) : BaseViewModel() {

    /**
     * Header, items in stored order, and a status string that is empty on success or "no_internet"
     * or "error" on failure.
     */
    val widgetSettingsData = MutableLiveData<Triple<WidgetSettingsHeader, List<WidgetConfigureTickerItem>, String>>()

    /**
     * Items from refreshData paired with the same kind of status string.
     */
    val tickerItemLiveData = MutableLiveData<Pair<List<WidgetConfigureTickerItem>, String>>()

    /**
     * Each fetched ticker becomes an item built with the given currencies and percentage mode;
     * currency2 may be null.
     */
    fun refreshData(ids: List<Int>, currency: String, currency2: String?, percent: OHLC) {
        compositeDisposable.add(
                repository.getByCidsForWidget(currency, currency2, ids, percent)
                        .map { response ->
                            response.map { WidgetConfigureTickerItem(it, currency, percent, currency2) }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            tickerItemLiveData.postValue(it to "")
                        }, {
                            // isNetError chooses between the two status strings, and the list is
                            // emptied in both cases.
                            val message = if (it.isNetError()) "no_internet" else "error"
                            tickerItemLiveData.postValue(emptyList<WidgetConfigureTickerItem>() to message)
                            MyLog.error(TAG, it)
                        }))
    }

    /**
     * Only the first stored row's currency, second currency and percentage are read, and that row
     * also builds the header, so the other rows are fetched with those values.
     */
    fun requestWidgetData(widgetId: Int) {
        compositeDisposable.add(
                repository.getLocalWidgetData(widgetId)
                        .flatMap {
                            // A widget with no stored rows yields a default header and no items,
                            // and no request is made.
                            if (it.isEmpty()) {
                                Single.just(WidgetSettingsHeader() to emptyList<WidgetConfigureTickerItem>())
                            } else {
                                // toSet drops repeated chart ids before the request, so rows [5,
                                // 7, 5] ask for [5, 7].
                                val ids = it.map { it.chartId }.toSet().toList()
                                val currency = it[0].currency
                                val currency2 = it[0].secondCurrency
                                // first throws if no OHLC has this oldValue, and that exception
                                // reaches the error branch below.
                                val percent = OHLC.values().first { ohlc -> ohlc.oldValue == it[0].percentage }
                                repository.getByCidsForWidget(currency, currency2, ids, percent)
                                        .map { data ->
                                            // keep the stored widget order, skipping tickers missing from the response
                                            val list = ArrayList<WidgetConfigureTickerItem>()
                                            // Each row searches the whole response, so a repeated
                                            // chart id in the stored rows gives a repeated item.
                                            it.forEach { widget ->
                                                val ticker = data.firstOrNull { ticker -> ticker.chartId == widget.chartId }
                                                if (null != ticker) {
                                                    list.add(WidgetConfigureTickerItem(ticker, currency, OHLC.values().first { ohlc ->
                                                        ohlc.oldValue == it[0].percentage
                                                    }, currency2))
                                                }
                                            }
                                            WidgetSettingsHeader(it[0]) to list
                                        }
                            }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // An empty status string marks success.
                            widgetSettingsData.postValue(Triple(it.first, it.second, ""))
                        }, {
                            MyLog.error(TAG, it)
                            val message = if (it.isNetError()) "no_internet" else "error"
                            widgetSettingsData.postValue(Triple(WidgetSettingsHeader(), emptyList(), message))
                        }))
    }

    /**
     * Chart ids are collected from every row, but currencies come only from the first row and are
     * lowercased; a first row of USD with second currency BTC gives [usd, btc].
     */
    fun saveWidget(list: List<WidgetListObject>, widgetId: Int, callback: (Boolean) -> Unit) {
        val chartIds = HashSet<Int>()
        val currencies = HashSet<String>()
        // An empty list leaves both sets empty, yet updateWidget and saveWidget still run.
        list.firstOrNull()?.let {
            currencies.add(it.currency.lowercase())
            it.secondCurrency?.let {
                currencies.add(it.lowercase())
            }
        }
        list.forEach {
            chartIds.add(it.chartId)
        }

        // A failure in either updateWidget or saveWidget ends in the error branch and
        // callback(false).
        compositeDisposable.add(repository.updateWidget(currencies.toList(), chartIds.toList())
                .flatMap {
                    repository.saveWidget(list, widgetId)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // observeOn makes the callback run on the main thread.
                    callback(true)
                }, {
                    MyLog.error(TAG, it)
                    callback(false)
                }))
    }

    companion object {
        private const val TAG = "WidgetVM"
    }
}
