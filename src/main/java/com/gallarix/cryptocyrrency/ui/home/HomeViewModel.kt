/*
 * Drives the home screen's coin list, portfolio header and global metrics. update loads the list
 * config from preferences on an IO thread when it is not ready yet, then requestItems fetches
 * tickers, maps them with TickerItemMapper and posts them. Each requestItems call also starts a
 * portfolio totals request and, when allowed, a global metrics request. Results reach the UI only
 * through the three LiveData fields, and every subscription is held in compositeDisposable. The
 * on...Changed methods only save choices through cfg and start no reload themselves.
 */
package com.gallarix.cryptocyrrency.ui.home

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.data.PortfolioRepository
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.data.shared_prefs.FavoritesPreferences
import com.gallarix.cryptocyrrency.data.shared_prefs.HomeSharedPrefConfigProvider
import com.gallarix.cryptocyrrency.data.shared_prefs.ListConfig
import com.gallarix.cryptocyrrency.data.shared_prefs.ListConfigManager
import com.gallarix.cryptocyrrency.ui.business.data.BaseTickerItem
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.ListType
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.RefreshMode
import com.gallarix.cryptocyrrency.util.isNetError
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class HomeViewModel @Inject constructor(
    internal val repository: Repository,
    private val portfolioRepository: PortfolioRepository
) : BaseViewModel() {

    /**
     * Holds the items, the refresh mode they were requested for, and an error code: empty on
     * success, or "no_internet" or "error" together with an empty list on failure.
     */
    val itemLiveData = MutableLiveData<Triple<List<BaseTickerItem>, RefreshMode, String>>()
    val globalMetricsLiveData = MutableLiveData<String>()
    /**
     * First and second portfolio header lines; on failure the first is the app name and the second
     * is the error code.
     */
    val portfolioUpdateLiveData = MutableLiveData<Pair<String, String>>()
    internal var
            /**
             * The mappers read this config while the stream runs, so they use the values current
             * at mapping time, not at request time.
             */
            cfg = ListConfigManager(HomeSharedPrefConfigProvider())

    fun getConfig(): ListConfig = cfg.config

    fun isShowGMetrics() = cfg.isShowGMetrics

    fun getCurrency() = cfg.homeCurrency

    fun getCurrency2() = cfg.getSecondCurrency()


    private fun requestPortfolio(ctx: Context) {
        compositeDisposable.add(
            Single.fromCallable { portfolioRepository.portfolioDataForHome() }
                .subscribeOn(Schedulers.io())
                .flatMap(PortfolioPriceMapper(ctx, this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    portfolioUpdateLiveData.postValue(it)
                }, {
                    MyLog.error(TAG, it)
                    // A network error yields "no_internet" and any other failure yields "error",
                    // so the screen can tell them apart.
                    val errorStr = if (it.isNetError()) "no_internet" else "error"
                    portfolioUpdateLiveData.postValue(ctx.getString(R.string.app_name) to errorStr)
                })
        )
    }

    private fun requestItems(
        from: Int,
        to: Int,
        mode: RefreshMode,
        ctx: Context,
        mayRefreshCurrency: Boolean = false
    ) {
        // The currency is refreshed before the request below reads cfg.homeCurrency, so the new
        // value is used for this fetch.
        if (mayRefreshCurrency) cfg.updateCurrency()

        // OHLC.values().first throws NoSuchElementException if cfg.sparkLine matches no OHLC
        // value, and this happens before the stream is built.
        compositeDisposable.add(
            repository.requestListForHome(
                from, to, cfg.homeCurrency, cfg.getSecondCurrency(), cfg.homeSorting,
                cfg.getIsHomeDesc(), null, null, OHLC.values().first { it.value == cfg.sparkLine },
                cfg.listType
            )
                .map(TickerItemMapper(ctx, mode, this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    itemLiveData.postValue(Triple(it.first, it.second, ""))
                }, {
                    MyLog.error(TAG, it)
                    val errorStr = if (it.isNetError()) "no_internet" else "error"
                    itemLiveData.postValue(Triple(listOf(), mode, errorStr))
                })
        )
        // Portfolio and metrics requests start at the same time as the item request and do not
        // wait for it.
        requestPortfolio(ctx)
        requestGlobalMetricsIfNeed(mode)
    }

    fun onFavoriteChanged(id: Int, ctx: Context) {
        compositeDisposable.add(
            Single.fromCallable {
                FavoritesPreferences.onFavoriteClicked(id, ctx)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NoOpBooleanConsumer)
        )
    }

    fun onListTypeChanged(newType: ListType) {
        cfg.saveListType(newType)
    }

    fun onMinimizeMcChanged(isMinimize: Boolean) {
        cfg.saveMinimizeMcStats(isMinimize)
    }

    fun onSecondCurrencyChanged(newSecondCurrency: String?) {
        cfg.saveSecondCurrency(newSecondCurrency)
    }

    fun onShowGMetricsChanged(isShow: Boolean) {
        cfg.saveIsShowGMetrics(isShow)
    }

    fun onCurrencyChanged(newCurrency: String) {
        cfg.saveHomeCurrency(newCurrency)
    }

    fun onSortingChanged(newSortName: String, isDesc: Boolean) {
        cfg.refreshSorting(newSortName, isDesc)
    }

    fun onSparkLineChanged(newSparkLine: String) {
        cfg.saveHomeSparkLine(newSparkLine)
    }

    fun requestGlobalMetricsIfNeed(mode: RefreshMode) {
        // Metrics load only when enabled and on a REFRESH. Other refresh modes keep the metrics
        // already shown.
        if (cfg.isShowGMetrics && mode == RefreshMode.REFRESH)
            compositeDisposable.add(
                repository.requestGlobalMetricsLight()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The repository may emit "error" as a value instead of failing; it is
                        // dropped so the last good metrics stay shown.
                        if (it != "error") globalMetricsLiveData.postValue(it)
                    }, GlobalMetricsErrorLogger)
            )
    }

    fun update(
        from: Int,
        to: Int,
        mode: RefreshMode,
        ctx: Context,
        mayRefreshCurrency: Boolean = false
    ) {
        // If the config is not read yet, it is read off the main thread, then applied with
        // updateConfig before requestItems runs. If the read fails, it is only logged and no items
        // are posted.
        if (!cfg.isReady)
            compositeDisposable.add(Single.fromCallable { cfg.readConfig() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    cfg.updateConfig(it)
                    requestItems(from, to, mode, ctx, mayRefreshCurrency)
                }, ConfigErrorLogger))
        else requestItems(from, to, mode, ctx, mayRefreshCurrency)
    }

    companion object {
        const val portfolioFormat = "%s: %s"
        /**
         * For the sign "+", a change of 3.5 and a 24h label, this gives "+3.50% (24h)".
         */
        const val portfolio2LineFormat = "%s%.2f%% (%s)"
        private const val TAG = "HomeVm"
    }
}
