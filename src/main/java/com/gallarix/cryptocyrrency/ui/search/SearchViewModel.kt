/*
 * Turns search text into ticker results and loads a list of gainers, publishing both through
 * LiveData. Each query given to doSearch enters a subject whose stream waits for typing to pause
 * and drops consecutive repeats. It then switches to the newest request, so a slower response to
 * an older query is discarded. The init block reads the stored config once; the gainers request
 * waits for that read, while searches use whatever cfg holds when they run.
 */
package com.gallarix.cryptocyrrency.ui.search

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.gallarix.cryptocyrrency.MainApplication
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.data.shared_prefs.FavoritesPreferences
import com.gallarix.cryptocyrrency.data.shared_prefs.HomeSharedPrefConfigProvider
import com.gallarix.cryptocyrrency.data.shared_prefs.ListConfigManager
import com.gallarix.cryptocyrrency.ui.business.data.HomeTickerItem
import com.gallarix.cryptocyrrency.ui.business.data.LeaderTickerItem
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.LeaderTypes
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class SearchViewModel @Inject constructor(val repository: Repository) : BaseViewModel() {

    /**
     * The Boolean is true only for queries too short to search, which is an empty result and not a
     * failure; the String is empty on success and holds the error message on failure.
     */
    val loadSearchResults = MutableLiveData<Triple<List<HomeTickerItem>, Boolean, String>>()
    val topMoversResult = MutableLiveData<List<LeaderTickerItem>>()

    /**
     * Searches that run before the read in init finishes use whatever this holds before
     * updateConfig is called.
     */
    var cfg = ListConfigManager(HomeSharedPrefConfigProvider())

    private var subject: PublishSubject<String> = PublishSubject.create()

    /**
     * Example: typing "b", "bt", "btc" with gaps under 250 ms lets only "btc" through. Entering
     * "btc" again right after it is dropped, but "bt" then "btc" are both passed on.
     */
    private val searchObservable = subject
        .debounce(250, TimeUnit.MILLISECONDS)
        .distinctUntilChanged()
        .switchMap {
            // Queries of zero or one character skip the network and emit an empty list with the
            // flag set to true.
            if (it.length > 1)
                repository.requestSearch(
                    it,
                    cfg.homeCurrency,
                    cfg.homeSorting,
                    cfg.getIsHomeDesc(),
                    cfg.getSecondCurrency()
                )
                    .map {
                        // Favorites are read once per response and matched by chartId, so every
                        // item in one result reflects the same stored set.
                        val favorites = FavoritesPreferences.getFavorites(MainApplication.mainApplication!!)
                        it.map {
                            // first throws when no OHLC entry matches cfg.sparkLine; that
                            // exception is caught by the onErrorReturn below and becomes an error
                            // result.
                            val item = HomeTickerItem(
                                it,
                                OHLC.values().first { it.value == cfg.sparkLine },
                                cfg.homeCurrency,
                                cfg.getSecondCurrency(),
                                cfg.isMinimizeMCStats
                            )
                            item.isFavorite = favorites.contains(it.chartId)
                            item
                        }
                    }
                    .map { Triple(it, false, "") }
                    // A failed request becomes an error result, so the stream goes on for later queries.
                    .onErrorReturn { MyLog.error(TAG, it); errorResult(it.message) }
            else
                Observable.just(Triple(listOf(), true, ""))
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    init {
        compositeDisposable.add(searchObservable
            .subscribe({
                loadSearchResults.postValue(it)
            }, {
                // An error reaching here ends this subscription, so later doSearch calls emit nothing more.
                MyLog.error(TAG, it)
                loadSearchResults.postValue(errorResult(it.message))
            })
        )

        compositeDisposable.add(
            Single.fromCallable {cfg.readConfig()}
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The config must be applied before the request below, since that request reads
                // cfg.homeCurrency.
                cfg.updateConfig(it)
                compositeDisposable.add(
                repository.requestItemsForLeaders(cfg.homeCurrency, "percent_change_24h", true, 30, null).map {
                    it.map {
                        LeaderTickerItem(it, cfg.homeCurrency, LeaderTypes.GAINER)
                    }
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe ({
                        topMoversResult.postValue(it)
                    }, {
                        // A failure here is only logged; topMoversResult keeps its previous value,
                        // or stays unset if it never had one.
                        MyLog.error(TAG, it)
                    })
                )
            }
        )
    }

    /**
     * Falls back to "error" when the throwable has no message, so the message slot is never empty
     * on failure.
     */
    private fun errorResult(msg: String?) : Triple<List<HomeTickerItem>, Boolean, String> {
        return Triple(listOf(), false, msg ?: "error")
    }

    /**
     * Safe to call on every keystroke, because the debounce above limits how many requests this
     * causes.
     */
    fun doSearch(query: String) {
        subject.onNext(query)
    }

    val currency: String
        get() = cfg.homeCurrency
    val currency2: String?
        get() = cfg.getSecondCurrency()

    /**
     * Runs onFavoriteClicked on an IO thread and ignores its result. loadSearchResults is not
     * posted again, so items already shown keep their isFavorite value until the next search.
     */
    fun onFavoriteChanged(id: Int, context: Context) {
        compositeDisposable.add(Single.fromCallable{FavoritesPreferences.onFavoriteClicked(id, context)}
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

            })
    }

    companion object {
        const val TAG = "SearchVm"
    }
}
