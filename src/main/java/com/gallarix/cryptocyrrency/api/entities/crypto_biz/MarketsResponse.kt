/*
 * Top-level envelope whose data field holds the market data, starting as an empty instance.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

class MarketsResponse {
    var data = MarketData()
}
