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

    /**
     * Shows the change for the same period the sparkline uses. Any other period gives empty text.
     */
    fun getPercentFormatted(ctx: Context): Spannable {
        return when (sparkLine) {
            OHLC.HOUR -> percentWithTxt(percentChange1h, ctx, sparkLine)
            OHLC.DAY -> percentWithTxt(percentChange1d, ctx, sparkLine)
            OHLC.WEEK -> percentWithTxt(percentChange1w, ctx, sparkLine)
            OHLC.MONTH -> percentWithTxt(percentChange1m, ctx, sparkLine)
            else -> SpannableString("")
        }
    }
}
