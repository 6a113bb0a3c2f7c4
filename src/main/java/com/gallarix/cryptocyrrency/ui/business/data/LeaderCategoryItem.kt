/*
 * Groups a leaderboard category by wrapping each RestItemExtended, in input order, as a
 * LeaderTickerItem that carries this category's type and currency; an empty input yields an empty
 * items list.
 */
package com.gallarix.cryptocyrrency.ui.business.data

import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.util.LeaderTypes
import java.io.Serializable

class LeaderCategoryItem(
        val type: LeaderTypes,
        val currency: String,
        cryptoItems: List<RestItemExtended>) : Serializable {
    var items: List<LeaderTickerItem>

    init {
        val newList: MutableList<LeaderTickerItem> = mutableListOf()
        for (item in cryptoItems) {
            newList.add(LeaderTickerItem(item, currency, type))
        }
        items = newList
    }
}
