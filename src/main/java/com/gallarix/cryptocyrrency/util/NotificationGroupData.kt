/*
 * Holds a notification group's id, name and key as immutable strings.
 */
package com.gallarix.cryptocyrrency.util

data class NotificationGroupData(
    val groupId: String,
    val groupName: String,
    val groupKey: String
)
