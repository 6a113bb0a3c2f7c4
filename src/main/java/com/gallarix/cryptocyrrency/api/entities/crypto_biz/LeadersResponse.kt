/*
 * Groups four leaderboards of extended coin items; each list starts empty, so it is non-null even
 * before it is filled.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

class LeadersResponse {
    var newCoins = listOf<RestItemExtended>()
    var gainerCoins = listOf<RestItemExtended>()
    var loserCoins = listOf<RestItemExtended>()
    var mostTradedCoins = listOf<RestItemExtended>()
}
