/*
 * Maps a create-or-update response to the caller's status. Success gives null; on error it logs
 * the alert, passes "LIMIT_REACHED" through unchanged and turns any other error into "error".
 */
package com.gallarix.cryptocyrrency.ui.price_alerts.create_edit

import com.gallarix.cryptocyrrency.api.entities.crypto_biz.ChangeAlertResponse
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAlert
import com.gallarix.cryptocyrrency.util.log.MyLog

class SaveAlertCallback(private val callBack: (String?) -> Unit, private val alert: RemoteAlert) {

	fun onSaveResponse(response: ChangeAlertResponse) {
		val error = response.error
		if (error == null) callBack(null) else {
			MyLog.error("AlertEditVm", "Error for crud $alert, $error")
			callBack(if (error == "LIMIT_REACHED") error else "error")
		}
	}
}
