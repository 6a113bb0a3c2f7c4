/*
 * Holds one record as a Realm model: an int id and server id, coin id, name and symbol strings,
 * four float percent and compare thresholds, a chart id, a repeat flag with an interval, a
 * currency code, and sound and active flags. Each public property reads and writes through a
 * realmGet$/realmSet$ pair. The base version of that pair touches only a private backing field, so
 * a plain instance keeps its values in memory while a Realm proxy subclass can replace the
 * accessors. Construction first lets a proxy inject its context, then writes the string, active
 * and currency defaults through the setters.
 */
package com.gallarix.cryptocyrrency.data.db

import io.realm.RealmObject
import io.realm.com_gallarix_cryptocyrrency_data_db_NotificationDataRealmProxyInterface
import io.realm.internal.RealmObjectProxy

import java.io.Serializable

@Suppress("PropertyName")
open class NotificationData : RealmObject(), Serializable, com_gallarix_cryptocyrrency_data_db_NotificationDataRealmProxyInterface {

    /**
     * Three distinct compile-time Int codes, 1, 2 and 3. Const values are inlined where they are
     * used, so callers compiled against them keep the old number until they are rebuilt.
     */
    companion object {
        const val MORE: Int = 1
        const val LESS: Int = 2
        const val BOTH: Int = 3
    }

    // Plain storage; the public properties go through realmGet$/realmSet$ so a managed proxy can override them.
    private var idValue: Int = 0

    private var serverIdValue: Int = 0

    private var coinIdValue: String = ""

    private var chartIdValue: Int = 0

    private var positivePercentValue: Float = 0f

    private var negativePercentValue: Float = 0f

    private var compareForMoreValue: Float = 0f

    private var compareForLessValue: Float = 0f

    private var nameValue: String = ""

    private var symbolValue: String = ""

    /**
     * repeatValue and intervalValue are independent fields; no setter ties one to the other, so
     * interval keeps whatever it holds while repeat is false.
     */
    private var repeatValue: Boolean = false

    private var intervalValue: Int = 0

    private var currencyValue: String = ""

    private var isNeedSoundValue: Boolean = false

    /**
     * The field starts as false, but the init block sets active to true, so a freshly built
     * unmanaged object reads true.
     */
    private var activeValue: Boolean = false

    /**
     * These properties have custom accessors that never use field, so Kotlin gives them no backing
     * field of their own; all state lives in the *Value fields or in the proxy.
     */
    var id: Int
        get() = `realmGet$id`()
        set(value) { `realmSet$id`(value) }

    var serverId: Int
        get() = `realmGet$serverId`()
        set(value) { `realmSet$serverId`(value) }

    var coinId: String
        get() = `realmGet$coinId`()
        set(value) { `realmSet$coinId`(value) }

    var chartId: Int
        get() = `realmGet$chartId`()
        set(value) { `realmSet$chartId`(value) }

    var positivePercent: Float
        get() = `realmGet$positivePercent`()
        set(value) { `realmSet$positivePercent`(value) }

    var negativePercent: Float
        get() = `realmGet$negativePercent`()
        set(value) { `realmSet$negativePercent`(value) }

    var compareForMore: Float
        get() = `realmGet$compareForMore`()
        set(value) { `realmSet$compareForMore`(value) }

    var compareForLess: Float
        get() = `realmGet$compareForLess`()
        set(value) { `realmSet$compareForLess`(value) }

    var name: String
        get() = `realmGet$name`()
        set(value) { `realmSet$name`(value) }

    var symbol: String
        get() = `realmGet$symbol`()
        set(value) { `realmSet$symbol`(value) }

    var repeat: Boolean
        get() = `realmGet$repeat`()
        set(value) { `realmSet$repeat`(value) }

    var interval: Int
        get() = `realmGet$interval`()
        set(value) { `realmSet$interval`(value) }

    var currency: String
        get() = `realmGet$currency`()
        set(value) { `realmSet$currency`(value) }

    var isNeedSound: Boolean
        get() = `realmGet$isNeedSound`()
        set(value) { `realmSet$isNeedSound`(value) }

    var active: Boolean
        get() = `realmGet$active`()
        set(value) { `realmSet$active`(value) }

    /**
     * The RealmObjectProxy call runs, when this object is one, before any default is written. The
     * defaults then go through realmSet$ rather than the fields, so an overriding proxy receives them
     * too.
     */
    init {
        (this as? RealmObjectProxy)?.`realm$injectObjectContext`()
        // Field initializers are declared above init and so run before it, which means these
        // writes win. Moving a backing field below the init block would let its initializer
        // overwrite the value set here.
        `realmSet$coinId`("")
        `realmSet$name`("")
        `realmSet$symbol`("")
        `realmSet$active`(true)
        // Only currency gets a non-empty text default. id, serverId, chartId, the four floats,
        // repeat, interval and isNeedSound keep the zero or false of their fields.
        `realmSet$currency`("USD")
    }

    /**
     * Base getters return the backing field unchanged; for a new unmanaged object this gives true
     * here and USD from the currency getter.
     */
    override fun `realmGet$active`(): Boolean = activeValue

    override fun `realmGet$chartId`(): Int = chartIdValue

    override fun `realmGet$coinId`(): String = coinIdValue

    override fun `realmGet$compareForLess`(): Float = compareForLessValue

    override fun `realmGet$compareForMore`(): Float = compareForMoreValue

    override fun `realmGet$currency`(): String = currencyValue

    override fun `realmGet$id`(): Int = idValue

    override fun `realmGet$interval`(): Int = intervalValue

    override fun `realmGet$isNeedSound`(): Boolean = isNeedSoundValue

    override fun `realmGet$name`(): String = nameValue

    override fun `realmGet$negativePercent`(): Float = negativePercentValue

    override fun `realmGet$positivePercent`(): Float = positivePercentValue

    override fun `realmGet$repeat`(): Boolean = repeatValue

    override fun `realmGet$serverId`(): Int = serverIdValue

    override fun `realmGet$symbol`(): String = symbolValue

    /**
     * Base setters store the argument as given, with no check for empty strings, negative numbers
     * or NaN floats.
     */
    override fun `realmSet$active`(active: Boolean) {
        activeValue = active
    }

    override fun `realmSet$chartId`(chartId: Int) {
        chartIdValue = chartId
    }

    override fun `realmSet$coinId`(coinId: String) {
        coinIdValue = coinId
    }

    override fun `realmSet$compareForLess`(compareForLess: Float) {
        compareForLessValue = compareForLess
    }

    override fun `realmSet$compareForMore`(compareForMore: Float) {
        compareForMoreValue = compareForMore
    }

    override fun `realmSet$currency`(currency: String) {
        currencyValue = currency
    }

    override fun `realmSet$id`(id: Int) {
        idValue = id
    }

    override fun `realmSet$interval`(interval: Int) {
        intervalValue = interval
    }

    override fun `realmSet$isNeedSound`(isNeedSound: Boolean) {
        isNeedSoundValue = isNeedSound
    }

    override fun `realmSet$name`(name: String) {
        nameValue = name
    }

    override fun `realmSet$negativePercent`(negativePercent: Float) {
        negativePercentValue = negativePercent
    }

    override fun `realmSet$positivePercent`(positivePercent: Float) {
        positivePercentValue = positivePercent
    }

    override fun `realmSet$repeat`(repeat: Boolean) {
        repeatValue = repeat
    }

    override fun `realmSet$serverId`(serverId: Int) {
        serverIdValue = serverId
    }

    override fun `realmSet$symbol`(symbol: String) {
        symbolValue = symbol
    }
}
