/*
 * Declares reads and writes for the coin list settings: home currency, an optional second
 * currency, list type, sorting name and direction, sparkline type and two display flags. Every
 * method takes a Context, and most getters also take a fallBack value.
 */
package com.gallarix.cryptocyrrency.data.shared_prefs

import android.content.Context

interface ListConfigProvider {

    fun getHomeCurrency(context: Context, fallBack: String): String
    /**
     * The second currency is nullable in its fallBack, in its result and in setSecondHomeCurrency.
     */
    fun getSecondHomeCurrency(context: Context, fallBack: String?): String?
    fun getListType(context: Context): Int
    fun getHomeSortingName(context: Context, fallBackValue: String): String
    fun getSparkLineType(context: Context, fallBack: String): String

    fun isShowGMetrics(context: Context, fallBack: Boolean): Boolean

    fun isMinimizeMCStats(context: Context, fallBack: Boolean): Boolean

    fun isHomeSortingDESC(context: Context, fallBackValue: Boolean): Boolean

    fun setGMetrics(context: Context, isShowGMetrics: Boolean)

    fun setMinimizeMCStats(context: Context, isMinimize: Boolean)

    fun setHomeCurrency(context: Context, newCurrency: String)
    fun setSecondHomeCurrency(context: Context, newCurrency: String?)
    fun setListType(context: Context, newType: Int)
    /**
     * saveHomeDesc and saveHomeSortingName take the value before the Context, unlike the other
     * setters.
     */
    fun saveHomeDesc(isDesc: Boolean, context: Context)
    fun saveSparkLineType(context: Context, newSparkLine: String)
    fun saveHomeSortingName(newName: String, context: Context)

}
