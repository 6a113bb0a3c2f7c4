/*
 * Subscriber that accepts a Unit result and does nothing with it.
 */
package com.gallarix.cryptocyrrency.ui.favorites

import io.reactivex.functions.Consumer

internal object IgnoreUnitResult : Consumer<Unit> {

    override fun accept(t: Unit?) = Unit

}
