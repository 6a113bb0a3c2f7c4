/*
 * Holds one mover entry parsed with Gson, where SerializedName maps short JSON keys such as c_id,
 * is_g and p_24h to readable property names.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import com.google.gson.annotations.SerializedName

class Mover {
    @SerializedName("c_id")
    var chartId: Int = 0

    @SerializedName("is_g")
    var isGainer: Boolean = false

    var p1: Double = 0.toDouble()
    var p2: Double = 0.toDouble()

    @SerializedName("p_24h")
    var percentChange24h: Float = 0.toFloat()

    @SerializedName("id")
    var id: String = ""
    var name: String = ""
    var symbol: String = ""
    /**
     * Starts at 1, and Gson keeps that value when the JSON has no rank key, because the class has
     * a no-argument constructor.
     */
    var rank = 1

    var v1: String = ""
    var v2: String = ""
}
