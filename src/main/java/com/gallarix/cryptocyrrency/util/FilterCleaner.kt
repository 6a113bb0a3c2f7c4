/*
 * Cleans lists of TagItem. One call drops tags whose slug matches any of the listed words, and the
 * other fills in missing display names from the slug.
 */
package com.gallarix.cryptocyrrency.util

import com.gallarix.cryptocyrrency.api.entities.crypto_biz.TagItem
import java.util.Locale

object FilterCleaner {
    private const val PORTFOLIO = "portfolio"
    private const val CAPITAL = "capital"
    private const val VENTURES = "ventures"
    private const val SCREENER = "screener"
    private const val X13 = "x13"

    fun clearBadTags(tags: List<TagItem>): List<TagItem> {
        val res = ArrayList<TagItem>()
        for (item in tags) {
            // Matching is a case-sensitive substring check, so "crypto-capital" is dropped as
            // well.
            if (!(item.tag.contains(PORTFOLIO) || item.tag.contains(CAPITAL) || item.tag.contains(VENTURES) || item.tag.contains(SCREENER) || item.tag.contains(X13))) {
                res.add(item)
            }
        }
        return res
    }

    fun fixTagNames(tags: List<TagItem>) {
        for (item in tags) {
            if (item.name.isEmpty()) {
                // For example, "smart-contracts" becomes "Smart Contracts". The item is changed in
                // place.
                item.name = item.tag.split("-").joinToString(" ") { it.capitalize(Locale.US) }
            }
        }
    }
}
