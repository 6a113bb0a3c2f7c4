/*
 * Nests a description object under the JSON key description and starts with a fresh instance until
 * parsing replaces it.
 */
package com.gallarix.cryptocyrrency.api.entities

class CoinInfoGecko {
    val description: CoinGeckoDescription = CoinGeckoDescription()
}
