/*
 * Holds one alert's text, optional image and icon, and the intent run on tap.
 */
package com.gallarix.cryptocyrrency.util

import android.app.PendingIntent
import android.net.Uri

data class MyAlert(
    val title: String,
    val subTitle: String,
    val imgUri: Uri?,
    val icon: String?,
    val pendingIntent: PendingIntent,
    val subtext: String
)
