/*
 * Mutable holder for a list of string ids sent with a lookup request.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

data class GetByIdsRequest(
    var ids: List<String>
)
