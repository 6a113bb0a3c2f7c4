/*
 * Converts the fetched ticker list into display items and pairs them with the refresh mode the
 * request was made for. Full list types produce HomeTickerItem, with the spark line, both
 * currencies, the minimize-MC flag and the favorite state. Other list types produce
 * ShortTickerItem, which carries only the home currency and the spark line.
 */
package com.gallarix.cryptocyrrency.ui.home

import android.content.Context
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.data.shared_prefs.FavoritesPreferences
import com.gallarix.cryptocyrrency.ui.business.data.BaseTickerItem
import com.gallarix.cryptocyrrency.ui.business.data.HomeTickerItem
import com.gallarix.cryptocyrrency.ui.business.data.ShortTickerItem
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.RefreshMode
import com.gallarix.cryptocyrrency.util.isFull

internal class TickerItemMapper(private val context: Context,
                               private val mode: RefreshMode,
                               private val model: HomeViewModel) :
    (List<RestItemExtended>) -> Pair<List<BaseTickerItem>, RefreshMode> {

    override fun invoke(list: List<RestItemExtended>) : Pair<List<BaseTickerItem>, RefreshMode> {
        val items = mutableListOf<BaseTickerItem>()
        // Favorites are read once for each mapping, not once for each item.
        val favorites = FavoritesPreferences.getFavorites(context)
        list.forEach {
            items.add(
                when (model.cfg.listType.isFull()) {
                    true -> HomeTickerItem(it,
                        OHLC.values().first { oh -> oh.value == model.cfg.sparkLine },
                        model.cfg.homeCurrency, model.cfg.getSecondCurrency(),
                        model.cfg.isMinimizeMCStats).apply {
                        this.isFavorite = favorites.contains(it.chartId)
                    }
                    false -> ShortTickerItem(it, model.cfg.homeCurrency,
                        OHLC.values().first { oh -> oh.value == model.cfg.sparkLine })
                }
            )
        }
        return items to mode
    }
}
