/*
 * Exchange id and name, matched to JSON keys of the same names, defaulting to zero and empty.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

class MarketPairExchange {
    var id = 0
    var name = ""
}
