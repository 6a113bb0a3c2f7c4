/*
 * Holds one link row: its icon, target url and title string resource.
 */
package com.gallarix.cryptocyrrency.ui.detail.info

class InfoRow (
    val imgResId: Int,
    val url:String,
    val title:Int
)
