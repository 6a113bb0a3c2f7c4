/*
 * Keeps the favorite coin ids in their own preferences file as a string set under one key,
 * converting between String and Int on each access. Every change reads the whole set through
 * getFavorites, edits a copy and writes it all back through rewriteFavs, so no list is held in
 * memory between calls.
 */
package com.gallarix.cryptocyrrency.data.shared_prefs

import android.content.Context
import android.content.SharedPreferences

object FavoritesPreferences {

    private const val FILE = "favorites"
    private const val FAV_KEY = "fav"

    fun getFavorites(context: Context): List<Int> {
        val prefs: SharedPreferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        return (prefs.getStringSet(FAV_KEY, HashSet<String>()) as HashSet<String>).map { it.toInt() }
    }

    fun isFavorite(ctx: Context, id: Int): Boolean {
        return getFavorites(ctx).contains(id)
    }

    /**
     * Click favorite
     * @return true if coin was added, false if it was removed
     */
    fun onFavoriteClicked(id: Int, context: Context): Boolean {
        // Toggle example: with {3, 7} stored and id 7, indexOf gives 1, so 7 is removed, wasAdded
        // turns false and {3} is written; with id 5 instead, 5 is appended and true is returned.
        val favIds: MutableList<Int> = getFavorites(context).toMutableList()
        var wasAdded = true
        val i = favIds.indexOf(id)
        if (i != -1) {
            favIds.remove(id)
            wasAdded = false
        } else {
            favIds.add(id)
        }
        rewriteFavs(context, favIds)
        return wasAdded
    }

    fun removeFromFavorites(id: Int, context: Context) {
        val favs: MutableList<Int> = getFavorites(context).toMutableList()
        favs.remove(id)
        rewriteFavs(context, favs)
    }

    private fun rewriteFavs(context: Context, favs: List<Int>) {
        val pref = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        pref.edit().apply {
            remove(FAV_KEY)
            apply()
        }
        // Converting to a set drops duplicate ids and any order the list had.
        val list: MutableSet<String> = favs.map { item: Int -> item.toString() }.toMutableSet()

        pref.edit().apply {
            putStringSet(FAV_KEY, list)
            apply()
        }
    }

    fun importFavorites(newFavorites: List<Int>, context: Context) {
        rewriteFavs(context, newFavorites.toList())
    }

}
