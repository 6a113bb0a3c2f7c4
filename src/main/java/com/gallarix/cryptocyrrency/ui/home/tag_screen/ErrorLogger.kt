/*
 * A single shared Rx error callback that logs any throwable under the TagViewModel log tag.
 */
package com.gallarix.cryptocyrrency.ui.home.tag_screen

import com.gallarix.cryptocyrrency.util.log.MyLog

internal class ErrorLogger private constructor(): (Throwable) -> Unit {
    companion object {
        val instance = ErrorLogger()
    }

    override fun invoke(error: Throwable) {
        MyLog.error(TagViewModel.TAG, error)
    }
}
