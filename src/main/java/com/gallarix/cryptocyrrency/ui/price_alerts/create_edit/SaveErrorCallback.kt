/*
 * Error handler for the save subscription. It logs the alert with the throwable, then reports
 * "no_internet" when isNetError() holds, otherwise "error".
 */
package com.gallarix.cryptocyrrency.ui.price_alerts.create_edit

import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAlert
import com.gallarix.cryptocyrrency.util.isNetError
import com.gallarix.cryptocyrrency.util.log.MyLog

class SaveErrorCallback(
	private val alert: RemoteAlert,
	private val callBack: (String?) -> Unit
) : (Throwable) -> Unit {

	override fun invoke(error: Throwable) {
		MyLog.error("AlertEditVm", "Error for crud $alert", error)
		callBack(if (error.isNetError()) "no_internet" else "error")
	}
}
