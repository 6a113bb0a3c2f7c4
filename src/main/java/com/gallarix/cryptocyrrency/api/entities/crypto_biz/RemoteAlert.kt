/*
 * Models a price alert with its coin, currency, thresholds and flags, and turns that state into
 * styled text for a list row. The Gson names map snake_case keys onto these properties, while
 * currentPrice sits outside the constructor, is skipped by Realm and starts at zero. The two
 * threshold formatters return empty text for a zero threshold. Otherwise they format an arrow, a
 * label, an optional percent and the price, then pass the result to prepareArrow to color and bold
 * the arrow. creteForCrypto builds a blank alert whose zero thresholds make isEdit false.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import androidx.core.content.ContextCompat

import com.google.gson.annotations.SerializedName
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.business.data.BaseTickerItem
import com.gallarix.cryptocyrrency.util.priceMarkets

import io.realm.annotations.Ignore

import java.io.Serializable
import java.math.BigDecimal
import java.util.Locale

/**
 * interval defaults to 600 only when a Kotlin caller omits it; creteForCrypto passes 0 explicitly.
 */
class RemoteAlert(
    var id: Int,

    var c_id: Int,
    var app_id: String,

    var name: String,
    var symbol: String,

    var repeating: Boolean,

    @SerializedName("is_active") var active: Boolean,

    @SerializedName("compare_price_for_more") var comparePriceForMore: Float,
    @SerializedName("compare_price_for_less") var comparePriceForLess: Float,
    var currency: String,
    @SerializedName("positive_percent") var positivePercent: Float?,
    @SerializedName("negative_percent") var negativePercent: Float?,

    var interval: Int = 600
) : Serializable {
    /**
     * Not a constructor parameter, so it is neither passed in nor reset by any method here and
     * stays 0 until assigned.
     */
    @Ignore
    var currentPrice = 0f

    /**
     * Only the range 0 to 1 is styled, so just the leading arrow is colored and bolded. This needs
     * row to be at least one character long, which both callers ensure because their formats start
     * with the arrow.
     */
    private fun prepareArrow(row: String, isPositive: Boolean, ctx: Context): Spannable {
        val arrow = SpannableString(row)
        val color = ContextCompat.getColor(ctx, if (isPositive) R.color.success else R.color.alert)
        arrow.setSpan(
            ForegroundColorSpan(color),
            0, 1,
            SPAN_EXCLUSIVE_EXCLUSIVE
        )

        arrow.setSpan(
            StyleSpan(Typeface.BOLD),
            0, 1,
            SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return arrow
    }

    /**
     * The whole label is spanned, so its color follows active: the success color when active, the
     * alert color when not.
     */
    fun getActiveStateFormatted(ctx: Context): SpannableString {
        val string: String
        var spannable: SpannableString
        if (active) {
            string = ctx.getString(R.string.active)
            spannable = SpannableString(string)
            val color = ContextCompat.getColor(ctx, R.color.success)
            spannable.setSpan(
                ForegroundColorSpan(color),
                0, string.length,
                SPAN_EXCLUSIVE_EXCLUSIVE
            )

        } else {
            string = ctx.getString(R.string.inactive)
            spannable = SpannableString(string)
            val color = ContextCompat.getColor(ctx, R.color.alert)
            spannable.setSpan(
                ForegroundColorSpan(color),
                0, string.length,
                SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

    /**
     * A zero threshold means no lower alert, so the result is empty. A null or zero
     * negativePercent gives "↓ <label> <price>", and negativePercent 2.5 gives "↓ <label> -2.5%,
     * <price>". In both cases the price text comes from priceMarkets in the alert's currency.
     */
    fun getPriceLessFormatted(ctx: Context): Spannable {
        if (comparePriceForLess == 0F) {
            return SpannableString("")
        }
        val priceAlert = if (negativePercent == null || negativePercent == 0F) {
            String.format(
                PRICE_ALERT_FORMAT,
                arrowDown, ctx.getString(R.string.price), comparePriceForLess.priceMarkets(currency)
            )
        } else {
            String.format(
                PRICE_ALERT_PERCENT_FORMAT,
                arrowDown, ctx.getString(R.string.price), BigDecimal(negativePercent.toString()).toPlainString(), comparePriceForLess.priceMarkets(currency)
            )
        }

        return prepareArrow(priceAlert, false, ctx)
    }

    /**
     * Mirrors getPriceLessFormatted for the upper threshold, with an up arrow, a plus-signed
     * percent and the success color.
     */
    fun getPriceMoreFormatted(ctx: Context): Spannable {

        if (comparePriceForMore == 0F) {
            return SpannableString("")
        }

        val priceAlert = if (positivePercent == null || positivePercent == 0F) {
            String.format(
                PRICE_ALERT_FORMAT,
                arrowUp, ctx.getString(R.string.price), comparePriceForMore.priceMarkets(currency)
            )
        } else {
            String.format(
                PRICE_ALERT_PERCENT_POSITIVE_FORMAT,
                arrowUp, ctx.getString(R.string.price), BigDecimal(positivePercent.toString()).toPlainString(), comparePriceForMore.priceMarkets(currency)
            )
        }

        return prepareArrow(priceAlert, true, ctx)
    }

    /**
     * Locale.ROOT keeps the uppercasing independent of the device locale, so "btc" and "usd" give
     * "BTC / USD".
     */
    fun title(): String = String.format(SYMBOL_FORMAT, symbol.uppercase(Locale.ROOT), currency.uppercase(Locale.ROOT))

    /**
     * Written out by hand because this is not a data class, and it also lists currentPrice, which
     * is outside the constructor.
     */
    override fun toString(): String {
        return "RemoteAlert(id=$id, c_id=$c_id, app_id='$app_id', name='$name', symbol='$symbol', repeating=$repeating, active=$active, comparePriceForMore=$comparePriceForMore, comparePriceForLess=$comparePriceForLess, currency='$currency', positivePercent=$positivePercent, negativePercent=$negativePercent, interval=$interval, currentPrice=$currentPrice)"
    }

    companion object {

        private const val SYMBOL_FORMAT = "%s / %s"
        private const val PRICE_ALERT_FORMAT = "%s %s %s"
        /**
         * %% prints a literal percent sign, and the minus or plus comes from the format, not from
         * the value passed in.
         */
        private const val PRICE_ALERT_PERCENT_FORMAT = "%s %s -%s%%, %s"
        private const val PRICE_ALERT_PERCENT_POSITIVE_FORMAT = "%s %s +%s%%, %s"

        /**
         * Each arrow is a single character at index 0, which is the range prepareArrow styles.
         */
        private const val arrowUp = "\u2191"
        private const val arrowDown = "\u2193"

        /**
         * Builds an active, non-repeating alert with id 0, no percents and both thresholds 0, so
         * isEdit returns false until a threshold is set. interval is passed as 0, which overrides
         * the 600 default.
         */
        fun creteForCrypto(tickerDataItem: BaseTickerItem, currency: String): RemoteAlert {
            return RemoteAlert(
                id = 0,
                c_id = tickerDataItem.chartId,

                app_id = tickerDataItem.id,
                name = tickerDataItem.name,
                symbol = tickerDataItem.symbol,
                repeating = false,
                active = true,
                comparePriceForLess = 0F,
                comparePriceForMore = 0F,

                currency = currency,
                positivePercent = null,
                negativePercent = null,
                interval = 0
            )
        }
    }

    /**
     * Only positive thresholds count here, while the formatters treat just an exact 0 as unset.
     */
    fun isEdit(): Boolean = comparePriceForMore > 0F || comparePriceForLess > 0F

}
