/*
 * Loads leaderboard items for one leader type as an RxJava `Single` from the repository and wraps
 * each raw item in `LeaderTickerItem` tagged with the currency and type. The result is posted to
 * `itemLiveData` as (items, "") on success, or as (empty list, error key) on failure. Set
 * `currency` before calling `requestItems`, because it is read when the request is built.
 */
package com.gallarix.cryptocyrrency.ui.leader_board.list

import androidx.lifecycle.MutableLiveData

import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.ui.business.data.LeaderTickerItem
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.LeaderTypes
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.isNetError
import com.gallarix.cryptocyrrency.util.log.MyLog

import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

class LeaderListViewModel @Inject constructor(
    val repository: Repository
) : BaseViewModel() {

    val itemLiveData = MutableLiveData<Pair<List<LeaderTickerItem>, String>>()
    var currency: String = "USD"

    fun requestItems(type: LeaderTypes) {

        // NEW uses its own repository call; every other type goes through the leaders request with
        // a sort key.
        val single = if (type == LeaderTypes.NEW) {
            repository.requestNewCoins(currency)
        } else {
            // MOST_TRADED sorts by "volume_usd_24h" and the others by "percent_change_24h". The
            // third argument is false only for LOOSER, so LOOSER differs from the other
            // percent-sorted types only by that flag.
            val sortKey = when (type) {
                LeaderTypes.MOST_TRADED -> "volume_usd_24h"
                else -> "percent_change_24h"
            }
            repository.requestItemsForLeaders(
                currency,
                sortKey,
                type != LeaderTypes.LOOSER,
                30,
                OHLC.DAY.value
            )
        }
            .map { list ->
                list.map { item -> LeaderTickerItem(item, currency, type) }
            }
            .observeOn(AndroidSchedulers.mainThread())
        // The subscription is added to `compositeDisposable` from `BaseViewModel`, which holds it
        // alongside the view model's other subscriptions.
        compositeDisposable.add(single.subscribe(
            {
                itemLiveData.postValue(it to "")
            },
            {
                MyLog.error("LeaderListVm", it)
                // Network failures become "no_internet" and every other error becomes "error"; the
                // fragment forwards either string to `handleError`.
                val error = if (it.isNetError()) {
                    "no_internet"
                } else {
                    "error"
                }
                itemLiveData.postValue(emptyList<LeaderTickerItem>() to error)
            }
        ))
    }
}
