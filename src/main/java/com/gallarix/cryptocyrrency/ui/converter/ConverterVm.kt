/*
 * Fetches a coin price for the converter screen, either the current one from Repository or a
 * historical one from ChartsRepository, and publishes it through two LiveData fields. Both
 * requests follow the same steps: switch progress on, observe on the main thread, switch progress
 * off, then post a price and error-key pair. Each subscription is added to compositeDisposable.
 */
package com.gallarix.cryptocyrrency.ui.converter

import androidx.lifecycle.MutableLiveData
import com.gallarix.cryptocyrrency.data.ChartsRepository
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.isNetError
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class ConverterVm @Inject constructor(
    private val repository: Repository,
    private val chartRepository: ChartsRepository
) : BaseViewModel() {

    companion object {
        const val TAG = "ConverterVm"
    }

    /**
     * Set true when a request starts and false when it ends, on success and on error alike, so an
     * observer never sees progress left on after a failure.
     */
    val progressLiveData: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * The first value is the price and the second an error key. A current-price success gives an
     * empty string, and a failure gives "no_internet" or "error" with a price of 0.0. Historical
     * results are passed on exactly as ChartsRepository builds them.
     */
    val itemLiveData: MutableLiveData<Pair<Double, String?>> = MutableLiveData()


    fun getCurrentPrice(cid: Int, currency: String) {
        progressLiveData.postValue(true)
        // Requests a single coin id in the given currency, passing null as the second argument.
        compositeDisposable.add(repository.requestCurrentPrice(currency, null, listOf(cid))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ entityList ->
                progressLiveData.postValue(false)
                // Only the first entity is read. An empty list gives price 0.0 with an empty error
                // key, the same pair a real zero price would give.
                if (entityList.isNotEmpty()) {
                    itemLiveData.postValue(Pair(entityList[0].currentPrice, ""))
                } else {
                    itemLiveData.postValue(Pair(0.0, ""))
                }
            }, {
                MyLog.error(TAG, it)
                progressLiveData.postValue(false)
                // isNetError picks the key, so observers can tell a connectivity failure from any
                // other error.
                itemLiveData.postValue(Pair(0.0, if (it.isNetError()) "no_internet" else "error"))
            })
        )
    }

    fun requestHistoricalPrice(selectedCryptoSymbol: String, selectedCurrency: String, time: Long) {
        progressLiveData.postValue(true)
        compositeDisposable.add(
            chartRepository.requestHistoricalPrice(selectedCryptoSymbol,
                selectedCurrency,
                time)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    progressLiveData.postValue(false)
                    // The pair from the repository is posted as is, including whatever error key
                    // it carries.
                    itemLiveData.postValue(it)
                }, {
                    MyLog.error(TAG, it)
                    progressLiveData.postValue(false)
                    itemLiveData.postValue(Pair(0.0, if (it.isNetError()) "no_internet" else "error"))
                })
        )
    }
}
