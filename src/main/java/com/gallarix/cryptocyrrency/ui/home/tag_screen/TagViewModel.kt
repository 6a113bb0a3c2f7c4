/*
 * Loads a tag's ticker list for the home screen and publishes it through itemLiveData as a triple
 * of items, refresh mode and error key. update first makes sure the list config is loaded. When
 * cfg is not ready, it reads the config on the io scheduler, applies it on the main thread and
 * only then calls requestItems, so the repository query uses loaded settings. requestItems reads
 * currencies, sorting, sparkline and list type from cfg, then maps the response through
 * TickerItemMapper. On failure it posts an empty list with the same mode. Every subscription is
 * added to compositeDisposable from BaseViewModel.
 */
package com.gallarix.cryptocyrrency.ui.home.tag_screen

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.data.shared_prefs.FavoritesPreferences
import com.gallarix.cryptocyrrency.data.shared_prefs.HomeSharedPrefConfigProvider
import com.gallarix.cryptocyrrency.data.shared_prefs.ListConfigManager
import com.gallarix.cryptocyrrency.ui.business.data.BaseTickerItem
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.RefreshMode
import com.gallarix.cryptocyrrency.util.isNetError
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class TagViewModel @Inject constructor(private val repository: Repository) : BaseViewModel() {
    val itemLiveData = MutableLiveData<Triple<List<BaseTickerItem>, RefreshMode, String>>()
    /**
     * Internal so that TickerItemMapper can read list type, currencies and sparkline from this
     * same config while mapping.
     */
    internal val cfg = ListConfigManager(HomeSharedPrefConfigProvider())

    val currency: String
        get() = cfg.homeCurrency

    fun getCurrency2(): String? = cfg.getSecondCurrency()

    /**
     * Toggles the favorite off the main thread; the returned boolean is discarded by
     * FavoriteChangedHandler.
     */
    fun onFavoriteChanged(id: Int, context: Context) {
        compositeDisposable.add(Single
          .fromCallable { FavoritesPreferences.onFavoriteClicked(id, context) }
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(FavoriteChangedHandler.instance))
    }

    fun update(from: Int, to: Int, tagId: Int, mode: RefreshMode, ctx: Context, updateCurrency: Boolean = false) {
        if (!cfg.isReady) {
            compositeDisposable.add(Single.fromCallable { cfg.readConfig() }
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(
                {
                    cfg.updateConfig(it)
                    requestItems(from, to, tagId, mode, ctx, updateCurrency)
                },
                ErrorLogger.instance))
        } else {
            requestItems(from, to, tagId, mode, ctx, updateCurrency)
        }
    }

    private fun requestItems(
      from: Int,
      to: Int,
      tagId: Int,
      mode: RefreshMode,
      context: Context,
      updateCurrency: Boolean = false
    ) {
        if (updateCurrency) {
            // Runs before the currency reads below, so any change it makes applies to this
            // request.
            cfg.updateCurrency()
        }
        val cur = cfg.homeCurrency
        val cur2 = cfg.getSecondCurrency()
        val order = cfg.homeSorting
        val desc = cfg.getIsHomeDesc()
        compositeDisposable.add(repository
          .requestListForHome(
            from,
            to,
            cur,
            cur2,
            order,
            desc,
            platform = null, tagId = tagId,
            sparkLine = OHLC.values().first { it.value == cfg.sparkLine },
            listType = cfg.listType)
          .map(TickerItemMapper(context, mode, this))
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
            { itemLiveData.postValue(Triple(it.first, it.second, "")) },
            { e ->
                MyLog.error(TAG, e)
                // The success path posts an empty string, meaning no error; here the key tells
                // network failures apart from every other failure.
                val error = if (e.isNetError()) "no_internet" else "error"
                itemLiveData.postValue(Triple<List<BaseTickerItem>, RefreshMode, String>(listOf(), mode, error))
            }))
    }

    companion object {
        const val TAG = "TagVm"
    }
}
