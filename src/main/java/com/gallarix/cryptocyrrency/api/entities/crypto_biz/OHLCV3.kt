/*
 * Date, price and volume point whose setters are private, so only the class itself or
 * reflection-based parsing can fill it.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

class OHLCV3 {
    var date: Long = 0
        private set

    var price = 0f
        private set

    var volume= 0f
        private set
}
