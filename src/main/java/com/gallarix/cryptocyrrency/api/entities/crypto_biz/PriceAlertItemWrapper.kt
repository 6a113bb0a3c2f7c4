/*
 * Bundles an alert's display item, its database record and a flag saying whether it must be saved.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import com.gallarix.cryptocyrrency.data.db.NotificationData

data class PriceAlertItemWrapper(
    val priceAlertItem: PriceAlertItem,
    val notificationData: NotificationData,
    val needSaveInDb: Boolean
)
