/*
 * Logs any failure while reading the home list config under the "HomeVm" tag.
 */
package com.gallarix.cryptocyrrency.ui.home

import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.functions.Consumer

internal object ConfigErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        MyLog.error("HomeVm", t)
    }
}
