/*
 * Gson target for a chart reply: the "Response" status string and the list of Datum entries under
 * "Data".
 */
package com.gallarix.cryptocyrrency.api.entities.cryptocompare

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CryptoCompareChartResponse {

    @Expose
    @SerializedName("Response")
    var response: String? = null
    @Expose
    @SerializedName("Data")
    var data: List<Datum> = emptyList()

}
