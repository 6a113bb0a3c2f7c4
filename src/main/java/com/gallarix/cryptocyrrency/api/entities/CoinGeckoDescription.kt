/*
 * Holds one text field, read from the JSON key en, and keeps its initializer when that key is
 * absent.
 */
package com.gallarix.cryptocyrrency.api.entities

class CoinGeckoDescription {
    val en: String = ""
}
