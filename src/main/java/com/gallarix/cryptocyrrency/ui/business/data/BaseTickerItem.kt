/*
 * Holds a coin's basic identity: id, chart id, name, symbol and rank. It can be built empty, from
 * a chart id with or without a coin id, or copied from a REST base item. Fields left unset keep
 * the defaults of an empty string or -1.
 */
package com.gallarix.cryptocyrrency.ui.business.data

import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemBase
import java.io.Serializable

open class BaseTickerItem : Serializable {

    var id = ""
    var chartId = -1
    var name = ""
    var symbol = ""
    var rank = -1

    constructor () {}

    constructor(cid: Int) {
        chartId = cid
    }

    constructor(cid: Int, coinId: String) {
        chartId = cid
        this.id = coinId
    }

    /**
     * Gives rank, a period, a space and the symbol, so rank 3 with symbol BTC gives "3. BTC". An
     * unset rank shows as "-1.".
     */
    val rankAndSymbol: String
        get() = String.format(rankSymbolFormat, rank, symbol)

    constructor(apiItemBase: RestItemBase) {
        id = apiItemBase.id
        chartId = apiItemBase.chartId
        name = apiItemBase.name
        symbol = apiItemBase.symbol
        rank = apiItemBase.rank
    }

    companion object {
        private const val rankSymbolFormat = "%d. %s"
    }

    override fun toString(): String {
        return "BaseTickerItem(id='$id', chartId=$chartId, name='$name', symbol='$symbol', rank=$rank)"
    }
}
