/*
 * Sums a portfolio's assets into header totals: current value, 24h percent change, and all-time
 * change as both a percent and an amount. All division uses BigDecimal at 18 digits with HALF_DOWN
 * rounding. Every total stays zero for an empty list or the no-argument constructor.
 */
package com.gallarix.cryptocyrrency.ui.business.data

import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAsset
import com.gallarix.cryptocyrrency.util.ONE_HUNDRED
import com.gallarix.cryptocyrrency.util.isPositive
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

class PortfolioListHeader : Serializable {

    var totalCost = BigDecimal.ZERO
    var change24hPercent = BigDecimal.ZERO
    var changeAllTimePercent = BigDecimal.ZERO
    var changeAllTimeValue = BigDecimal.ZERO
    var name = ""

    constructor(list: List<RemoteAsset>) {
        var totalChange = BigDecimal.ZERO
        var allTimeChange = BigDecimal.ZERO

        for (asset in list) {
            totalCost = totalCost.add(asset.getCurrentTotalCost())
            // The assets' totalCostInPortfolioCurrency is summed as the base for the all-time
            // figures.
            allTimeChange = allTimeChange.add(asset.totalCostInPortfolioCurrency)
            // cost 24h ago = current cost / (1 + change24h / 100)
            val oneOfChange = BigDecimal(asset.crypto.percentChange24h.toString()).divide(ONE_HUNDRED, 18, RoundingMode.HALF_DOWN).add(BigDecimal.ONE)
            // A -100% change makes the divisor zero, so that asset is skipped here but still
            // counts in totalCost. Example: a cost of 110 at +10% gives 110 / 1.1 = 100 a day ago,
            // so the header shows (110 / 100 - 1) * 100 = 10 percent.
            if (oneOfChange.compareTo(BigDecimal.ZERO) != 0)
                totalChange = totalChange.add(asset.getCurrentTotalCost().divide(oneOfChange, 18, RoundingMode.HALF_DOWN))
        }

        if (totalChange.isPositive()) {
            change24hPercent = totalCost
                    .divide(totalChange, 18, RoundingMode.HALF_DOWN)
                    .subtract(BigDecimal.ONE)
                    .multiply(ONE_HUNDRED)
        }

        if (allTimeChange.isPositive()) {
            changeAllTimePercent = totalCost
                    .divide(allTimeChange, 18, RoundingMode.HALF_DOWN)
                    .subtract(BigDecimal.ONE)
                    .multiply(ONE_HUNDRED)

            // Example: a totalCost of 110 against an allTimeChange of 80 gives 37.5 percent and a
            // value of 30.
            changeAllTimeValue = totalCost
                    .subtract(allTimeChange)
        }

    }

    constructor()
}
