/*
 * Holds the list of integer c_ids sent in one request.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

data class GetByCIdsRequest(var c_ids: List<Int>)
