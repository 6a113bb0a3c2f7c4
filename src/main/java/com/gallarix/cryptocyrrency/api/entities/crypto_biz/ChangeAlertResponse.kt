/*
 * Carries an optional created id or error, plus a mutable dbId.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

data class ChangeAlertResponse(val createdId: Int?, val error: String?, var dbId: Int = 0)
