/*
 * Saves and deletes portfolio items through PortfolioRepository and fetches a current price
 * through Repository. Save and delete results are delivered on the main thread to the caller's
 * listener. Any error is logged and reported as false. Price requests are held in their own
 * priceDisposable, which onCleared disposes before the base class cleanup. Each price result,
 * success or failure, is posted to itemLiveData as a Triple.
 */
package com.gallarix.cryptocyrrency.ui.portfolio.create_edit

import androidx.lifecycle.MutableLiveData
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAsset
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.data.PortfolioRepository
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.isNetError
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class PortfolioEditVm @Inject constructor(private val repository: Repository, private val portfolioRepository: PortfolioRepository) : BaseViewModel() {

    /**
     * Kept apart from compositeDisposable, and disposed only in onCleared. Once it is disposed,
     * any later add disposes the new subscription at once.
     */
    private var priceDisposable = CompositeDisposable()
    val itemLiveData = MutableLiveData<Triple<RestItemExtended, Boolean, String>>()

    fun savePortfolio(remoteAsset: RemoteAsset, completeListener: (Boolean)->Unit) {
        MyLog.info(TAG, "Try to save: $remoteAsset")
        portfolioRepository.savePortfolio(remoteAsset)
                .observeOn(AndroidSchedulers.mainThread())
                .let {
                    compositeDisposable.add(it.subscribe({
                        completeListener(it)
                    }, { error ->
                        MyLog.error(TAG, error)
                        completeListener(false)
                    }))
                }
    }

    fun deletePortfolioItem(itemId: Int, completeListener: (Boolean)->Unit) {
        portfolioRepository.deletePortfolioItem(itemId)
                .observeOn(AndroidSchedulers.mainThread())
                .let {
                    compositeDisposable.add(it.subscribe({
                        completeListener(it)
                    }, { error ->
                        MyLog.error(TAG, error)
                        completeListener(false)
                    }))
                }
    }

    fun requestCurrentPrice(currency: String, cid: Int, shouldAutofill: Boolean) {
        // Only one cid is requested, so FirstItemMapper takes the first result.
        priceDisposable.add(repository.requestCurrentPrice(currency, null, listOf(cid))
                .map(FirstItemMapper.instance)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    itemLiveData.postValue(Triple(it, shouldAutofill, ""))
                }, { e ->
                    MyLog.error(TAG, e)
                    // The Triple holds the item, the autofill flag and an error key. The key is
                    // empty on success, "no_internet" for network errors and "error" otherwise.
                    // Failures carry an empty RestItemExtended().
                    val error = if (e.isNetError()) "no_internet" else "error"
                    itemLiveData.postValue(Triple(RestItemExtended(), shouldAutofill, error))
                }))
    }

    override fun onCleared() {
        priceDisposable.dispose()
        super.onCleared()
    }

    companion object {
        private const val TAG = "PortfolioEditVm"
    }
}
