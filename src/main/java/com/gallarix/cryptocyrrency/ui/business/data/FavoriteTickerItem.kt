/*
 * Turns a home list item into a favorites entry that can sort itself. compareTo reads the
 * receiver's own sort key and isDesc flag, so a list orders consistently only when all its items
 * carry the same pair. Portfolio state is kept in a transient RemoteAsset, and showPortfolio
 * reports its edit flag.
 */
package com.gallarix.cryptocyrrency.ui.business.data

import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAsset
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.SortingHelper
import java.io.ObjectInputStream
import java.io.Serializable

open class FavoriteTickerItem(
        item: RestItemExtended,
        currency: String,
        sparkLine: OHLC,
        secondCurrency: String?,
        isMinimizeStats: Boolean,
        var sort: String,
        var isDesc: Boolean) : HomeTickerItem(item, sparkLine, currency, secondCurrency, isMinimizeStats), Serializable, Comparable<FavoriteTickerItem> {
    /**
     * Every item of this type reports itself as a favorite.
     */
    override var isFavorite = true

    fun showPortfolio(): Boolean = remoteAsset.isEdit

    /**
     * This field is skipped by Java serialization of the item; readObject sets a read item's back
     * to the default RemoteAsset.
     */
    @Transient
    var remoteAsset: RemoteAsset = RemoteAsset()

    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        // Deserialization does not run this class's field initializers. Without this reset, the
        // transient field would be null despite its non-null type.
        remoteAsset = RemoteAsset()
    }

    /**
     * Each known key compares ascending, and swaps the operands when isDesc is set. An unknown key
     * falls back to ascending rank and ignores isDesc.
     */
    override fun compareTo(other: FavoriteTickerItem): Int {
        when (sort) {
            // Rank is compared by subtraction. For ranks 3 and 5, ascending gives -2, so 3 comes
            // first, and descending gives 2.
            SortingHelper.RANK -> return if (!isDesc) rank - other.rank else other.rank - rank
            SortingHelper.CAP -> return if (!isDesc) mCapInCurrency.compareTo(other.mCapInCurrency) else other.mCapInCurrency.compareTo(mCapInCurrency)
            SortingHelper.PRICE -> return if (!isDesc) currentPrice.compareTo(other.currentPrice) else other.currentPrice.compareTo(currentPrice)
            SortingHelper.VOL_DAY -> return if (!isDesc) volumeInCurrency.compareTo(other.volumeInCurrency) else other.volumeInCurrency.compareTo(volumeInCurrency)
            SortingHelper.HOUR -> return if (!isDesc) percentChange1h.compareTo(other.percentChange1h) else other.percentChange1h.compareTo(percentChange1h)
            SortingHelper.DAY -> return if (!isDesc) percentChange1d.compareTo(other.percentChange1d) else other.percentChange1d.compareTo(percentChange1d)
            SortingHelper.WEEK -> return if (!isDesc) percentChange1w.compareTo(other.percentChange1w) else other.percentChange1w.compareTo(percentChange1w)
            else -> return rank - other.rank
        }
    }
}
