/*
 * Stores the app's user settings and flags in a private SharedPreferences file named currency,
 * which is opened lazily on first access. Each setter writes one key with commit, which blocks the
 * calling thread until the write is saved. Each getter reads the same key, using either a fixed
 * default or one the caller supplies. The user id and UUID methods add logic on top of plain
 * storage: the first keeps the earliest id and records later different ones separately, and the
 * second creates and saves an id on first read.
 */
package com.gallarix.cryptocyrrency.data

import android.content.Context
import android.content.SharedPreferences

class PrefManager(val context: Context) {

    /**
     * These are key names within the file. The group-id methods take arbitrary keys in the same
     * namespace, so those keys must not equal any of these.
     */
    companion object {
        const val IS_PREMIUM = "isPremium"

        const val HINT_SHOWN = "hintShown"

        const val PORTFOLIO_DRAGGED = "isPortfolioDragged"

        const val USER_ID = "userId"

        const val MARKET_SORTING_KEY = "market_sorting_key"

        const val DEFAULT_SCALE_KEY = "default_scale"

        const val DEFAULT_IS_CANDLE = "default_is_candleStick"

        const val MARKET_MOVEMENTS = "marketMovementsSwitch"

        const val CONSENT_CHECKED = "CONSENT_CHECKED"

        const val UUID = "uuid"

        const val NIGHT_NODE_KEY = "night_mode_key"

        const val HEATMAP_OPENED = "was_opened_heatmap"

        const val LAST_SELECTED_HEATMAP_ID = "list_hit_map_id"

        const val LAST_SELECTED_HEATMAP_NAME = "list_hit_map_name"
        const val START_PAGE = "open_page_key"
    }


    fun isPremium() = preferences.getBoolean(IS_PREMIUM, false)

    fun setPremium(value: Boolean) { preferences.edit().putBoolean(IS_PREMIUM, value).commit() }

    fun isPortfolioShawn() = preferences.getBoolean(PORTFOLIO_DRAGGED, false)
    fun setPortfolioShawn(value: Boolean) { preferences.edit().putBoolean(PORTFOLIO_DRAGGED, value).commit() }

    fun chartHintShawn(value: Boolean) { preferences.edit().putBoolean(HINT_SHOWN, value).commit() }
    fun chartHintShown() = preferences.getBoolean(HINT_SHOWN, false)


    /**
     * The first id is kept under the suffixed key and never replaced here. A later different id
     * goes to a second key ending in _changed, overwriting any earlier changed value, and a
     * repeated id writes nothing. Example: setting a, then b, then c leaves a in the main key and
     * c in the changed key.
     */
    fun setOneSignalUserId(id: String) {
        if (oneSignalUserId.isEmpty()) {
            preferences.edit().putString("${USER_ID}_1.10.19", id).commit()
        } else if (oneSignalUserId != id) {
            preferences.edit().putString("${USER_ID}_1.10.19_changed", id).commit()
        }
    }

    /**
     * This is an empty string when unset, which is what makes the first setOneSignalUserId call
     * store its id in the main key.
     */
    private val oneSignalUserId: String
        get() = preferences.getString("${USER_ID}_1.10.19", "").orEmpty()

    fun setGroupIdKeyValue(idKeyStr: String, value: Boolean) { preferences.edit().putBoolean(idKeyStr, value).commit() }
    fun getGroupIdKeyValue(idKeyStr: String) = preferences.getBoolean(idKeyStr, false)


    fun setPairSort(value: Int) { preferences.edit().putInt(MARKET_SORTING_KEY, value).commit() }
    fun getPairSort(defaultVal: Int) = preferences.getInt(MARKET_SORTING_KEY, defaultVal)

    fun setScale(value: Int) { preferences.edit().putInt(DEFAULT_SCALE_KEY, value).commit() }
    fun getScale(defaultVal: Int) = preferences.getInt(DEFAULT_SCALE_KEY, defaultVal)

    fun setCandleStick(value: Boolean) { preferences.edit().putBoolean(DEFAULT_IS_CANDLE, value).commit() }
    fun isCandleStick() = preferences.getBoolean(DEFAULT_IS_CANDLE, false)

    fun setMrktMovements(value: Boolean) { preferences.edit().putBoolean(MARKET_MOVEMENTS, value).commit() }
    /**
     * Unlike the other flags, this one defaults to true, so market movements count as on until
     * switched off.
     */
    fun isMrktMovementsOn() = preferences.getBoolean(MARKET_MOVEMENTS, true)

    fun setConsentChecked(value: Boolean) { preferences.edit().putBoolean(CONSENT_CHECKED, value).commit() }
    fun isConsentChecked() = preferences.getBoolean(CONSENT_CHECKED, false)

    /**
     * On the first call no value exists, so a random UUID is made and saved. Later calls return
     * that same value unless setUUID replaces it.
     */
    fun getUUID(): String = preferences.getString(UUID, null) ?: java.util.UUID.randomUUID().toString().also { setUUID(it) }
    fun setUUID(value: String) { preferences.edit().putString(UUID, value).commit() }

    fun setNightMode(value: String) { preferences.edit().putString(NIGHT_NODE_KEY, value).commit() }
    fun getNightMode(defaultVal: String) = preferences.getString(NIGHT_NODE_KEY, defaultVal) ?: defaultVal

    fun setHeatMapShawn(value: Boolean) { preferences.edit().putBoolean(HEATMAP_OPENED, value).commit() }
    fun isHeatMapShawn() = preferences.getBoolean(HEATMAP_OPENED, false)


    fun setLastHeatMapId(value: Int) { preferences.edit().putInt(LAST_SELECTED_HEATMAP_ID, value).commit() }
    fun getLastHeatMapId(defaultVal: Int) = preferences.getInt(LAST_SELECTED_HEATMAP_ID, defaultVal)


    fun setLastHeatMapName(value: String) { preferences.edit().putString(LAST_SELECTED_HEATMAP_NAME, value).commit() }
    /**
     * Returns null when no name was saved, since there is no default to fall back on.
     */
    fun getLastHeatMapName() = preferences.getString(LAST_SELECTED_HEATMAP_NAME, null)


    fun setStartPage(value: String) { preferences.edit().putString(START_PAGE, value).commit() }
    fun getStartPage(defaultVal: String) = preferences.getString(START_PAGE, defaultVal) ?: defaultVal

    /**
     * Created on first use of any getter or setter, so context must still be usable at that
     * moment.
     */
    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences("currency", Context.MODE_PRIVATE)
    }

}
