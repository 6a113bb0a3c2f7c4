/*
 * Holds CurrencyDetails for USD only; no other currency is carried here.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

class QuoteDetails(val USD: CurrencyDetails) {
}
