/*
 * Loads the user's favorite coins and publishes them through itemLiveData. update makes sure the
 * list config has been read, then requestItems reads the saved favorite ids on an IO thread and
 * fetches market data for them. It wraps each result in a FavoriteTickerItem built from the
 * current config, sorts the items and attaches any matching portfolio entries. Success and failure
 * both end as a pair of a list and a status string. The on...Changed setters write one setting
 * each through cfg, and none of them calls requestItems.
 */
package com.gallarix.cryptocyrrency.ui.favorites

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.data.PortfolioRepository
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.data.shared_prefs.FavoriteSharedPrefConfigProvider
import com.gallarix.cryptocyrrency.data.shared_prefs.FavoritesPreferences
import com.gallarix.cryptocyrrency.data.shared_prefs.ListConfig
import com.gallarix.cryptocyrrency.data.shared_prefs.ListConfigManager
import com.gallarix.cryptocyrrency.ui.business.data.FavoriteTickerItem
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.ListType
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.isNetError
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class FavoritesViewModel @Inject constructor(
    private val repository: Repository,
    private val portfolioRepository: PortfolioRepository
) : BaseViewModel() {

    companion object {
        const val TAG = "FavoritesViewModel"
    }

    /**
     * The second element is "" on success and "no_internet" or "error" on failure, and the list is
     * empty on failure.
     */
    val itemLiveData = MutableLiveData<Pair<List<FavoriteTickerItem>, String>>()

    /**
     * Shared by every request and setter; its values are read in requestItems only after update
     * has found it ready or loaded it.
     */
    private var cfg = ListConfigManager(FavoriteSharedPrefConfigProvider())

    private fun requestItems(ctx: Context, mayCurrencyChanged: Boolean = false) {
        // Refreshes the currency held in cfg before the fetch below reads cfg.homeCurrency.
        if (mayCurrencyChanged)
            cfg.updateCurrency()
        compositeDisposable.add(
            Single.fromCallable { FavoritesPreferences.getFavorites(ctx) }
                .subscribeOn(Schedulers.io())
                .flatMap { favorites ->
                    if (favorites.isNotEmpty()) {
                        // The sparkline OHLC is picked by matching its value to cfg.sparkLine; if
                        // none matches, first throws and the chain goes to the error branch.
                        repository.requestFavoritesData(
                            cfg.homeCurrency,
                            cfg.getSecondCurrency(),
                            favorites,
                            OHLC.values().first { it.value == cfg.sparkLine },
                            false,
                            ListType.FULL
                        )
                    } else {
                        // With no saved favorites no data request is made, and the empty list
                        // still goes through the later steps, including the portfolio lookup.
                        Single.just(emptyList<RestItemExtended>())
                    }
                }
                .map {
                    // Each item captures the config as it is at this moment, and sorted relies on
                    // FavoriteTickerItem's own ordering, which receives homeSorting and the
                    // descending flag.
                    it.map { restExFavorite ->
                        FavoriteTickerItem(
                            restExFavorite,
                            cfg.homeCurrency,
                            OHLC.values().first { it.value == cfg.sparkLine },
                            cfg.getSecondCurrency(),
                            cfg.isMinimizeMCStats,
                            cfg.homeSorting,
                            cfg.getIsHomeDesc()
                        )
                    }.sorted()
                }
                .flatMap { favoritesList ->
                    portfolioRepository.portfolioByCIds(
                        favoritesList.map { it.chartId }, cfg.homeCurrency, true
                    ).map { pair ->
                        val favoritePortfolios = pair.first
                        // Items are changed in place, only the first portfolio entry with a
                        // matching cid is used, and an item with no match keeps its remoteAsset.
                        favoritesList.forEach { fav ->
                            favoritePortfolios.find { it.cid == fav.chartId }?.let {
                                fav.remoteAsset = it
                            }
                        }
                        favoritesList
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    itemLiveData.postValue(it to "")
                }, {
                    MyLog.error(TAG, it)
                    // Any failure in the chain lands here, including a throwing OHLC lookup;
                    // network errors give "no_internet" and everything else gives "error".
                    itemLiveData.postValue(emptyList<FavoriteTickerItem>() to if (it.isNetError()) "no_internet" else "error")
                })
        )
    }

    fun update(ctx: Context, mayCurrencyChanged: Boolean = false) {
        // The config is read once on an IO thread and applied on the main thread before the first
        // request, so requestItems does not run with an unread config.
        if (!cfg.isReady) {
            compositeDisposable.add(
                Single.fromCallable { cfg.readConfig() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            cfg.updateConfig(it)
                            requestItems(ctx, mayCurrencyChanged)
                        },
                        LogErrorHandler
                    )
            )
        } else {
            requestItems(ctx, mayCurrencyChanged)
        }
    }

    fun getConfig(): ListConfig =
        cfg.config

    fun getCurrency() =
        cfg.homeCurrency

    fun getCurrency2() =
        cfg.getSecondCurrency()

    fun onCurrencyChanged(
        newCurrency: String
    ) = cfg.saveHomeCurrency(newCurrency)

    fun onFavoriteChanges(
        id: Int, context: Context
    ) {
        // The removal runs on an IO thread and its result is dropped, and itemLiveData is not
        // posted again here.
        compositeDisposable.add(
            Single.fromCallable { FavoritesPreferences.removeFromFavorites(id, context) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(IgnoreUnitResult)
        )
    }

    fun onMinimizeMcChanged(
        isMinimize: Boolean
    ) = cfg.saveMinimizeMcStats(isMinimize)

    fun onSecondCurrencyChanged(
        newSecondCurrency: String?
    ) = cfg.saveSecondCurrency(newSecondCurrency)

    fun onSortingChanged(
        newSortName: String, isDesc: Boolean
    ) = cfg.refreshSorting(newSortName, isDesc)

    fun onSparkLineChanged(
        newSparkLine: String
    ) = cfg.saveHomeSparkLine(newSparkLine)
}
