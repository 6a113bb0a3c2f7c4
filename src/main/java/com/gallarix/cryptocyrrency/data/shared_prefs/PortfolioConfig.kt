package com.gallarix.cryptocyrrency.data.shared_prefs

import com.gallarix.cryptocyrrency.util.OHLC
import java.io.Serializable

/**
 * Field defaults mirror the read fallbacks in SharedPrefConfigProvider, for example sorting 19 and
 * USD.
 */
class PortfolioConfig(val portfolioId: Int) : Serializable {

    var sorting: Int = 19
    var showDayProfitLoss: Boolean = true
    var showAllTimeChange: Boolean = true
    var showCoinPrice: Boolean = true
    var currency: String = "USD"
    var sparkLineType = OHLC.DAY.oldValue
    var portfolioName: String = ""
    var swipePortfolio: Boolean = true

}
