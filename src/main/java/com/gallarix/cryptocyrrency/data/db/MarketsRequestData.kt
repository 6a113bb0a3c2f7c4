/*
 * Realm-persisted record of a markets request for one cid and symbol, holding when it was made and
 * whether it came back empty. The private fields are reached only through getter and setter pairs,
 * and buildClass fills all four in one call.
 */
package com.gallarix.cryptocyrrency.data.db

import io.realm.RealmObject

open class MarketsRequestData : RealmObject() {
    private var cid = 0
    private var symbol: String = ""
    private var timeStamp: Long = 0
    private var isEmpty = false
    fun getCid(): Int {
        return cid
    }

    fun setCid(cid: Int) {
        this.cid = cid
    }

    fun getSymbol(): String {
        return symbol
    }

    fun setSymbol(symbol: String) {
        this.symbol = symbol
    }

    fun getTimeStamp(): Long {
        return timeStamp
    }

    fun setTimeStamp(timeStamp: Long) {
        this.timeStamp = timeStamp
    }

    fun isEmpty(): Boolean {
        return isEmpty
    }

    fun setEmpty(empty: Boolean) {
        isEmpty = empty
    }

    companion object {
        fun buildClass(
            cid: Int,
            symbol: String,
            isEmpty: Boolean
        ): MarketsRequestData {
            val data = MarketsRequestData()
            data.setCid(cid)
            data.setSymbol(symbol)
            // The timestamp comes from the wall clock at build time, in epoch milliseconds, so
            // buildClass callers cannot choose it.
            data.setTimeStamp(System.currentTimeMillis())
            data.setEmpty(isEmpty)
            return data
        }
    }
}
