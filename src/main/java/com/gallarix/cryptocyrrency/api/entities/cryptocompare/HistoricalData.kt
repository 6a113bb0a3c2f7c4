/*
 * Rate of one portfolio item in a currency, with an optional error text.
 */
package com.gallarix.cryptocyrrency.api.entities.cryptocompare

import java.math.BigDecimal

class HistoricalData(
    val portfolioItemId: Int,
    val currency: String,
    val courseByDate: Float,
    val error: String? = null
) {
    val course: BigDecimal
        get() = BigDecimal(courseByDate.toString())
}
