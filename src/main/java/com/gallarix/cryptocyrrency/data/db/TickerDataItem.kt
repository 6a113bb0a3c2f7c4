/*
 * Holds one record as a Realm model: a string id, name and symbol, an int rank, double prices,
 * market cap, volume and three supply amounts, float percent changes for four periods, a float
 * second price, an int accuracy and a chart id. Public properties forward to realmGet$/realmSet$
 * pairs, and the base versions of those pairs read and write private backing fields, so a Realm
 * proxy subclass can swap in its own storage. The constructor lets a proxy inject its context,
 * then writes the id, name, symbol and accuracy defaults through the setters. Values are stored as
 * given; no method checks a field or derives one field from another.
 */
package com.gallarix.cryptocyrrency.data.db

import io.realm.RealmObject
import io.realm.com_gallarix_cryptocyrrency_data_db_TickerDataItemRealmProxyInterface
import io.realm.internal.RealmObjectProxy

import java.io.Serializable

@Suppress("PropertyName")
open class TickerDataItem : RealmObject(), Serializable, com_gallarix_cryptocyrrency_data_db_TickerDataItemRealmProxyInterface {

    // Plain storage; the public properties go through realmGet$/realmSet$ so a managed proxy can override them.
    private var idValue: String = ""

    private var nameValue: String = ""

    private var symbolValue: String = ""

    private var rankValue: Int = 0

    /**
     * Prices, market cap, volume and supplies are Double, while the percent fields and secondPrice
     * are Float. Kotlin has no implicit narrowing, so storing a Double into a Float field needs
     * toFloat, which keeps only about seven significant digits.
     */
    private var priceInTargetCurrencyValue: Double = 0.0

    private var priceUsdValue: Double = 0.0

    private var mCapInCurrencyValue: Double = 0.0

    private var volumeInCurrencyValue: Double = 0.0

    private var maxSupplyValue: Double = 0.0

    private var circulatingSupplyValue: Double = 0.0

    private var totalSupplyValue: Double = 0.0

    private var percent30dValue: Float = 0f

    private var percent7dValue: Float = 0f

    private var percent24hValue: Float = 0f

    private var percent1hValue: Float = 0f

    private var secondPriceValue: Float = 0f

    /**
     * The field starts at 0, but init sets accuracy to -1, so an unmanaged new object reports -1
     * and shows 0 only after a caller sets it.
     */
    private var accuracyValue: Int = 0

    private var chartIdValue: Int = 0

    /**
     * Each property has custom get and set bodies that never touch field, so it has no storage of
     * its own. Reading it twice can give different results if the proxy's stored value changes
     * between reads.
     */
    var id: String
        get() = `realmGet$id`()
        set(value) { `realmSet$id`(value) }

    var name: String
        get() = `realmGet$name`()
        set(value) { `realmSet$name`(value) }

    var symbol: String
        get() = `realmGet$symbol`()
        set(value) { `realmSet$symbol`(value) }

    var rank: Int
        get() = `realmGet$rank`()
        set(value) { `realmSet$rank`(value) }

    var priceInTargetCurrency: Double
        get() = `realmGet$priceInTargetCurrency`()
        set(value) { `realmSet$priceInTargetCurrency`(value) }

    var priceUsd: Double
        get() = `realmGet$priceUsd`()
        set(value) { `realmSet$priceUsd`(value) }

    var mCapInCurrency: Double
        get() = `realmGet$mCapInCurrency`()
        set(value) { `realmSet$mCapInCurrency`(value) }

    var volumeInCurrency: Double
        get() = `realmGet$volumeInCurrency`()
        set(value) { `realmSet$volumeInCurrency`(value) }

    var maxSupply: Double
        get() = `realmGet$maxSupply`()
        set(value) { `realmSet$maxSupply`(value) }

    var circulatingSupply: Double
        get() = `realmGet$circulatingSupply`()
        set(value) { `realmSet$circulatingSupply`(value) }

    var totalSupply: Double
        get() = `realmGet$totalSupply`()
        set(value) { `realmSet$totalSupply`(value) }

    var percent30d: Float
        get() = `realmGet$percent30d`()
        set(value) { `realmSet$percent30d`(value) }

    var percent7d: Float
        get() = `realmGet$percent7d`()
        set(value) { `realmSet$percent7d`(value) }

    var percent24h: Float
        get() = `realmGet$percent24h`()
        set(value) { `realmSet$percent24h`(value) }

    var percent1h: Float
        get() = `realmGet$percent1h`()
        set(value) { `realmSet$percent1h`(value) }

    var secondPrice: Float
        get() = `realmGet$secondPrice`()
        set(value) { `realmSet$secondPrice`(value) }

