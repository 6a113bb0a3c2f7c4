package com.gallarix.cryptocyrrency.ui.home.global_data

import com.gallarix.cryptocyrrency.util.log.MyLog

// Logs failures of the global metrics request.
internal object ErrorLogger : (Throwable) -> Unit {
    /**
     * Called from the onError handler, which keeps RxJava from raising
     * OnErrorNotImplementedException.
     */
    override fun invoke(e: Throwable) = MyLog.error("GlobalDataVm", e)
}
