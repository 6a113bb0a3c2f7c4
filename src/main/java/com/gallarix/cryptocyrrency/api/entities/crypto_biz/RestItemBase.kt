/*
 * Shared coin identity fields; chartId is bound to the JSON key c_id and rank defaults to 1.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class RestItemBase : Serializable {
    @Expose
    @SerializedName("c_id")
    var chartId: Int = 0
    var id: String = ""
    var name: String = ""
    var symbol: String = ""
    var rank: Int = 1
}
