/*
 * Loads the leaderboard in two chained requests and publishes results through LiveData.
 * requestItems fetches leaders for the current currency, builds the four categories and a
 * deduplicated coin list, and posts the categories. It then passes every coin id to
 * requestChartData. Chart data is mapped against that coin list and posted only when non-empty,
 * while a failed item request posts an empty list with a status word instead. Both subscriptions
 * are held in compositeDisposable from BaseViewModel.
 */
package com.gallarix.cryptocyrrency.ui.leader_board

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.github.mikephil.charting.data.LineData
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.ui.business.data.LeaderCategoryItem
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.LeaderTypes
import com.gallarix.cryptocyrrency.util.MyMapper
import com.gallarix.cryptocyrrency.util.isNetError
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Locale
import javax.inject.Inject

class LeaderBoardViewModel @Inject constructor(val repository: Repository) : BaseViewModel() {

    /**
     * Held in lowercase, so the default is "usd". It is read both for the request and for each
     * category item, so change it before calling requestItems.
     */
    var currency = "USD".lowercase(Locale.ROOT)

    /**
     * The String is a status: empty after a successful load, or "no_internet" or "error" after a
     * failed one, which comes with an empty category list.
     */
    val itemLiveData = MutableLiveData<Pair<List<LeaderCategoryItem>, String>>()
    val chartDataLiveData = MutableLiveData<Map<String, LineData>>()

    companion object {
        const val TAG = "LeaderBoardVm"
    }

    fun requestItems(limit: Int, ctx: Context) {
        //load items
        compositeDisposable.add(
            repository.requestAllLeaders(limit, currency)
                .map { leaders ->
                    val categories = listOf(
                        LeaderCategoryItem(LeaderTypes.GAINER, currency, leaders.gainerCoins),
                        LeaderCategoryItem(LeaderTypes.LOOSER, currency, leaders.loserCoins),
                        LeaderCategoryItem(LeaderTypes.MOST_TRADED, currency, leaders.mostTradedCoins),
                        LeaderCategoryItem(LeaderTypes.NEW, currency, leaders.newCoins)
                    )
                    // A coin can sit in several categories. The set below keeps one copy in
                    // first-seen order, going by the items' own equality.
                    val requestCoinIds = (leaders.gainerCoins + leaders.loserCoins + leaders.newCoins + leaders.mostTradedCoins)

                    return@map Pair(categories, requestCoinIds.toSet().toList())
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        val categories = it.first
                        val coins = it.second
                        itemLiveData.postValue(Pair(categories, ""))
                        //request chart data

                        val requestIds = mutableSetOf<String>()

                        // Ids go into a set, so a coin listed as both a gainer and a most traded
                        // coin has its chart requested only once.
                        categories.forEach {
                            it.items.forEach { item ->
                                requestIds.add(item.id)
                            }
                        }

                        requestChartData(requestIds.toList(), coins, ctx)
                    },

                    {
                        MyLog.error(TAG, it)
                        // Network errors get their own status word, separate from every other
                        // failure.
                        val errorType = if (it.isNetError()) "no_internet" else "error"
                        itemLiveData.postValue(Pair(emptyList(), errorType))
                    }
                )
        )
    }


    private fun requestChartData(ids: List<String>, allCoins: List<RestItemExtended>, context: Context) {
        compositeDisposable.add(
            repository.requestChart(ids)
                .map { rawData -> MyMapper.mapResponseToMap(rawData, allCoins, context) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // An empty map is dropped, so observers keep the last chart data they
                        // received; chart errors only reach the log.
                        if (it.isNotEmpty()) {
                            chartDataLiveData.postValue(it)
                        }
                    },
                    ErrorLogger
                )
        )
    }
}
