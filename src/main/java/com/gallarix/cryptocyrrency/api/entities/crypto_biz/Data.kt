/*
 * Groups a coin's id, name and symbol with its list of quotes.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

class Data(
    val id: Int,
    val name: String,
    val symbol: String,
    val quotes: List<Quote>
)
