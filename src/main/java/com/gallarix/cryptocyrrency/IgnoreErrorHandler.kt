/*
 * Error callback that discards every Throwable it receives, doing no logging or rethrowing.
 */
package com.gallarix.cryptocyrrency

class IgnoreErrorHandler : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        // Do nothing
    }

}
