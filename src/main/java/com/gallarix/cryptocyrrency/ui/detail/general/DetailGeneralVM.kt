/*
 * Backs the coin detail screen. initWithData stores the coin id and currencies. onResume then
 * loads the ticker and posts it. Only after a ticker arrives does it load this coin's portfolio
 * entries and decide whether to show a buy link. Results reach the view through the LiveData
 * fields, and each subscription is added to compositeDisposable.
 */
package com.gallarix.cryptocyrrency.ui.detail.general

import androidx.lifecycle.MutableLiveData
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAsset
import com.gallarix.cryptocyrrency.data.PortfolioRepository
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.ui.business.data.DetailTickerItem
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.BillingHelper
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class DetailGeneralVM @Inject constructor(
    private val repository: Repository,
    private val portfolioRepository: PortfolioRepository,
    private val billingHelper: BillingHelper
) : BaseViewModel() {

    val percentChange = MutableLiveData<Float>()
    val maxMinChange = MutableLiveData<Pair<Float?, Float?>>()
    val scaleChange = MutableLiveData<String>()

    val tickerLiveData = MutableLiveData<DetailTickerItem>()
    val tickerLoadingLiveData = MutableLiveData<Boolean>()

    val investLiveData = MutableLiveData<List<RemoteAsset>>()
    val buyCryptoLiveData = MutableLiveData<Pair<String, String>>()
    /**
     * These defaults (0, "USD", null) stay in place until initWithData runs, so it must be called
     * before onResume.
     */
    var chartId: Int = 0
    var currency2: String? = null
    var currency: String = "USD"
    var symbol: String = ""

    /**
     * Posts (link, symbol) when the user is not premium and the remote config value "adUrl" is
     * non-empty; otherwise it posts ("", ""), which observers can treat as "hide". The config read
     * runs on the io scheduler.
     */
    private fun checkToShowBuyCrypto() {
        Single.fromCallable {
            val buyCryptoLink = Firebase.remoteConfig.getString("adUrl")
            if (!billingHelper.isPremium() && buyCryptoLink.isNotEmpty() ) {
                buyCryptoLink to symbol
            } else {
                "" to ""
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    buyCryptoLiveData.postValue(it)
                },
                {
                    MyLog.error(TAG, it)
                }
            ).also { compositeDisposable.add(it) }
    }

    private fun getPortfolioForDetail() {
        // There is no subscribeOn here, so the work runs on whatever scheduler the repository's
        // stream uses. Only the first element of the result pair, the asset list, is posted.
        portfolioRepository.portfolioByCIds(listOf(chartId), currency, true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    val portfolioItems = it.first
                    investLiveData.postValue(portfolioItems)
                },
                {
                    MyLog.error(TAG, it)
                }
            ).also { compositeDisposable.add(it) }
    }

    fun getPortfolioItems(callback: (List<Int>) -> Unit) {
        Single.fromCallable { portfolioRepository.getLocalPortfolios() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    callback(it)
                },
                {
                    MyLog.error(TAG, it)
                    // Errors still answer the caller with an empty list, so the callback runs once
                    // whether the read succeeds or fails.
                    callback(emptyList())
                }
            ).also { compositeDisposable.add(it) }
    }

    fun onResume() {
        // The loading flag is set back to false in both the success branch and the error branch.
        tickerLoadingLiveData.postValue(true)
        // Only the first ticker in the returned list is used. An empty list makes first() throw,
        // and that lands in the error branch.
        compositeDisposable.add(
            repository.getForDetail(currency, currency2, listOf(chartId))
                .map { it.first() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        val tickerItem = DetailTickerItem(it, currency, currency2)
                        // symbol must be assigned before checkToShowBuyCrypto, because that method
                        // pairs the link with it.
                        symbol = tickerItem.symbol

                        tickerLiveData.postValue(tickerItem)
                        tickerLoadingLiveData.postValue(false)
                        // Both follow-up loads start only after a ticker arrives, so neither runs
                        // if the ticker load fails.
                        getPortfolioForDetail()
                        checkToShowBuyCrypto()
                    },
                    {
                        tickerLoadingLiveData.postValue(false)
                        MyLog.error(TAG, it)
                    }
                )
        )
    }

    fun initWithData(chartId: Int, currency: String, currency2: String?) {
        this.chartId = chartId
        this.currency = currency
        this.currency2 = currency2
    }

    companion object {
        private const val TAG = "DetailVM"
    }
}
