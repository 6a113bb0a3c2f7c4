/*
 * Callbacks through which the heat-map settings sheet reports a new performance period, block
 * size, category or ad visibility.
 */
package com.gallarix.cryptocyrrency.ui.home.heat_map.settings

import com.gallarix.cryptocyrrency.ui.home.heat_map.BlockSize
import com.gallarix.cryptocyrrency.util.OHLC

interface HeatMapSettingsEventCallBack {
    fun onPerformanceChanged(newPerformance: OHLC)
    fun onSizeChanged(newBlockSize: BlockSize)
    fun onTypeChanged(tagId: Int, name: String)
    fun changeAdVisibility(isVisiblePopOver: Boolean)
}
