/*
 * Bundles favourites, alerts, portfolio items and a few settings for export or import, stamped
 * with the version constant V. One constructor fills the payload and leaves error null. The other
 * carries only an error message, with empty lists, blank strings and marketMovements set to true.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import com.google.gson.annotations.Expose
import com.gallarix.cryptocyrrency.data.db.PortfolioItem

class ExportImportData {


    var version: String
    var fav: List<Int>
    var alerts: List<RemoteAlert>
    var portfolio: List<PortfolioItem>
    var openPage: String
    var nightMode: String
    var marketMovements: Boolean

    @Expose
    var error: String?

    constructor(fav: List<Int>, alerts: List<RemoteAlert>, portfolio: List<PortfolioItem>,
                openPage: String, nightMode: String, marketMovements: Boolean) {
        this.fav = fav
        this.alerts = alerts
        this.portfolio = portfolio
        this.openPage = openPage
        this.nightMode = nightMode
        this.marketMovements = marketMovements
        error = null
        version = V
    }

    constructor(error: String) {
        fav = listOf()
        alerts = listOf()
        portfolio = listOf()
        openPage = ""
        nightMode = ""
        marketMovements = true
        this.error = error
        version = V
    }

    companion object {
        const val V = "v1.0"
    }
}
