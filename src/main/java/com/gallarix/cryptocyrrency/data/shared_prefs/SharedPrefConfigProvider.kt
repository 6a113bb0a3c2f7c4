/*
 * Stores each portfolio's display settings in its own private SharedPreferences file named from
 * the id, so portfolio 3 uses "portfolio_3" and settings never mix between portfolios. Getters
 * open that file and return a built-in default when the key is absent. Setters open it and write
 * one key with apply(), which updates the in-memory values at once and saves to disk in the
 * background. The class keeps no state of its own, so every instance reads the same data. It
 * implements PortfolioConfigProvider only, not ListConfigProvider.
 */
package com.gallarix.cryptocyrrency.data.shared_prefs

import android.content.Context
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.SortingHelper

class SharedPrefConfigProvider : PortfolioConfigProvider {


    /**
     * These key strings are used in every portfolio file, and the constant names don't always
     * match the key text. Renaming a key string leaves values saved under the old key unread, so
     * the getters fall back to their defaults.
     */
    companion object {
        private const val portfolioName = "portfolio_name"
        private const val portfolioCurrency = "portfolio_currency"
        private const val portfolioSorting = "portfolio_sorting"
        private const val showDayProfitLoss = "portfolio_show_day_profit"
        private const val showAllTimeChange = "portfolio_show_all_time_change"
        private const val showCoinPriceStr = "portfolio_show_coin_price"
        private const val swipePortfolioStr = "portfolio_swipe"
        private const val showSparkLineTypeStrKey = "portfolio_sparkLine_type"
    }


    /**
     * The default sort is SortingHelper.SORT_BY_DATE_UP, the same as PortfolioConfig.sorting.
     */
    override fun getPortfolioSorting(portfolioId: Int, context: Context): Int {
        return context.getSharedPreferences("portfolio_${portfolioId}", Context.MODE_PRIVATE)
            .getInt(portfolioSorting, SortingHelper.SORT_BY_DATE_UP)
    }

    override fun getPortfolioSwipeEnabled(portfolioId: Int, context: Context): Boolean {
        return context.getSharedPreferences("portfolio_${portfolioId}", Context.MODE_PRIVATE)
            .getBoolean(swipePortfolioStr, true)

    }

    /**
     * The default name comes from the string resource my_portfolio, so it follows the device
     * language until a name is saved. The elvis repeats that default because getString is typed as
     * nullable.
     */
    override fun getPortfolioName(portfolioId: Int, context: Context): String {
        return context.getSharedPreferences("portfolio_${portfolioId}", Context.MODE_PRIVATE)
            .getString(portfolioName, context.getString(R.string.my_portfolio))
            ?: context.getString(R.string.my_portfolio)
    }

    /**
     * Returns "USD" both when the key is absent and when getString yields null.
     */
    override fun getPortfolioCurrency(portfolioId: Int, context: Context): String {
        return context.getSharedPreferences("portfolio_${portfolioId}", Context.MODE_PRIVATE)
            .getString(portfolioCurrency, "USD") ?: "USD"
    }

    /**
     * The type is stored as an Int, and the default OHLC.DAY.oldValue matches
     * PortfolioConfig.sparkLineType.
     */
    override fun getSparkLineType(portfolioId: Int, context: Context): Int {
        return context.getSharedPreferences("portfolio_${portfolioId}", Context.MODE_PRIVATE)
            .getInt(showSparkLineTypeStrKey, OHLC.DAY.oldValue)

    }

    /**
     * This flag and the next two default to true, so all three stay on until they are turned off.
     */
    override fun getShowDayProfitLoss(portfolioId: Int, context: Context): Boolean {
        return context.getSharedPreferences("portfolio_${portfolioId}", Context.MODE_PRIVATE)
            .getBoolean(showDayProfitLoss, true)

    }

    override fun getShowAllTimeChange(portfolioId: Int, context: Context): Boolean {
        return context.getSharedPreferences("portfolio_${portfolioId}", Context.MODE_PRIVATE)
            .getBoolean(showAllTimeChange, true)
    }

    override fun getShowCoinPrice(portfolioId: Int, context: Context): Boolean {

        return context.getSharedPreferences("portfolio_${portfolioId}", Context.MODE_PRIVATE)
            .getBoolean(showCoinPriceStr, true)
    }

    /**
     * apply() does not report failure, and a read right after this call in the same process
     * already sees newValue.
     */
    override fun setPortfolioSorting(portfolioId: Int, newValue: Int, context: Context) {
        val prefs = context.getSharedPreferences("portfolio_${portfolioId}", Context.MODE_PRIVATE)
        prefs.edit().putInt(portfolioSorting, newValue).apply()
    }

    override fun setPortfolioSwipe(portfolioId: Int, newValue: Boolean, context: Context) {
        val prefs = context.getSharedPreferences("portfolio_${portfolioId}", Context.MODE_PRIVATE)
        prefs.edit().putBoolean(swipePortfolioStr, newValue).apply()
    }

    override fun setPortfolioName(portfolioId: Int, newValue: String, context: Context) {
        val prefs = context.getSharedPreferences("portfolio_${portfolioId}", Context.MODE_PRIVATE)
        prefs.edit().putString(portfolioName, newValue).apply()
    }

    override fun setPortfolioCurrency(portfolioId: Int, newValue: String, context: Context) {
        val prefs = context.getSharedPreferences("portfolio_${portfolioId}", Context.MODE_PRIVATE)
        prefs.edit().putString(portfolioCurrency, newValue).apply()
    }

    override fun setSparkLineType(portfolioId: Int, newValue: Int, context: Context) {
        val prefs = context.getSharedPreferences("portfolio_${portfolioId}", Context.MODE_PRIVATE)
        prefs.edit().putInt(showSparkLineTypeStrKey, newValue).apply()
    }

    override fun setShowDayProfitLoss(portfolioId: Int, newValue: Boolean, context: Context) {
        val prefs = context.getSharedPreferences("portfolio_${portfolioId}", Context.MODE_PRIVATE)
        prefs.edit().putBoolean(showDayProfitLoss, newValue).apply()
    }

    override fun setShowAllTimeChange(portfolioId: Int, newValue: Boolean, context: Context) {
        val prefs = context.getSharedPreferences("portfolio_${portfolioId}", Context.MODE_PRIVATE)
        prefs.edit().putBoolean(showAllTimeChange, newValue).apply()
    }

    override fun setShowCoinPrice(portfolioId: Int, newValue: Boolean, context: Context) {
        val prefs = context.getSharedPreferences("portfolio_${portfolioId}", Context.MODE_PRIVATE)
        prefs.edit().putBoolean(showCoinPriceStr, newValue).apply()

    }


}
