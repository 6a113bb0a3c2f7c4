/*
 * Receiver for settings changes: each method reports one new value the user chose, such as a sort
 * order with its direction. The second currency may be null.
 */
package com.gallarix.cryptocyrrency.ui.settings_list_dialogs

import com.gallarix.cryptocyrrency.util.ListType

interface SettingsEventCallback {

    fun onSortingChanged(newSortName: String, isDesc: Boolean)

    fun onCurrencyChanged(newCurrency: String)

    fun onSecondCurrencyChanged(newSecondCurrency: String?)

    fun onSparkLineChanged(newSparkLine: String)

    fun onListTypeChanged(newType: ListType)

    fun onMinimizeChanged(newValue: Boolean)

    fun onShowGlobalMetrics(isVisibleNow: Boolean)

    fun changeAdVisibility(isVisiblePopOver: Boolean)
}
