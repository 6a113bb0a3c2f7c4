/*
 * Realm-persisted portfolio transaction for one coin, storing quantity and cost as doubles and the
 * portfolio-currency cost as a float, with BigDecimal views and setters over them. The
 * portfolio-currency cost works as a cached conversion that isCacheValid checks.
 */
package com.gallarix.cryptocyrrency.data.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable
import java.math.BigDecimal

open class PortfolioItem : RealmObject(), Serializable {
 
    @PrimaryKey
    var id = 0
    var cid = 0
    var portfolioId = 0
    var quantity = 0.0
    var totalCost = 0.0
    var totalCostInPortfolioCurrency = 0f
    var transactionDate: Long = 0
    var transactionCurrency: String = ""
    var portfolioCurrency: String = ""
    var exchangeName: String? = null

    val quantityBigDecimal: BigDecimal get() {
        // Building from toString uses the shortest decimal form, so 0.1 stays 0.1 rather than the
        // double's long binary expansion.
        return BigDecimal(quantity.toString())
    }

    fun setQuantity(quantity: BigDecimal) {
        this.quantity = quantity.toDouble()
    }

    val totalCostBigDecimal: BigDecimal get() {
        // An infinite cost reads as zero, because BigDecimal("Infinity") would throw
        // NumberFormatException.
        return if (totalCost.isInfinite()) {
            BigDecimal.ZERO
        } else {
            BigDecimal(totalCost.toString())
        }
    }

    fun setTotalCost(totalCost: BigDecimal) {
        this.totalCost = totalCost.toDouble()
    }

    val totalCostInPortfolioCurrencyBigDecimal: BigDecimal get() {
        return BigDecimal(totalCostInPortfolioCurrency.toString())
    }

    fun setTotalCostInPortfolioCurrency(totalCostInPortfolioCurrency: BigDecimal) {
        this.totalCostInPortfolioCurrency = totalCostInPortfolioCurrency.toFloat()
    }

    fun isCacheValid(portfolioCurrency: String): Boolean {
        // A zero cost counts as not yet computed, so the cache is valid only for a matching
        // currency, in any letter case, and a non-zero value.
        return this.portfolioCurrency.equals(portfolioCurrency, ignoreCase = true) && totalCostInPortfolioCurrency != 0f
    }
}
