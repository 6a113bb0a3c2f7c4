/*
 * Pairs the alert rows for display with an optional error message, which is null by default.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

data class AlertsData(
    val toUi: List<PriceAlertItemWrapper>,
    val error: String? = null
)
