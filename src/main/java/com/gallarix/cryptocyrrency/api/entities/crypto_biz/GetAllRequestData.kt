/*
 * Describes a ranged, sorted listing request with optional currency, platform, tag and sparkline
 * filters.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

data class GetAllRequestData(
    val from: Int,
    val to: Int,
    val sort: String,
    val order: String,
    val currency1: String,
    val currency2: String?,
    val platform: Int?,
    val tag_id: Int?,
    val sparkline: String?,
    val fields: List<String>
)
