/*
 * Loads price alerts from the repository and publishes them to the UI through two LiveData fields.
 * requestItems sets refreshing to true, subscribes on the main thread, and on either outcome posts
 * items before setting refreshing back to false. Each subscription is added to compositeDisposable
 * from BaseViewModel.
 */
package com.gallarix.cryptocyrrency.ui.price_alerts

import androidx.lifecycle.MutableLiveData
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAlert
import com.gallarix.cryptocyrrency.data.AlertsRepository
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.isNetError
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class PriceAlertsViewModel @Inject constructor(
    private val repository: AlertsRepository,
) : BaseViewModel() {

    companion object {
        const val TAG = "AlertsVm"
    }

    /**
     * The second value is a status. The fragment treats an empty string as success, and this class
     * sets only "no_internet" or "error" on failure.
     */
    val items = MutableLiveData<Pair<List<RemoteAlert>, String>>()
    val refreshing = MutableLiveData<Boolean>()

    fun isPriceLimitReached(priceAlerts: List<RemoteAlert>) =
        repository.isActiveAlertsLimitReached(priceAlerts)

    fun requestItems() {
        refreshing.postValue(true)
        repository.getAlerts(true, null).observeOn(AndroidSchedulers.mainThread()).apply {
            compositeDisposable.add(
                subscribe({
                    items.postValue(it)
                    refreshing.postValue(false)
                }, {
                    MyLog.error(TAG, it)
                    val status =
                        if (it.isNetError()) "no_internet" else "error"
                    items.postValue(Pair(emptyList(), status))
                    refreshing.postValue(false)
                })
            )
        }
    }
}
