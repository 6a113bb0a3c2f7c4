/*
 * Keeps each portfolio's display settings in memory, keyed by portfolio id, and falls back to
 * fixed defaults when an id has no entry. build fills the map by reading every setting for each id
 * from a PortfolioConfigProvider shared by all instances. Each refresh or save method changes the
 * cached entry if there is one, then writes the new value through to the provider. The swipe
 * setting is not per portfolio: it is stored and read under id 0.
 */
package com.gallarix.cryptocyrrency.ui.portfolio

import android.content.Context
import com.gallarix.cryptocyrrency.data.shared_prefs.PortfolioConfig
import com.gallarix.cryptocyrrency.data.shared_prefs.PortfolioConfigProvider
import com.gallarix.cryptocyrrency.data.shared_prefs.SharedPrefConfigProvider
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.SortingHelper

class PortfolioConfigManager() {

    /**
     * Replaced as a whole by build and extended by addNewConfig; the getters below fall back to
     * defaults for any id missing from it.
     */
    var configs: MutableMap<Int, PortfolioConfig> = mutableMapOf()

    /**
     * Example: getPortfolioCurrency(7) returns "USD" until build or addNewConfig has created an
     * entry for 7.
     */
    fun getPortfolioCurrency(portfolioId: Int): String {
        return configs[portfolioId]?.currency ?: DEFAULT_CURRENCY
    }

    fun getPortfolioSorting(portfolioId: Int): Int {
        return configs[portfolioId]?.sorting ?: DEFAULT_SORTING
    }

    fun getShowAllTimeChange(portfolioId: Int): Boolean {
        return configs[portfolioId]?.showAllTimeChange ?: DEFAULT_SHOW_ALL_TIME_CHANGE
    }

    fun getShowCoinPrice(portfolioId: Int): Boolean {
        return configs[portfolioId]?.showCoinPrice ?: DEFAULT_SHOW_COIN_PRICE
    }

    fun getSparkLine(portfolioId: Int): Int {
        return configs[portfolioId]?.sparkLineType ?: DEFAULT_SPARK_LINE_TYPE
    }

    fun getShowDayProfitLoss(portfolioId: Int): Boolean {
        return configs[portfolioId]?.showDayProfitLoss ?: DEFAULT_SHOW_DAY_PROFIT_LOSS
    }

    /**
     * Overwrites any existing entry with a fresh PortfolioConfig(portfolioId), so its fields are
     * not the stored values; nothing is written to the provider here.
     */
    fun addNewConfig(portfolioId: Int) {
        configs[portfolioId] = PortfolioConfig(portfolioId)
    }

    /**
     * The provider write runs even when configs has no entry for the id, so the value is stored
     * but the getter keeps returning the default until build runs again.
     */
    fun refreshPortfolioCurrency(portfolioId: Int, newValue: String, context: Context) {
        configs[portfolioId]?.apply {
            currency = newValue
        }
        configProvider.setPortfolioCurrency(portfolioId, newValue, context)
    }

    fun refreshPortfolioSorting(portfolioId: Int, newValue: Int, context: Context) {
        configs[portfolioId]?.apply {
            sorting = newValue
        }
        configProvider.setPortfolioSorting(portfolioId, newValue, context)

    }

    fun refreshShowAllTimeChange(portfolioId: Int, newValue: Boolean, context: Context) {
        configs[portfolioId]?.apply {
            showAllTimeChange = newValue
        }
        configProvider.setShowAllTimeChange(portfolioId, newValue, context)
    }

    fun refreshShowCoinPrice(portfolioId: Int, newValue: Boolean, context: Context) {
        configs[portfolioId]?.apply {
            showCoinPrice = newValue
        }
        configProvider.setShowCoinPrice(portfolioId, newValue, context)
    }

    fun refreshShowDayProfitLoss(portfolioId: Int, newValue: Boolean, context: Context) {
        configs[portfolioId]?.apply {
            showDayProfitLoss = newValue
        }
        configProvider.setShowDayProfitLoss(portfolioId, newValue, context)
    }


    fun refreshSparkLine(portfolioId: Int, newValue: Int, context: Context) {
        configs[portfolioId]?.apply {
            sparkLineType = newValue
        }
        configProvider.setSparkLineType(portfolioId, newValue, context)
    }

    /**
     * Falls back to an empty string when the id has no entry.
     */
    fun getPortfolioName(portfolioId: Int): String {
        return configs[portfolioId]?.portfolioName ?: ""
    }


    fun savePortfolioName(portfolioId: Int, context: Context, newName: String) {
        configs[portfolioId]?.apply {
            portfolioName = newName
        }
        configProvider.setPortfolioName(portfolioId, newName, context)
    }

    /**
     * Queries the provider on every call instead of reading configs, so it reflects the stored
     * value even before build.
     */
    fun isPortfolioSwipeEnabled(context: Context): Boolean {
        return configProvider.getPortfolioSwipeEnabled(0, context)
    }

    /**
     * Changes the cache only if portfolio 0 has an entry; the stored value is always written under
     * id 0.
     */
    fun refreshPortfolioSwipe(context: Context, newValue: Boolean) {
        configs[0]?.apply {
            swipePortfolio = newValue
        }
        configProvider.setPortfolioSwipe(0, newValue, context)
    }

    /**
     * Each id costs eight provider reads. associateBy keeps one entry per key, so duplicate ids
     * collapse to one. Returns this so creation and loading can be chained.
     */
    fun build(portfolioIds: List<Int>, context: Context): PortfolioConfigManager {
        configs = portfolioIds.associateBy( { it }, { buildConfigFor(it, context) } ).toMutableMap()
        return this
    }

    companion object {

        /**
         * Lives in the companion, so every PortfolioConfigManager reads and writes through this
         * one provider.
         */
        private val configProvider: PortfolioConfigProvider = SharedPrefConfigProvider()

        private fun buildConfigFor(portfolioId: Int, context: Context): PortfolioConfig {
            return PortfolioConfig(portfolioId).apply{
                currency = configProvider.getPortfolioCurrency(portfolioId, context)
                sorting = configProvider.getPortfolioSorting(portfolioId, context)
                showAllTimeChange = configProvider.getShowAllTimeChange(portfolioId, context)
                showCoinPrice = configProvider.getShowCoinPrice(portfolioId, context)
                showDayProfitLoss = configProvider.getShowDayProfitLoss(portfolioId, context)
                sparkLineType = configProvider.getSparkLineType(portfolioId, context)
                portfolioName = configProvider.getPortfolioName(portfolioId, context)
                // Read with id 0 for every portfolio, so all configs hold the same global swipe
                // value.
                swipePortfolio = configProvider.getPortfolioSwipeEnabled(0, context)
            }
        }

        private const val DEFAULT_CURRENCY: String = "USD"

        private const val DEFAULT_SORTING: Int = SortingHelper.SORT_BY_DATE_UP

        private const val DEFAULT_SHOW_ALL_TIME_CHANGE: Boolean = true

        private const val DEFAULT_SHOW_COIN_PRICE: Boolean = true

        private const val DEFAULT_SHOW_DAY_PROFIT_LOSS: Boolean = true

        /**
         * Not const, because an enum property is not a compile-time constant.
         */
        private val DEFAULT_SPARK_LINE_TYPE: Int = OHLC.DAY.oldValue

    }
}
