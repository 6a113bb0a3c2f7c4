/*
 * Events the portfolio settings sheet sends to its host: each setting change with its new value,
 * ad visibility while the sheet is shown, and a CSV export request.
 */
package com.gallarix.cryptocyrrency.ui.portfolio.settings

interface PortfolioSettingsEventCallback{
    fun onSortingChanged(newSort: Int)
    fun changeAdVisibility(isVisiblePopOver: Boolean)
    fun onCurrencyChanged(newCurrency: String)
    fun onSparkLineChanged(newSparkLine: Int)
    fun showProfitLoss(isVisible: Boolean)
    fun showAllTimeChange(isVisible: Boolean)
    fun showCoinPrice(isVisible: Boolean)
    fun swipeEnabledChanged(newValue: Boolean)
    fun runExportCsv(portfolioName: String, portfolioId: Int)
}
