/*
 * Holds one list screen's settings in memory; its defaults are what ListConfigManager.readConfig
 * passes to the provider as fallbacks for unset keys.
 */
package com.gallarix.cryptocyrrency.data.shared_prefs

import com.gallarix.cryptocyrrency.util.ListType
import com.gallarix.cryptocyrrency.util.OHLC
import java.io.Serializable

class ListConfig : Serializable {
    var sortingName = "rank"
    var currency = "USD"
    var currency2: String? = null
    var isDescSorting = false
    var sparkLineType = OHLC.DAY.value
    var isMinimizeMcStats = true
    var listType = ListType.FULL

    var isShowGMetrics = false
}
