/*
 * Extends the short ticker row with an optional second currency and its price. It also formats the
 * percent change that matches the row's sparkline period.
 */
package com.gallarix.cryptocyrrency.ui.business.data

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.percentWithTxt
import java.io.Serializable

class WidgetConfigureTickerItem(item: RestItemExtended, currency: String, sparkLine: OHLC, var secondCurrency: String?) : ShortTickerItem(item, currency, sparkLine), Serializable {
    var secondPrice: Float = item.secondPrice

    fun getPercentFormatted(ctx: Context): Spannable {
        // HIDE, and any value not listed, gives an empty span, so no percent text appears without
        // a chosen period.
        return when (sparkLine) {
            OHLC.HOUR -> percentChange1h.percentWithTxt(ctx, sparkLine)
            OHLC.DAY -> percentChange1d.percentWithTxt(ctx, sparkLine)
            OHLC.WEEK -> percentChange1w.percentWithTxt(ctx, sparkLine)
            OHLC.MONTH -> percentChange1m.percentWithTxt(ctx, sparkLine)
            else -> SpannableString("")
        }
    }
}
