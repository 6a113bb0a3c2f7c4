/*
 * Holds one QuoteDetails in its quote field, reached through that single property.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

class Quote(val quote: QuoteDetails) {
}
