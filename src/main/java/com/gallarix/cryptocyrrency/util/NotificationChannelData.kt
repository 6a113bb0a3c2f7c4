/*
 * Bundles a notification channel's id and name with the data of the group it belongs to.
 */
package com.gallarix.cryptocyrrency.util

data class NotificationChannelData(
    val notificationGroup: NotificationGroupData,
    val channelId: String,
    val channelName: String

)