    var accuracy: Int
        get() = `realmGet$accuracy`()
        set(value) { `realmSet$accuracy`(value) }

    var chartId: Int
        get() = `realmGet$chartId`()
        set(value) { `realmSet$chartId`(value) }

    /**
     * The RealmObjectProxy call runs, when this object is one, before the defaults. The defaults
     * go through realmSet$ so an overriding proxy sees them as well.
     */
    init {
        (this as? RealmObjectProxy)?.`realm$injectObjectContext`()
        // The backing-field initializers above run before this block, so these calls overwrite
        // them. For a plain instance the writes to id, name and symbol repeat the empty defaults
        // the fields already hold; for a proxy they go to its overriding setters.
        `realmSet$id`("")
        `realmSet$name`("")
        `realmSet$symbol`("")
        // A value of -1 differs from the zero every other numeric field starts with, which lets
        // readers tell an accuracy that was never set from an explicit 0. Rank, chartId, the
        // doubles and the floats are not touched here and stay 0, 0.0 or 0f.
        `realmSet$accuracy`(-1)
    }

    /**
     * Base getters return the backing field unchanged; on a new unmanaged object this one gives -1
     * and the string getters give empty strings.
     */
    override fun `realmGet$accuracy`(): Int = accuracyValue

    override fun `realmGet$chartId`(): Int = chartIdValue

    override fun `realmGet$circulatingSupply`(): Double = circulatingSupplyValue

    override fun `realmGet$id`(): String = idValue

    override fun `realmGet$mCapInCurrency`(): Double = mCapInCurrencyValue

    override fun `realmGet$maxSupply`(): Double = maxSupplyValue

    override fun `realmGet$name`(): String = nameValue

    override fun `realmGet$percent1h`(): Float = percent1hValue

    override fun `realmGet$percent24h`(): Float = percent24hValue

    override fun `realmGet$percent30d`(): Float = percent30dValue

    override fun `realmGet$percent7d`(): Float = percent7dValue

    override fun `realmGet$priceInTargetCurrency`(): Double = priceInTargetCurrencyValue

    override fun `realmGet$priceUsd`(): Double = priceUsdValue

    override fun `realmGet$rank`(): Int = rankValue

    override fun `realmGet$secondPrice`(): Float = secondPriceValue

    override fun `realmGet$symbol`(): String = symbolValue

    override fun `realmGet$totalSupply`(): Double = totalSupplyValue

    override fun `realmGet$volumeInCurrency`(): Double = volumeInCurrencyValue

    /**
     * Base setters copy the argument straight into the field. A negative accuracy other than -1,
     * or any other number, is kept as is.
     */
    override fun `realmSet$accuracy`(accuracy: Int) {
        accuracyValue = accuracy
    }

    override fun `realmSet$chartId`(chartId: Int) {
        chartIdValue = chartId
    }

    override fun `realmSet$circulatingSupply`(circulatingSupply: Double) {
        circulatingSupplyValue = circulatingSupply
    }

    override fun `realmSet$id`(id: String) {
        idValue = id
    }

    override fun `realmSet$mCapInCurrency`(mCapInCurrency: Double) {
        mCapInCurrencyValue = mCapInCurrency
    }

    override fun `realmSet$maxSupply`(maxSupply: Double) {
        maxSupplyValue = maxSupply
    }

    override fun `realmSet$name`(name: String) {
        nameValue = name
    }

    override fun `realmSet$percent1h`(percent1h: Float) {
        percent1hValue = percent1h
    }

    override fun `realmSet$percent24h`(percent24h: Float) {
        percent24hValue = percent24h
    }

    override fun `realmSet$percent30d`(percent30d: Float) {
        percent30dValue = percent30d
    }

    override fun `realmSet$percent7d`(percent7d: Float) {
        percent7dValue = percent7d
    }

    override fun `realmSet$priceInTargetCurrency`(priceInTargetCurrency: Double) {
        priceInTargetCurrencyValue = priceInTargetCurrency
    }

    override fun `realmSet$priceUsd`(priceUsd: Double) {
        priceUsdValue = priceUsd
    }

    override fun `realmSet$rank`(rank: Int) {
        rankValue = rank
    }

    override fun `realmSet$secondPrice`(secondPrice: Float) {
        secondPriceValue = secondPrice
    }

    override fun `realmSet$symbol`(symbol: String) {
        symbolValue = symbol
    }

    override fun `realmSet$totalSupply`(totalSupply: Double) {
        totalSupplyValue = totalSupply
    }

    /**
     * Like every setter here, this stores the value without range checks, so a negative or NaN
     * volume is kept unchanged.
     */
    override fun `realmSet$volumeInCurrency`(volumeInCurrency: Double) {
        volumeInCurrencyValue = volumeInCurrency
    }
}
