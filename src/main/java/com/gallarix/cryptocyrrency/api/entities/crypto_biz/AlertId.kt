/*
 * Wraps the integer id of a single alert in a value type.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

data class AlertId(val id: Int)
