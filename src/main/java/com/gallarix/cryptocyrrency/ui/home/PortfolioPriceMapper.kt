/*
 * Turns portfolio holdings, keyed by coin id, into the two portfolio header lines. With no
 * holdings it emits the app name and an empty second line. Otherwise it fetches current prices in
 * the home currency for those ids and computes the totals with PortfolioTotalsCalculator.
 */
package com.gallarix.cryptocyrrency.ui.home

import android.content.Context
import com.gallarix.cryptocyrrency.R
import io.reactivex.Single
import java.math.BigDecimal

internal class PortfolioPriceMapper(
    private val context: Context,
    private val model: HomeViewModel
) : (Map<Int, List<BigDecimal>>) -> Single<Pair<String, String>> {
    override fun invoke(map: Map<Int, List<BigDecimal>>) = buildPortfolioSingle(map)

    private fun buildPortfolioSingle(map: Map<Int, List<BigDecimal>>): Single<Pair<String, String>> {
        if (map.isEmpty())
            return Single.just(context.getString(R.string.app_name) to "")

        val single = model.repository.requestCurrentPrice(
            model.cfg.homeCurrency, null, map.keys.toList()
        )
        return single.map(PortfolioTotalsCalculator(map, context, model))
    }
}
