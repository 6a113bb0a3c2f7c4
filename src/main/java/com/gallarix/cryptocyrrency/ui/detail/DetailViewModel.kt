/*
 * Loads the detail screen for one chart id and publishes the results through two LiveData fields:
 * whether the chart is a favorite, and its alerts together with its ticker. initWithData must run
 * before getData or onFavoriteChanged, since both read chartId and currency from it; otherwise
 * chartId 0 and "USD" are used. Each query runs on the io scheduler, and its subscription is added
 * to compositeDisposable from BaseViewModel.
 */
package com.gallarix.cryptocyrrency.ui.detail

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAlert
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemBase
import com.gallarix.cryptocyrrency.data.AlertsRepository
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.data.shared_prefs.FavoritesPreferences
import com.gallarix.cryptocyrrency.ui.business.data.BaseTickerItem
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.PairCombiner
import com.gallarix.cryptocyrrency.util.log.MyLog

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class DetailViewModel @Inject constructor(
    private val repository: Repository,
    private val alertsRepository: AlertsRepository
) : BaseViewModel() {

    private var chartId: Int = 0
    var currency: String = "USD"
        private set

    /**
     * Holds the ticker, the alerts and a status string: empty on success, or "NOT_EXIST" or
     * "error" on failure, paired with an empty BaseTickerItem and no alerts.
     */
    val dataLiveData = MutableLiveData<Triple<BaseTickerItem, List<RemoteAlert>, String>>()
    val favoriteLiveData = MutableLiveData<Boolean>()

    fun getData(context: Context) {

        compositeDisposable.add(
            Single
                .fromCallable { FavoritesPreferences.isFavorite(context, chartId) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ favoriteLiveData.postValue(it) }, { MyLog.error("Detail", it) })

        )
        // zip emits only when both sources succeed; it keeps the first part of the alert result
        // and builds the ticker from the first returned item.
        compositeDisposable.add(
            Single.zip(
                alertsRepository.getAlerts(false, chartId)
                    .map { it.first },
                repository.getForDetailLight(currency, listOf(chartId)),
                PairCombiner<List<RemoteAlert>, List<RestItemBase>>()
            )
                .map { it.first to BaseTickerItem(it.second.first()) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( { detail ->
                    val alerts = detail.first
                    val ticker = detail.second
                    dataLiveData.postValue(Triple(ticker, alerts, "" ))
                }, {
                    // An empty item list makes first() throw NoSuchElementException, so a chart
                    // the repository does not return reports "NOT_EXIST" and is not logged.
                    val status = if (it is NoSuchElementException)  "NOT_EXIST" else {
                        MyLog.error("Detail", "cid=$chartId", it)
                        "error"
                    }
                    dataLiveData.postValue(Triple(BaseTickerItem(), emptyList(), status))
                }
                )
        )
    }

    fun isPriceLimitReached(priceAlerts: List<RemoteAlert>): Boolean =
        alertsRepository.isActiveAlertsLimitReached(priceAlerts)


    fun onFavoriteChanged(ctx: Context) {

        compositeDisposable.add(
            Single
                .fromCallable { FavoritesPreferences.onFavoriteClicked(chartId, ctx) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Posts the Boolean returned by the favorite toggle for this chart, so
                    // observers of favoriteLiveData receive it.
                    favoriteLiveData.postValue(it)
                }
        )
    }

    fun initWithData(chartId: Int, currency: String) {
        this.chartId = chartId
        this.currency = currency
    }

    companion object{
        private const val TAG = "Detail"
    }
}
