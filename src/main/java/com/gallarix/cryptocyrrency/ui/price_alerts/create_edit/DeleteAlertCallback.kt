/*
 * Maps a delete-alert response to the caller's status. Success gives null; otherwise it logs the
 * alert and the error, then reports "error".
 */
package com.gallarix.cryptocyrrency.ui.price_alerts.create_edit

import com.gallarix.cryptocyrrency.api.entities.crypto_biz.ChangeAlertResponse
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAlert
import com.gallarix.cryptocyrrency.util.log.MyLog

class DeleteAlertCallback(private val callBack: (String?) -> Unit, private val alert: RemoteAlert) {

	fun onDeleteResponse(response: ChangeAlertResponse) {
		val error = response.error
		if (error == null) callBack(null) else {
			MyLog.error("AlertEditVm", "Error for delete $alert, $error")
			// The server's error text is only logged, not passed on.
			callBack("error")
		}
	}
}
