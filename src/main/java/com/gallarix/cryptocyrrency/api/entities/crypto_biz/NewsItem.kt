/*
 * Serializable news entry mapped from JSON, with snake-case keys for the news URL, image URL and
 * source name. getNameDate joins the source name and the date as rendered by toAgo into one
 * display label.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import com.google.gson.annotations.SerializedName
import com.gallarix.cryptocyrrency.util.toAgo

import java.io.Serializable

class NewsItem : Serializable {
    var id: Long = 0

    @SerializedName("news_url")
    var newsUrl = ""

    @SerializedName("image_url")
    var imageUrl = ""

    var type = ""
    var title = ""
    var text = ""

    var date: Long = 0

    @SerializedName("source_name")
    var sourceName: String = ""

    /**
     * Picks the format by isShort: true puts single spaces around the bar and false puts two, so a
     * source named X gives "X | " or "X  |  " followed by the toAgo text.
     */
    fun getNameDate(isShort: Boolean = true) =
        String.format(if (isShort) nameDateFormat else nameDateFormat2, sourceName, date.toAgo())

    companion object {
        const val nameDateFormat = "%s | %s"
        const val nameDateFormat2 = "%s  |  %s"
    }
}
