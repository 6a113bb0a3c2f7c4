/*
 * Keeps an in-memory ListConfig for one list screen and mirrors each change into the injected
 * ListConfigProvider. A caller loads stored values with readConfig and installs them with
 * updateConfig, which also sets isReady. After that, the getters read only memory, while the save
 * methods change memory and storage together.
 */
package com.gallarix.cryptocyrrency.data.shared_prefs

import android.content.Context
import com.gallarix.cryptocyrrency.MainApplication
import com.gallarix.cryptocyrrency.util.ListType

class ListConfigManager(val provider: ListConfigProvider) {

    companion object {
        /**
         * Always reads the home provider with a USD fallback, whatever provider a given manager
         * was built with.
         */
        fun getHomeCurrency(ctx: Context): String {
            return HomeSharedPrefConfigProvider().getHomeCurrency(ctx, "USD")
        }
    }

    var isReady = false

    /**
     * The !! throws when the application instance has not been set, so a manager can only be built
     * after that.
     */
    private val context = MainApplication.mainApplication!!

    var config = ListConfig()
        private set

    /**
     * Builds a new ListConfig and leaves config untouched; each default is passed as the fallback,
     * so unset keys keep ListConfig's values.
     */
    fun readConfig() = ListConfig().also { conf ->
        conf.sortingName = provider.getHomeSortingName(context, conf.sortingName)
        conf.currency = provider.getHomeCurrency(context, conf.currency)
        conf.currency2 = provider.getSecondHomeCurrency(context, conf.currency2)
        conf.isDescSorting = provider.isHomeSortingDESC(context, conf.isDescSorting)
        conf.sparkLineType = provider.getSparkLineType(context, conf.sparkLineType)
        conf.isMinimizeMcStats = provider.isMinimizeMCStats(context, conf.isMinimizeMcStats)
        // The stored int is used as an index into ListType.values(), so it must be an ordinal
        // written by saveListType or the default 0.
        conf.listType = ListType.values()[provider.getListType(context)]
        conf.isShowGMetrics = provider.isShowGMetrics(context, conf.isShowGMetrics)
    }

    fun updateConfig(newConfig: ListConfig) {
        config = newConfig
        isReady = true
    }

    val homeSorting: String
        get() = config.sortingName

    fun refreshSorting(newSorting: String, isDesc: Boolean) {
        config.sortingName = newSorting
        config.isDescSorting = isDesc
        provider.saveHomeSortingName(newSorting, context)
        provider.saveHomeDesc(isDesc, context)
    }

    fun updateCurrency() {
        // Re-reads the stored currency and keeps the current in-memory value when nothing is
        // stored.
        config.currency = provider.getHomeCurrency(context, config.currency)
    }

    val homeCurrency: String
        get() = config.currency

    fun saveHomeCurrency(newCurrency: String) {
        config.currency = newCurrency
        provider.setHomeCurrency(context, newCurrency)
    }

    fun getSecondCurrency(): String? {
        return config.currency2
    }

    fun saveSecondCurrency(newCurrency: String?) {
        config.currency2 = newCurrency
        provider.setSecondHomeCurrency(context, newCurrency)
    }

    val listType: ListType
        get() = config.listType


    fun saveListType(newType: ListType) {
        config.listType = newType
        // Persists the ordinal, which readConfig turns back into the enum by indexing
        // ListType.values().
        provider.setListType(context, newType.ordinal)
    }

    val sparkLine: String
        get() = config.sparkLineType

    fun saveHomeSparkLine(newSparkLine: String) {
        config.sparkLineType = newSparkLine
        provider.saveSparkLineType(context, newSparkLine)
    }

    fun saveMinimizeMcStats(isMinimizeMc: Boolean) {
        config.isMinimizeMcStats = isMinimizeMc
        provider.setMinimizeMCStats(context, isMinimizeMc)
    }

    val isMinimizeMCStats: Boolean
        get() = config.isMinimizeMcStats

    fun saveIsShowGMetrics(isShow: Boolean) {
        config.isShowGMetrics = isShow
        provider.setGMetrics(context, isShow)
    }

    val isShowGMetrics
        get() = config.isShowGMetrics

    fun getIsHomeDesc(): Boolean = config.isDescSorting

}
