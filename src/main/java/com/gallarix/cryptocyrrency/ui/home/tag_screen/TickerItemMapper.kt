/*
 * Turns repository ticker rows into list items and keeps the refresh mode alongside them, so the
 * view model can post both together. The favorites set is read once per call. Each row becomes a
 * HomeTickerItem with its favorite flag set when cfg.listType is FULL, or a ShortTickerItem
 * otherwise.
 */
package com.gallarix.cryptocyrrency.ui.home.tag_screen

import android.content.Context
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.data.shared_prefs.FavoritesPreferences
import com.gallarix.cryptocyrrency.ui.business.data.HomeTickerItem
import com.gallarix.cryptocyrrency.ui.business.data.ShortTickerItem
import com.gallarix.cryptocyrrency.util.ListType
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.RefreshMode

internal class TickerItemMapper(
  private val context: Context,
  private val mode: RefreshMode,
  private val model: TagViewModel
) : (List<RestItemExtended>) -> Pair<List<ShortTickerItem>, RefreshMode> {
    override fun invoke(list: List<RestItemExtended>): Pair<List<ShortTickerItem>, RefreshMode> {
        // Sized to the input, and the output keeps the input order.
        val newList = ArrayList<ShortTickerItem>(list.size)
        val favorites = FavoritesPreferences.getFavorites(context)
        list.forEach {
            // The list type is read from cfg for each row when mapping runs, not when the request
            // was built.
            val item = if (model.cfg.listType == ListType.FULL) {
                HomeTickerItem(
                    it,
                    OHLC.values().first { sl -> sl.value == model.cfg.sparkLine },
                    model.cfg.homeCurrency,
                    model.cfg.getSecondCurrency(),
                    model.cfg.isMinimizeMCStats)
                    .apply { isFavorite = favorites.contains(it.chartId) }
            } else {
                ShortTickerItem(it, model.cfg.homeCurrency, OHLC.values().first { sl -> sl.value == model.cfg.sparkLine })
            }
            newList.add(item)
        }
        return newList to mode
    }
}
