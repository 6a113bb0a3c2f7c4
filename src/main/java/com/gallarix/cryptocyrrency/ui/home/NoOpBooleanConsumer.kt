/*
 * Ignores the Boolean result of a favorite toggle.
 */
package com.gallarix.cryptocyrrency.ui.home

import io.reactivex.functions.Consumer

internal object NoOpBooleanConsumer : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        // no-op
    }
}
