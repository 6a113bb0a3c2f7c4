/*
 * Declares per-portfolio settings storage in which each getter has a matching setter. Every method
 * takes the portfolio's id and a Context, so an implementation can keep separate values for each
 * portfolio.
 */
package com.gallarix.cryptocyrrency.data.shared_prefs

import android.content.Context

interface PortfolioConfigProvider {


    fun getPortfolioSorting (portfolioId: Int, context: Context): Int
    fun getPortfolioSwipeEnabled(portfolioId: Int, context: Context): Boolean
    fun getPortfolioName(portfolioId: Int, context: Context): String
    fun getPortfolioCurrency(portfolioId: Int, context: Context): String
    /**
     * The sparkline type is an Int here, while ListConfigProvider.getSparkLineType uses a String.
     */
    fun getSparkLineType(portfolioId: Int, context: Context): Int
    fun getShowDayProfitLoss(portfolioId: Int, context: Context): Boolean
    fun getShowAllTimeChange(portfolioId: Int, context: Context): Boolean
    fun getShowCoinPrice(portfolioId: Int, context: Context): Boolean




    /**
     * Setters pair one-to-one with the getters above, and a value written under a portfolioId is
     * read back with the same id.
     */
    fun setPortfolioSorting(portfolioId: Int, newValue: Int, context: Context)
    fun setPortfolioSwipe(portfolioId: Int, newValue: Boolean, context: Context)
    fun setPortfolioName(portfolioId: Int, newValue: String, context: Context)
    fun setPortfolioCurrency(portfolioId: Int, newValue: String, context: Context)
    fun setSparkLineType(portfolioId: Int, newValue: Int, context: Context)
    fun setShowDayProfitLoss(portfolioId: Int, newValue: Boolean, context: Context)
    fun setShowAllTimeChange(portfolioId: Int, newValue: Boolean, context: Context)
    fun setShowCoinPrice(portfolioId: Int, newValue: Boolean, context: Context)

}
