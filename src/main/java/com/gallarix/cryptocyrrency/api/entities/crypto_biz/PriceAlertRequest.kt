/*
 * Carries one price alert's thresholds, percents, interval and flags with the coin id, ids and
 * tokens it is sent with; nullable fields may stay empty.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

data class PriceAlertRequest(
    val id: Int?,

    val c_id: Int,
    val one_signal_user_id: String,
    val uuid: String,
    val fcm_token: String,

    val repeating: Boolean,
    val is_active: Boolean,

    val compare_price_for_more: Float?,
    val compare_price_for_less: Float?,

    val currency: String,
    val positive_percent: Float?,
    val negative_percent: Float?,
    val interval: Int?
)
