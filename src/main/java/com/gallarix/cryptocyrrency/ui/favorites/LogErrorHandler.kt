/*
 * Error subscriber that logs a throwable under the favorites view model tag, throwing if it is
 * null.
 */
package com.gallarix.cryptocyrrency.ui.favorites

import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.functions.Consumer

internal object LogErrorHandler : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        MyLog.error(FavoritesViewModel.TAG, t!!)
    }
}
