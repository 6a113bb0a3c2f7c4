/*
 * Loads the trading pairs of one coin, filters and sorts them, and publishes them through
 * marketsLiveData together with the active sort code and a status string. requestMarkets checks
 * the quota on an io thread, then either fetches the pairs or emits an empty list marked "error".
 * onSortingChanged stores a new sort code in PrefManager and re-sorts the list that was last
 * published. The sort code is read from PrefManager on every use, and each MarketItem's
 * currentSort sets how the list orders it.
 */
package com.gallarix.cryptocyrrency.ui.detail.markets

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.gallarix.cryptocyrrency.data.PrefManager
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.BillingHelper
import com.gallarix.cryptocyrrency.util.isNetError
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class MarketsViewModel @Inject constructor(
    val repository: Repository,
    val prefManager: PrefManager,
    val analytics: FirebaseAnalytics,
    private val billingHelper: BillingHelper
):BaseViewModel() {


    /**
     * The Triple holds the list, the sort code and a status: "" on success, "error" when the quota
     * is denied or a call fails, "no_internet" for network errors.
     */
    val marketsLiveData = MutableLiveData<Triple<List<MarketItem>,Int,String>>()



    /**
     * Returns false when remote config flag isNewMarkets is off or when the 24h used quota is
     * above marketsThreshold; a quota equal to the threshold is still allowed. With a threshold of
     * 100 and 101 used, it logs reachedQuota with used=101 and returns false. The event is logged
     * even when the flag is off.
     */
    private fun isConfigAllow():Boolean{
        val maxTotalQuotaAllowed = Firebase.remoteConfig.getLong("marketsThreshold").toInt()
        val currentQuota = repository.get24hUsedQuota()

        if (currentQuota > maxTotalQuotaAllowed){
            val bundle = Bundle()
            bundle.putInt("used",currentQuota)
            analytics.logEvent("reachedQuota",bundle)
        }

        return Firebase.remoteConfig.getBoolean("isNewMarkets") && currentQuota <= maxTotalQuotaAllowed
    }


    /**
     * Premium users skip the config check, and because of the short-circuit the reachedQuota event
     * is only logged for non-premium users.
     */
    private fun isQuotaAvailable(cid:Int):Boolean{
        return (!repository.isEmptyMarkets(cid)&&(billingHelper.isPremium()||isConfigAllow()))
    }

    private fun setCurrentSorting(value:Int) {
        prefManager.setPairSort( value)
    }

    // Sort codes: 25/26 by name, 27/28 by volume, 29/30 by price
     fun getCurrentSorting():Int =
        prefManager.getPairSort( 28)


    /**
     * Does nothing until a list has been published. The copied list holds the same item objects,
     * so setting currentSort changes the published items in place before sort() uses the new code.
     */
    private fun sortMarkets() {
        if (marketsLiveData.value != null){
            compositeDisposable.add(
                Single.fromCallable {
                    val (markets) = marketsLiveData.value!!
                    val newMarkets = markets.toMutableList()
                    newMarkets.forEach {
                        it.currentSort = getCurrentSorting()
                    }

                    newMarkets.sort()
                    newMarkets
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            // The status of the sorted list is kept, so a failed load stays failed.
                            marketsLiveData.postValue(Triple(it,getCurrentSorting(),marketsLiveData.value?.third ?: ""))
                        },
                        {
                            MyLog.error(TAG,it)
                        }
                    )
            )
        }
    }

    /**
     * Each column toggles between its two codes, and switching to a new column starts at 25 for
     * name, 28 for volume and 29 for price.
     */
    fun onSortingChanged(newSorting: Sorting){
        when(newSorting){
            Sorting.NAME->{
                if (getCurrentSorting() == 25)
                    setCurrentSorting(26)
                else
                    setCurrentSorting(25)
            }
            // With 25 stored, VOLUME gives 28; with 28 stored, it gives 27.
            Sorting.VOLUME->{
                if (getCurrentSorting() == 27)
                    setCurrentSorting(28)
                else if (getCurrentSorting() != 28)
                    setCurrentSorting(28)
                else
                    setCurrentSorting(27)
            }
            Sorting.PRICE->{
                if (getCurrentSorting() == 29)
                    setCurrentSorting(30)
                else
                    setCurrentSorting(29)
            }
        }

        // The re-sort runs asynchronously, so the new code is stored before the list reflects it.
        sortMarkets()
    }


    fun requestMarkets(cid: Int, symbol: String) {
        // Invalid ids return without posting, so observers keep the previous value.
        if (cid <=0) return
        compositeDisposable.add(
            Single.fromCallable { isQuotaAvailable(cid) }
                .subscribeOn(Schedulers.io())
                .flatMap { isQuotaAvailable->

                    if (isQuotaAvailable) {

                    repository.requestMarketsNew(cid).map {

                        // Keeps pairs with a positive USD price, a 24h volume above 10 and this
                        // coin as base currency, and strips "Exchange" from exchange names.
                        val pairs = it.data.marketPairs.filter {item->
                            item.quote.usd.price>0 && item.quote.usd.volume24h > 10 &&
                                    item.marketPairBase.currencyId == cid}
                            .map {item->
                                MarketItem(
                                    item.exchange.name.replace("Exchange", ""),
                                    item.marketPair,
                                    item.quote.usd.volume24h,
                                    item.quote.usd.price,
                                    getCurrentSorting()
                                )
                            }.toMutableList()


                        pairs.sort()

                        repository.saveLastMarketsResponseInfo(cid,symbol,pairs.isEmpty())
                        pairs to ""

                    }

                    }else{
                        // A denied quota is published like a failed load: an empty list with
                        // "error".
                        Single.just(listOf<MarketItem>() to "error")

                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        marketsLiveData.postValue(Triple(it.first,getCurrentSorting(),it.second))
                    },
                    {
                        MyLog.error(TAG,it)
                        // Network errors are reported separately so the screen can tell them apart
                        // from other failures.
                        val reason = if (it.isNetError()) "no_internet" else "error"
                        marketsLiveData.postValue(Triple(listOf(),getCurrentSorting(),reason))
                    }
                )
        )
    }


    enum class Sorting{NAME,VOLUME,PRICE}

    companion object{
        private const val TAG = "MarketsVm"
        const val exchange = "Exchange"

    }

}
