/*
 * Sums the value and the 24-hour change of all holdings, using fetched current prices, and formats
 * the two portfolio header lines. Each held amount is priced by the item whose chartId matches its
 * coin id, and coins missing from the price list are skipped. The total percent is the day revenue
 * divided by the total value, times 100.
 */
package com.gallarix.cryptocyrrency.ui.home

import android.content.Context
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.util.ONE_HUNDRED
import com.gallarix.cryptocyrrency.util.isPositive
import com.gallarix.cryptocyrrency.util.price
import java.math.BigDecimal
import java.math.RoundingMode

internal class PortfolioTotalsCalculator(
    private val map: Map<Int, List<BigDecimal>>,
    private val context: Context,
    private val model: HomeViewModel
) : (List<RestItemExtended>) -> Pair<String, String> {

    override fun invoke(list: List<RestItemExtended>): Pair<String, String> {
        var total = BigDecimal.ZERO
        var dayRevenue = BigDecimal.ZERO
        map.forEach {
            // The price lookup runs once for each amount, and the first item with a matching
            // chartId is used.
            it.value.forEach { amount ->
                val coin = list.firstOrNull { chart ->
                    chart.chartId == it.key
                }
                if (coin != null) {
                    // Going through toString keeps the printed decimal value and avoids the long
                    // binary expansion that BigDecimal(double) would give.
                    val holdingValue = amount.multiply(BigDecimal(coin.currentPrice.toString()))
                    total += holdingValue
                    // For an amount of 2 at price 100 with a 24h change of 5, holdingValue is 200 and
                    // the day revenue adds 10.
                    dayRevenue += (holdingValue * BigDecimal(coin.percentChange24h.toString()))
                        .divide(ONE_HUNDRED, 18,
                            RoundingMode.HALF_DOWN)
                }
            }
        }

        // A zero or negative total gives 0%, which avoids dividing by zero. For example, a total
        // of 200 and a revenue of 10 give 0.05 times 100, which is 5.
        val totalPercentage = if (total.isPositive()) (dayRevenue.divide(
            total, 18,
            RoundingMode.HALF_DOWN
        ) *
                ONE_HUNDRED) else BigDecimal.ZERO

        val firstLine = String.format(
            HomeViewModel.portfolioFormat,
            context.getString(R.string.menu_portfolio),
            total.toFloat().price(model.cfg.homeCurrency)
        )

        // "+" is added only for a positive percent. A negative value prints its own minus sign,
        // and zero shows as "0.00%".
        val secondLine = String.format(
            HomeViewModel.portfolio2LineFormat,
            if (totalPercentage.isPositive()) "+" else "",
            totalPercentage,
            context.getString(R.string._24hr)
        )
        return firstLine to secondLine
    }
}
