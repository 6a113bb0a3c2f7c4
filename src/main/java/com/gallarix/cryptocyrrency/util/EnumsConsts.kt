/*
 * Extension functions map the OHLC, LeaderTypes and ListType enums to string resource ids for
 * display, plus two ListType checks. Each when covers every constant without an else, so adding a
 * constant requires a new branch here.
 */
package com.gallarix.cryptocyrrency.util

import com.gallarix.cryptocyrrency.R

fun OHLC.getName(excludeHide: Boolean = false) =
    when (this) {
        OHLC.HOUR -> R.string.spark_line_1_hour
        OHLC.DAY -> R.string.spark_line_1_day
        OHLC.WEEK -> R.string.spark_line_7_day
        OHLC.MONTH -> R.string.spark_line_30_days
        // With excludeHide, HIDE gives 0, which is not a resource id, so callers must check for it
        // before resolving a string.
        OHLC.HIDE -> if (excludeHide) 0 else R.string.no_spark_line
    }

fun OHLC.getShortName() =
    when (this) {
        OHLC.HOUR -> R.string.chart_1_hour
        OHLC.DAY -> R.string.chart_1_day
        OHLC.WEEK -> R.string.chart_7_day
        OHLC.MONTH -> R.string.chart_30_day
        // Unlike getName, HIDE here always maps to a real string.
        OHLC.HIDE -> R.string.no_spark_line
    }

fun LeaderTypes.getTitle() =
    when (this) {
        LeaderTypes.GAINER -> R.string.gainers_title
        LeaderTypes.LOOSER -> R.string.losers_title
        LeaderTypes.MOST_TRADED -> R.string.most_traded
        LeaderTypes.NEW -> R.string.new_coins
    }

fun ListType.isFull() = this == ListType.FULL

fun ListType.isGrid() = this == ListType.GRID

fun ListType.getTitle(): Int {
    return when (this) {
        ListType.FULL -> R.string.full_info
        ListType.SHORT -> R.string.short_info
        ListType.GRID -> R.string.heatmap
    }
}
