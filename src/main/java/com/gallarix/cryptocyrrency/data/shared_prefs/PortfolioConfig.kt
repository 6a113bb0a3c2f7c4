/*
 * Serializable holder of one portfolio's display settings, identified by portfolioId. Its defaults
 * match the fallbacks that SharedPrefConfigProvider reads, except portfolioName, which is empty
 * here.
 */
package com.gallarix.cryptocyrrency.data.shared_prefs

import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.SortingHelper
import java.io.Serializable

class PortfolioConfig(val portfolioId: Int) : Serializable {

    var sorting: Int = SortingHelper.SORT_BY_DATE_UP
    var showDayProfitLoss: Boolean = true
    var showAllTimeChange: Boolean = true
    var showCoinPrice: Boolean = true
    var currency: String = "USD"
    var sparkLineType = OHLC.DAY.oldValue
    var portfolioName: String = ""
    var swipePortfolio: Boolean = true

}
