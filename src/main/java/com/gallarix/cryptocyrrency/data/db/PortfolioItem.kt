package com.gallarix.cryptocyrrency.data.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable
import java.math.BigDecimal

open class PortfolioItem : RealmObject(), Serializable {
 
    @PrimaryKey
    private var id = 0
    private var cid = 0
    private var portfolioId = 0
    private var quantity = 0.0
    private var totalCost = 0.0
    private var totalCostInPortfolioCurrency = 0f
    private var transactionDate: Long = 0
    private var transactionCurrency: String = ""
    private var portfolioCurrency: String = ""
    private var exchangeName: String? = null

    fun getId(): Int {
        return id
    }

    fun setId(id: Int) {
        this.id = id
    }

    fun getCid(): Int {
        return cid
    }

    fun setCid(cid: Int) {
        this.cid = cid
    }

    fun getPortfolioId(): Int {
        return portfolioId
    }

    fun setPortfolioId(portfolioId: Int) {
        this.portfolioId = portfolioId
    }

    fun getQuantity(): Double {
        return quantity
    }

    fun setQuantity(quantity: Double) {
        this.quantity = quantity
    }

    fun getQuantityBigDecimal(): BigDecimal {
        // Converting through the double's decimal string gives 0.1 for 0.1, not its exact binary
        // expansion.
        return BigDecimal(quantity.toString())
    }

    fun setQuantity(quantity: BigDecimal) {
        // Narrowing to Double drops digits beyond about 15–17 significant places.
        this.quantity = quantity.toDouble()
    }

    fun getTotalCost(): Double {
        return totalCost
    }

    fun setTotalCost(totalCost: Double) {
        this.totalCost = totalCost
    }

    fun getTotalCostBigDecimal(): BigDecimal {
        // BigDecimal(String) throws on "Infinity", so an infinite total cost is reported as zero.
        return if (totalCost.isInfinite()) {
            BigDecimal.ZERO
        } else {
            BigDecimal(totalCost.toString())
        }
    }

    fun setTotalCost(totalCost: BigDecimal) {
        this.totalCost = totalCost.toDouble()
    }

    fun getTransactionDate(): Long {
        return transactionDate
    }

    fun setTransactionDate(transactionDate: Long) {
        this.transactionDate = transactionDate
    }

    fun getTransactionCurrency(): String {
        return transactionCurrency
    }

    fun setTransactionCurrency(transactionCurrency: String) {
        this.transactionCurrency = transactionCurrency
    }

    fun getPortfolioCurrency(): String {
        return portfolioCurrency
    }

    fun setPortfolioCurrency(portfolioCurrency: String) {
        this.portfolioCurrency = portfolioCurrency
    }

    fun getTotalCostInPortfolioCurrency(): Float {
        return totalCostInPortfolioCurrency
    }

    fun getTotalCostInPortfolioCurrencyBigDecimal(): BigDecimal {
        return BigDecimal(totalCostInPortfolioCurrency.toString())
    }

    fun setTotalCostInPortfolioCurrency(totalCostInPortfolioCurrency: BigDecimal) {
        // Narrowing to Float keeps only about 7 significant digits.
        this.totalCostInPortfolioCurrency = totalCostInPortfolioCurrency.toFloat()
    }

    fun setTotalCostInPortfolioCurrency(totalCostInPortfolioCurrency: Float) {
        this.totalCostInPortfolioCurrency = totalCostInPortfolioCurrency
    }

    /**
     * The cached cost counts only if it was computed for this portfolio currency, compared
     * ignoring case, and is nonzero. Zero is read as "not computed".
     */
    fun isCacheValid(portfolioCurrency: String): Boolean {
        return this.portfolioCurrency.equals(portfolioCurrency, ignoreCase = true) && totalCostInPortfolioCurrency != 0f
    }

    fun getExchangeName(): String? {
        return exchangeName
    }

    fun setExchangeName(exchangeName: String?) {
        this.exchangeName = exchangeName
    }
}
