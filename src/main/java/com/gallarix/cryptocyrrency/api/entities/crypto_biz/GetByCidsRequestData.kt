/*
 * Immutable request parameters for a lookup by numeric ids, with two nullable options and a flag
 * for tags.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

data class GetByCidsRequestData(
    val c_ids: List<Int>,
    val currency1: String,
    val currency2: String?,
    val sparkline: String?,
    val fields: List<String>,
    val isNeedTags: Boolean
)
