/*
 * Holds one market row, and the mutable currentSort code sets how rows order against each other.
 */
package com.gallarix.cryptocyrrency.ui.detail.markets

class MarketItem(val exchange: String, val pair: String, val volume: Float, val price: Float, var currentSort: Int) : Comparable<MarketItem> {

    /**
     * Codes 25–30 order by exchange, volume or price, with even codes reversed; any other code
     * sorts by volume, highest first.
     */
    override fun compareTo(other: MarketItem) = when (currentSort) {
        25 -> exchange.compareTo(other.exchange)
        26 -> other.exchange.compareTo(exchange)
        27 -> volume.compareTo(other.volume)
        28 -> other.volume.compareTo(volume)
        29 -> price.compareTo(other.price)
        30 -> other.price.compareTo(price)
        else -> other.volume.compareTo(volume)
    }

}
