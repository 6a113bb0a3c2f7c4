/*
 * One OHLC candle with a time and quote volume. Gson fills the annotated fields by key, and
 * recalculateByRate converts the prices and the volume in place.
 */
package com.gallarix.cryptocyrrency.api.entities.cryptocompare

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Datum {
    @SerializedName("time")
    @Expose
    var time: Long = 0

    @SerializedName("close")
    @Expose
    var close: Double = 0.toDouble()

    @SerializedName("open")
    @Expose
    var open: Double = 0.toDouble()

    @SerializedName("high")
    @Expose
    var high: Double = 0.toDouble()

    @SerializedName("low")
    @Expose
    var low: Double = 0.toDouble()

    var volumeto: Double = 0.0

    /**
     * Mutates in place, so calling it twice applies the rate twice. Time is left unchanged.
     */
    fun recalculateByRate(rate: Double) {
        close *= rate
        open *= rate
        volumeto *= rate
        low *= rate
        high *= rate
    }
}
