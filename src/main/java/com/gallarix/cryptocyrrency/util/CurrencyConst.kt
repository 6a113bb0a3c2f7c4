/*
 * Holds currency code strings as compile-time constants.
 */
package com.gallarix.cryptocyrrency.util

object CurrencyConst {
    const val USD = "USD"
    const val BTC = "BTC"
    const val USDT = "USDT"
}
