/*
 * Holds list display settings as a serializable object with mutable defaults: sort by rank
 * ascending, USD, day sparkline, full list.
 */
package com.gallarix.cryptocyrrency.data.shared_prefs

import java.io.Serializable

import w7.ListType
import w7.SparkLinePeriod

class HomeConfig : Serializable {
    var sortingName: String = "rank"
    var currency: String = "USD"
    var isShowGMetrics: Boolean = false
    /**
     * Null means no second currency is set.
     */
    var currency2: String? = null
    var sparkLineType: String = SparkLinePeriod.DAY.label
    var isDescSorting: Boolean = false
    var isMinimizeMcStats: Boolean = true
    var listType: ListType = ListType.FULL
}
