/*
 * Drives the alert create/edit screen with three Rx flows, each added to compositeDisposable and
 * observed on the main thread. Deleting and saving report a status string to the caller, null on
 * success, through the delete and save callback classes. Loading one coin's price posts a pair to
 * tickerItemLiveData.
 */
package com.gallarix.cryptocyrrency.ui.price_alerts.create_edit

import androidx.lifecycle.MutableLiveData
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.ChangeAlertResponse
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAlert
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.data.AlertsRepository
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.isNetError
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class PriceAlertsEditVM @Inject constructor(
	internal val alertsRepository: AlertsRepository,
	private val repository: Repository
) : BaseViewModel() {

	companion object {
		private const val TAG = "AlertEditVm"
	}

	/**
	 * The second element is "" on success, or "no_internet" or "error" on failure, in which case
	 * the first element is an empty RestItemExtended.
	 */
	val tickerItemLiveData = MutableLiveData<Pair<RestItemExtended, String>>()

	fun deletePriceAlert(alert: RemoteAlert, callBack: (String?) -> Unit) {
		compositeDisposable.add(
			alertsRepository.deleteAlert(alert.id)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
					DeleteAlertCallback(callBack, alert)::onDeleteResponse,
					DeleteErrorCallback(alert, callBack)::invoke
				)
		)
	}

	fun requestTickerItem(cId: Int, currency: String) {
		compositeDisposable.add(
			repository.requestCurrentPrice(currency, null, listOf(cId))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
					{
						// If the list is empty, a default item is still posted, so the observer
						// gets a value.
						tickerItemLiveData.postValue(Pair(it.firstOrNull() ?: RestItemExtended(), ""))
					},
					{
						tickerItemLiveData.postValue(Pair(RestItemExtended(), if(it.isNetError()) "no_internet" else "error"))
						MyLog.error(TAG, it)
					}
				)
		)
	}

	fun savePriceAlert(alert: RemoteAlert, uuid: String, allowOverLimit: Boolean, callBack: (String?) -> Unit) {

		// Waits for obtainFcmToken's callback, then reads obtainOneSignalUserId. An empty id
		// reports "emptyUserId" and sends no request.
		alertsRepository.obtainFcmToken { fcmToken ->
			val oneSignalUserId = alertsRepository.obtainOneSignalUserId()
			if (oneSignalUserId.isNotEmpty()) {

				compositeDisposable.add(
				    alertsRepository.isActiveAlertsLimitReachedExcept(alert)
					    // An active alert is not saved once the limit is reached, unless allowed
					    .flatMap<ChangeAlertResponse> {
						    // Example: if the limit is reached, alert.active is true and
						    // allowOverLimit is false, a canned LIMIT_REACHED response is returned
						    // without a request. An inactive alert, or allowOverLimit true, goes
						    // on to createOrUpdateAlert.
						    if (it && alert.active && !allowOverLimit) Single.just(ChangeAlertResponse(null, "LIMIT_REACHED"))
						    else alertsRepository.createOrUpdateAlert(fcmToken, oneSignalUserId, alert, uuid)
					    }.observeOn(AndroidSchedulers.mainThread())
					    .subscribe(
						    SaveAlertCallback(callBack, alert)::onSaveResponse,
						    SaveErrorCallback(alert, callBack)::invoke
					    )
			    )
			} else callBack("emptyUserId")
		}
	}
}
