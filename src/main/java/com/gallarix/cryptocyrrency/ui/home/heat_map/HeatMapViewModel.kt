/*
 * Turns repository or favorite coin data into a treemap heat map posted through items. requestGrid
 * picks a source Single by list type and keeps items with a positive sizing metric. It wraps them
 * against a shared total, sorts them, lays them out in the container's rectangle and fits text.
 * Errors post an empty list with a status key, and each subscription goes into
 * compositeDisposable.
 */
package com.gallarix.cryptocyrrency.ui.home.heat_map

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.data.shared_prefs.FavoritesPreferences
import com.gallarix.cryptocyrrency.ui.business.data.GridRenderItem
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.RectRender
import com.gallarix.cryptocyrrency.util.TreeMapRenderHelper
import com.gallarix.cryptocyrrency.util.isNetError
import com.gallarix.cryptocyrrency.util.log.MyLog

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class HeatMapViewModel @Inject constructor(val repository: Repository) :
    BaseViewModel() {

    /**
     * Pair of laid-out blocks and a status key: empty on success, "no_internet" or "error" on
     * failure.
     */
    val items = MutableLiveData<Pair<List<GridRenderItem>, String>>()

    /**
     * Passed both to the repository query and to every GridRenderItem.
     */
    var currency: String = "USD"

    fun requestGrid(
        blockSize: BlockSize,
        type: HeatMapListType,
        performance: OHLC,
        containerWidth: Int,
        containerHeight: Int,
        ctx: Context
    ) {
        val single = when (type) {
            HeatMapListType.List -> {
                // The target id is sent only when positive, otherwise null.
                repository.requestItemsForHeatMap(
                    currency,
                    null,
                    if (type.getTargetId() > 0) type.getTargetId() else null,
                    blockSize == BlockSize.MCap,
                    performance
                )
            } // /list
            HeatMapListType.Fav -> {
                // Favorites are read on the io scheduler; an empty set yields an empty list
                // without calling the repository.
                Single.fromCallable { FavoritesPreferences.getFavorites(ctx) }
                    .subscribeOn(Schedulers.io())
                    .flatMap { list ->
                        if (list.isEmpty())
                            Single.just(listOf())
                        else {
                            repository.requestItemsForHeatMap(
                                list,
                                currency,
                                null,
                                blockSize == BlockSize.MCap,
                                performance
                            )
                        }
                    }
            } // Fav
            else -> {
                Single.just(listOf())
            }
        }
        val gridSingle = single
            .map {
                if (it.isNotEmpty()) {
                    // Drops items whose sizing metric (mCap for MCap, volume otherwise) is zero or
                    // negative, so each block has a positive weight.
                    val filtered = it.filter {
                        if (blockSize == BlockSize.MCap) it.mCap > 0.0
                        else it.volume > 0.0
                    }
                    // The sum starts at 1.0, so metrics 3.0 and 5.0 give a total of 9.0; the total
                    // is never zero, even for an empty filtered list.
                    val mCapTotal = filtered.fold(1.0) { acc, ri ->
                        acc + (if (blockSize == BlockSize.MCap) ri.mCap else ri.volume)
                    }
                    val source =
                        filtered.map { ri ->
                            GridRenderItem(ri, performance, blockSize, mCapTotal, currency)
                        }
                            .toMutableList()
                    // вычислить размеры площадок для отображения
                    if (source.size > 1) {
                        // Orders blocks by valueForRender, largest first, before layout.
                        source.sortWith(Comparator { left, right ->
                            compareValues(right.valueForRender, left.valueForRender)
                        })
                    }
                    // Fills the whole container rectangle, from the origin to width by height,
                    // with the blocks at indices 0 through size - 1.
                    TreeMapRenderHelper.layout(
                        source, 0, source.size - 1,
                        RectRender(
                            0.0,
                            0.0,
                            containerWidth.toDouble(),
                            containerHeight.toDouble()
                        )
                    )
                    // Text sizes are fitted after layout and scaled by the display's
                    // scaledDensity.
                    TreeMapRenderHelper.fixTextSize(source, ctx.resources.displayMetrics.scaledDensity)
                    source to ""
                } else listOf<GridRenderItem>() to ""
            }
            .observeOn(AndroidSchedulers.mainThread())

        compositeDisposable.add(
            gridSingle
                .subscribe({
                    items.postValue(it)
                }, {
                    MyLog.error(TAG, it)
                    // Network failures map to "no_internet" and all other failures to "error",
                    // each posted with an empty block list.
                    val err = if (it.isNetError()) "no_internet" else "error"
                    items.postValue(listOf<GridRenderItem>() to err)
                })
        )
    }

    companion object {
        const val TAG = "HeatMap"
    }
}
