/*
 * Logs any throwable under the "PortfolioVm" tag, as one shared function for Rx error callbacks.
 */
package com.gallarix.cryptocyrrency.ui.portfolio

import com.gallarix.cryptocyrrency.util.log.MyLog

internal class ErrorLogger private constructor() : Function1<Throwable, Unit> {

    override fun invoke(input: Throwable) = MyLog.error("PortfolioVm", input)

    companion object {
        val instance = ErrorLogger()
    }
}
