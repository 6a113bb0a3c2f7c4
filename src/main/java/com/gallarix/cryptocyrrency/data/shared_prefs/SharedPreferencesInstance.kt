/*
 * Keeps a process-wide Context in a lazily created singleton and offers companion helpers that
 * read and write several preference files. The favorites helpers take a Context directly, while
 * the typed get and save helpers depend on the stored one; until init has supplied it, they skip
 * saving or return fixed fallbacks. prepareToNewFav migrates favorites: it backs up the old string
 * set, removes it from the old file, and then stores the new integer ids.
 */
package com.gallarix.cryptocyrrency.data.shared_prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * The private constructor means the only instance comes from getInstance.
 */
class SharedPreferencesInstance private constructor() {

    /**
     * Shared by every typed helper below; a later init call replaces it for all of them, and
     * init(null) makes them fall back.
     */
    private var context: Context? = null
    fun init(ctx: Context?) {
        context = ctx
    }

    companion object {
        private var sharedPreferences: SharedPreferencesInstance? = null

        /**
         * Creates the instance on first call and returns that same object afterwards.
         */
        fun getInstance(): SharedPreferencesInstance? {
            if (sharedPreferences == null) {
                sharedPreferences = SharedPreferencesInstance()
            }
            return sharedPreferences
        }

        //new ver favorites
        fun saveFavoritesNew(context: Context, favs: List<Int>) {
            // The removal is applied before the new set is put, so "fav" ends up holding only the
            // new ids; [3, 17] is stored as {"3","17"}, losing order and duplicates.
            val saveSP = context.getSharedPreferences("favorites", Context.MODE_PRIVATE).edit()
            saveSP.remove("fav")
            saveSP.apply()
            saveSP.putStringSet("fav", favs.map { it.toString() }.toSet())
            saveSP.apply()
        }

        fun getFavoritesNew(context: Context): List<Int> {
            val sp = context.getSharedPreferences("favorites", Context.MODE_PRIVATE)
            // A missing key yields an empty list, and the returned order follows the set's
            // iteration, not the order saved.
            val favString = sp.getStringSet("fav", hashSetOf<String>()) as HashSet<String>
            return favString.map { it.toInt() }
        }

        fun prepareToNewFav(context: Context, favorites: Set<String>, newFav: List<Int>) {
            // The steps run in order: back up the old set to "fav_backup", delete it from "ali",
            // then write newFav, which must already hold the converted integer ids.
            val saveToBackupSP = context.getSharedPreferences("fav_backup", Context.MODE_PRIVATE).edit()
            saveToBackupSP.putStringSet("fav", favorites)
            saveToBackupSP.apply()

            val removeFromOldSP = context.getSharedPreferences("ali", Context.MODE_PRIVATE).edit()
            removeFromOldSP.remove("fav")
            removeFromOldSP.apply()

            saveFavoritesNew(context, newFav)
        }

        //old favorites storage
        fun getFavoritesSetOld(context: Context): HashSet<String> {
            val sp = context.getSharedPreferences("ali", Context.MODE_PRIVATE)
            return sp.getStringSet("fav", hashSetOf()) as HashSet<String>
        }

        fun saveBoolean(versionKey: String, value: Boolean) {
            // Without a stored context the value is dropped without any error.
            getInstance()!!.context ?: return

            val saveSP = getInstance()!!.context!!
                .getSharedPreferences("currency", Context.MODE_PRIVATE).edit()
            saveSP.putBoolean(versionKey, value)
            saveSP.apply()
        }

        fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
            // Before init this returns false, not defaultValue, so getBoolean(k, true) yields
            // false.
            getInstance()!!.context ?: return false
            val sp = getInstance()!!.context!!
                .getSharedPreferences("currency", Context.MODE_PRIVATE)
            return sp.getBoolean(key, defaultValue)
        }

        fun saveInt(key: String, value: Int) {
            getInstance()!!.context ?: return

            val saveSP = getInstance()!!.context!!
                .getSharedPreferences("currency", Context.MODE_PRIVATE).edit()
            saveSP.putInt(key, value)
            saveSP.apply()
        }

        fun getInt(key: String, defaultValue: Int): Int {
            // As with getBoolean, this returns 0 rather than defaultValue when no context is set.
            getInstance()!!.context ?: return 0
            val sp = getInstance()!!.context!!
                .getSharedPreferences("currency", Context.MODE_PRIVATE)
            return sp.getInt(key, defaultValue)
        }

        fun saveString(key: String?, value: String?) {
            // Strings go to the "CRC" file, separate from the booleans and ints kept in
            // "currency".
            getInstance()?.context ?: return

            val saveSP = getInstance()!!
                .context!!.getSharedPreferences("CRC", Context.MODE_PRIVATE).edit()
            saveSP.putString(key, value)
            saveSP.apply()
        }

        fun getString(key: String?, defaultValue: String): String {
            // Returns "" before init; otherwise the stored value, or defaultValue if the key is
            // missing.
            getInstance()!!.context ?: return ""
            return getInstance()!!.context!!.getSharedPreferences("CRC", Context.MODE_PRIVATE)
                .getString(key, defaultValue) ?: defaultValue
        }

        fun getStringOrNull(key: String?, defaultValue: String?): String? {
            getInstance()!!.context ?: return null
            return getInstance()!!.context!!.getSharedPreferences("CRC", Context.MODE_PRIVATE)
                .getString(key, defaultValue) ?: defaultValue
        }

        fun getCurrency(): String? {
            // Gives "USD" when unset, but "" if init has not run.
            return getString("currency", "USD")
        }

        fun getSecondCurrency(): String? {
            return getStringOrNull("second_currency", null)
        }

        fun getSecondCurrencyFav(): String? {
            return getStringOrNull("second_currency_fav", null)
        }

        fun getSorting(): Int {
            // Reads the "crypto" file with a default of 1; it has no context guard, so init must
            // have set a context first.
            return getInstance()!!.context!!.getSharedPreferences("crypto", Context.MODE_PRIVATE).getInt("sortBy", 1)
        }

        fun getFavSorting(): Int {
            return getInstance()!!.context!!.getSharedPreferences("crypto", Context.MODE_PRIVATE).getInt("sortByFav", 1)
        }
    }
}
