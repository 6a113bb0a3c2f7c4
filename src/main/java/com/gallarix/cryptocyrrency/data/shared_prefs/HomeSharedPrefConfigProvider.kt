/*
 * Persists a list screen's display settings under home_ keys in the private preferences file named
 * by CONFIG_NAME. It follows the same getter and setter contract as
 * FavoriteSharedPrefConfigProvider, but uses a separate file, so a change made through one
 * provider never shows up in the other. Getters read from the file on each call and return the
 * caller's fallback for keys never written. Setters chain a put and apply on a fresh editor.
 * ListConfigManager's companion also creates an instance directly to read the home currency
 * without a manager.
 */
package com.gallarix.cryptocyrrency.data.shared_prefs

import android.content.Context
import android.content.SharedPreferences

class HomeSharedPrefConfigProvider : ListConfigProvider {

    companion object {
        private const val CONFIG_NAME = "home_config"

        private const val homeCurrency = "home_currency"
        private const val homeSecondCurrency = "home_second_currency"
        private const val homeSorting = "home_sorting"
        private const val homeIsSortDESC = "home_is_desc_sorting"

        private const val homeSparkLine = "home_spark_line"
        private const val homeMinimizeMarketCap = "home_is_minimize_mc"
        private const val homeIsShortList = "home_is_short_list"
        private const val homeListType = "home_list_type"
        private const val homeGlobalMetrics = "home_is_show_g_metrics"

        /**
         * Re-fetched on every call; the class holds no fields, so any number of instances share
         * the same stored values.
         */
        fun getPref(context: Context): SharedPreferences =
            context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
    }

    override fun setHomeCurrency(context: Context, newCurrency: String) {
        // apply changes the in-memory values immediately, so a getter called right after sees the
        // new currency even before the disk write finishes.
        getPref(context).edit()
            .putString(homeCurrency, newCurrency)
            .apply()
    }

    override fun getHomeCurrency(context: Context, fallBack: String): String {
        return getPref(context).getString(homeCurrency, fallBack) ?: fallBack
    }

    override fun setSecondHomeCurrency(context: Context, newCurrency: String?) {
        // Passing null removes the key, so getSecondHomeCurrency then returns its fallBack.
        getPref(context).edit()
            .putString(homeSecondCurrency, newCurrency)
            .apply()
    }

    override fun getSecondHomeCurrency(context: Context, fallBack: String?): String? {
        return getPref(context).getString(homeSecondCurrency, fallBack) ?: fallBack
    }

    override fun isHomeSortingDESC(context: Context, fallBackValue: Boolean): Boolean {
        return getPref(context).getBoolean(homeIsSortDESC, fallBackValue)
    }

    override fun getHomeSortingName(context: Context, fallBackValue: String): String {
        return getPref(context).getString(homeSorting, fallBackValue) ?: fallBackValue
    }

    override fun saveHomeSortingName(newName: String, context: Context) {
        getPref(context).edit()
            .putString(homeSorting, newName)
            .apply()
    }

    override fun saveHomeDesc(isDesc: Boolean, context: Context) {
        getPref(context).edit()
            .putBoolean(homeIsSortDESC, isDesc)
            .apply()
    }

    override fun getSparkLineType(context: Context, fallBack: String): String {
        return getPref(context).getString(homeSparkLine, fallBack) ?: fallBack
    }

    override fun saveSparkLineType(context: Context, newSparkLine: String) {
        getPref(context).edit()
            .putString(homeSparkLine, newSparkLine)
            .apply()
    }

    override fun isMinimizeMCStats(context: Context, fallBack: Boolean): Boolean {
        return getPref(context).getBoolean(homeMinimizeMarketCap, fallBack)
    }

    override fun setMinimizeMCStats(context: Context, isMinimize: Boolean) {
        getPref(context).edit()
            .putBoolean(homeMinimizeMarketCap, isMinimize)
            .apply()
    }

    override fun getListType(context: Context): Int {
        // No caller fallback: an unset list type reads as 0, the index ListConfigManager maps to
        // the first ListType constant.
        return getPref(context).getInt(homeListType, 0)
    }

    override fun setListType(context: Context, newType: Int) {
        // Stores the ordinal passed by ListConfigManager.saveListType, not the enum name, so
        // reordering the ListType constants changes what a stored value means.
        getPref(context).edit()
            .putInt(homeListType, newType)
            .apply()
    }

    override fun isShowGMetrics(context: Context, fallBack: Boolean): Boolean {
        return getPref(context).getBoolean(homeGlobalMetrics, fallBack)
    }

    override fun setGMetrics(context: Context, isShowGMetrics: Boolean) {
        getPref(context).edit()
            .putBoolean(homeGlobalMetrics, isShowGMetrics)
            .apply()
    }
}
