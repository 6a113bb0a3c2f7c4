/*
 * Logs a failed global metrics request under the "HomeVm" tag, so the error does not reach the UI.
 */
package com.gallarix.cryptocyrrency.ui.home

import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.functions.Consumer

internal object GlobalMetricsErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        MyLog.error("HomeVm", t)
    }
}
