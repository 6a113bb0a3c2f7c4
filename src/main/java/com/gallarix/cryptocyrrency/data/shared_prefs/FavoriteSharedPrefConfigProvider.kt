/*
 * Stores one list screen's display settings (currencies, sorting, spark line type, market cap stat
 * minimizing, list type and the global metrics toggle) in the private preferences file named by
 * CONFIG_NAME, each under its own fav_ key. Every getter reads straight from that file and returns
 * the caller's fallback when the key was never written. Setters go through putString or
 * putBoolean, or through a direct edit for the list type. ListConfigManager calls these methods
 * through the ListConfigProvider interface, so this class and HomeSharedPrefConfigProvider can be
 * passed to it interchangeably.
 */
package com.gallarix.cryptocyrrency.data.shared_prefs

import android.content.Context
import android.content.SharedPreferences

class FavoriteSharedPrefConfigProvider : ListConfigProvider {

    companion object {
        private const val CONFIG_NAME = "fav_config"

        private const val homeCurrency = "fav_currency"
        private const val homeSecondCurrency = "fav_second_currency"
        private const val homeSorting = "fav_sorting"
        private const val homeIsSortDESC = "fav_is_desc_sorting"
        private const val homeSparkLine = "fav_spark_line"
        private const val homeMinimizeMarketCap = "fav_is_minimize_mc"
        private const val homeListType = "fav_list_type"
        private const val homeGlobalMetrics = "fav_is_show_g_metrics"


        /**
         * Fetched again on every read and write instead of being held in a field, so the class
         * keeps no state of its own.
         */
        fun getPref(context: Context): SharedPreferences =
            context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Opens a fresh editor for each value and uses apply, which updates the in-memory values at
     * once and writes to disk in the background; a null newName removes the key, so the next read
     * returns its fallback.
     */
    private fun putString(key: String, newName: String?, context: Context) {
        val pref = getPref(context).edit()
        pref.putString(key, newName)
        pref.apply()
    }

    private fun putBoolean(key: String, newValue: Boolean, context: Context) {
        val pref = getPref(context).edit()
        pref.putBoolean(key, newValue)
        pref.apply()
    }

    override fun setHomeCurrency(context: Context, newCurrency: String) {
        putString(homeCurrency, newCurrency, context)
    }

    override fun getHomeCurrency(context: Context, fallBack: String): String {
        // getString already returns fallBack for a missing key; the elvis only narrows the
        // platform's nullable result to String.
        return getPref(context).getString(homeCurrency, fallBack) ?: fallBack
    }

    override fun setSecondHomeCurrency(context: Context, newCurrency: String?) {
        putString(homeSecondCurrency, newCurrency, context)
    }

    override fun getSecondHomeCurrency(context: Context, fallBack: String?): String? {
        // After setSecondHomeCurrency(null) the key is gone, so this returns whatever fallBack the
        // caller passes, for example null from ListConfig's default.
        return getPref(context).getString(homeSecondCurrency, fallBack) ?: fallBack
    }

    override fun isHomeSortingDESC(context: Context, fallBackValue: Boolean): Boolean {
        return getPref(context).getBoolean(homeIsSortDESC, fallBackValue)
    }

    override fun getHomeSortingName(context: Context, fallBackValue: String): String {
        return getPref(context).getString(homeSorting, fallBackValue) ?: fallBackValue
    }

    override fun saveHomeSortingName(newName: String, context: Context) {
        putString(homeSorting, newName, context)
    }

    override fun saveHomeDesc(isDesc: Boolean, context: Context) {
        putBoolean(homeIsSortDESC, isDesc, context)
    }

    override fun getSparkLineType(context: Context, fallBack: String): String {
        return getPref(context).getString(homeSparkLine, fallBack) ?: fallBack
    }

    override fun saveSparkLineType(context: Context, newSparkLine: String) {
        putString(homeSparkLine, newSparkLine, context)
    }

    override fun isMinimizeMCStats(context: Context, fallBack: Boolean): Boolean {
        return getPref(context).getBoolean(homeMinimizeMarketCap, fallBack)
    }

    override fun setMinimizeMCStats(context: Context, isMinimize: Boolean) {
        putBoolean(homeMinimizeMarketCap, isMinimize, context)
    }

    override fun getListType(context: Context): Int {
        // The fallback is fixed at 0 rather than taken from the caller, so an unset list type
        // reads as the first ListType constant once ListConfigManager indexes with it.
        return getPref(context).getInt(homeListType, 0)
    }

    override fun setListType(context: Context, newType: Int) {
        // Same apply behaviour as putString, written inline because there is no int helper.
        getPref(context).edit().putInt(homeListType, newType).apply()
    }

    override fun isShowGMetrics(context: Context, fallBack: Boolean): Boolean {
        return getPref(context).getBoolean(homeGlobalMetrics, fallBack)
    }

    override fun setGMetrics(context: Context, isShowGMetrics: Boolean) {
        putBoolean(homeGlobalMetrics, isShowGMetrics, context)
    }
}
