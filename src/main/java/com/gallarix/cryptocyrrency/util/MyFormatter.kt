/*
 * Turns prices, volumes, market caps and supplies into display strings. Short forms go through
 * formatBigPrice, which scales large values to millions or billions. Long forms use a shared
 * whole-number pattern. Currency symbols come from EntriesUtils and are placed before the number.
 * formatPriceSign builds on formatPrice, which picks how many fraction digits to show from the
 * price's size.
 */
package com.gallarix.cryptocyrrency.util

import android.content.Context

import com.gallarix.cryptocyrrency.MainApplication
import com.gallarix.cryptocyrrency.R

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs

object MyFormatter {
    val dollars = listOf("ARS", "USD", "CAD", "AUD", "CLP", "HKD", "MXN", "NZD")
    private const val PRICE_FORMAT = "%s%s"
    private const val PRICE_NEGATIVE_FORMAT = "-%s%s"
    private const val VOL_FORMAT = "%s%s"
    private const val MC_FORMAT = "%s%s"
    private const val SUPPLY_FORMAT = "%s %s"

    /**
     * Built once with the locale in force when the object is first used. Later locale changes
     * don't reach it, unlike formatBigPrice, which reads the locale on each call.
     */
    private val formatter = DecimalFormat("#,###")
    const val na = "N/A"

    /**
     * Only values strictly above the cutoff are scaled. Exactly 1e9 takes the million branch and
     * gives "1,000M". A value of 3,700,000 becomes 3.7, which the pattern rounds to "4M".
     */
    fun formatBigPrice(price: Double): String {
        return try {
            var cropedPrice = price
            val leter = when {
                price > 1e9 -> {
                    cropedPrice /= 1e9
                    "B"
                }

                price > 1e6 -> {
                    cropedPrice /= 1e6
                    "M"
                }

                else -> ""
            }

            // The pattern has no fraction digits, so the scaled value is rounded to a whole number
            // using the current locale's grouping separator.
            DecimalFormat("#,###", DecimalFormatSymbols(Locale.getDefault())).format(cropedPrice) + leter
        } catch (e: Exception) {
            // If formatting throws, the unscaled raw double text is shown.
            price.toString()
        }
    }

    fun formatSupply(crypto: String, supply: Double, isShortFormat: Boolean = true): String {
        return if (!isShortFormat) {
            SUPPLY_FORMAT.format(crypto, formatter.format(supply))
        } else {
            SUPPLY_FORMAT.format(crypto, formatBigPrice(supply))
        }
    }

    fun formatSupplyForList(crypto: String, supply: Double, isShortFormat: Boolean = true): String {
        // Names of six or more characters are cut to their first four. Names of five or fewer stay
        // whole.
        val cropedCrypto = if (crypto.length > 5) {
            crypto.substring(0, 4)
        } else crypto
        return formatSupply(cropedCrypto, supply, isShortFormat) + "  " + "CS"
    }


    fun formatVolume(currency: String, volume: Double, isShortFormat: Boolean = true): String {
        return if (!isShortFormat) {
            VOL_FORMAT.format(EntriesUtils.getCurrencySymbol(currency), formatter.format(volume))
        } else {
            VOL_FORMAT.format(EntriesUtils.getCurrencySymbol(currency), formatBigPrice(volume))
        }
    }

    fun formatVolumeForList(currency: String, volume: Double, isShortFormat: Boolean = true): String {
        // The label comes from the application's string resources, looked up at call time.
        return formatVolume(currency, volume, isShortFormat) + "  " + MainApplication.mainApplication?.getString(R.string.volume_24_change)
    }


    fun formatPrice(priceFloat: Float): String {
        val format = NumberFormat.getCurrencyInstance(Locale.US)
        // The ranges overlap, so the first matching branch wins: 0.0995 gets 4 digits, 0.05 gets 5
        // ("0.05000"). Raising the minimum above the currency default of 2 also raises the
        // maximum, so exactly this many digits are printed.
        format.minimumFractionDigits = when {
            abs(priceFloat) >= 1.0f -> 2
            abs(priceFloat) < 1.0f && abs(priceFloat) >= 0.099 -> 4
            abs(priceFloat) < 0.1 && abs(priceFloat) >= 0.0099 -> 5
            abs(priceFloat) < 0.01 && abs(priceFloat) >= 0.00099 -> 6
            abs(priceFloat) < 0.001 && abs(priceFloat) >= 0.000099 -> 7
            abs(priceFloat) < 0.0001 && abs(priceFloat) >= 0.0000099 -> 8
            abs(priceFloat) < 0.00001 && abs(priceFloat) >= 0.00000099 -> 9
            abs(priceFloat) < 1e-6 && abs(priceFloat) >= 9.9e-8 -> 10
            abs(priceFloat) < 1e-7 && abs(priceFloat) >= 9.9e-9 -> 11
            abs(priceFloat) < 1e-8 && abs(priceFloat) >= 9.9e-10 -> 12
            abs(priceFloat) < 1e-9 && abs(priceFloat) >= 9.9e-11 -> 13
            abs(priceFloat) < 1e-10 && abs(priceFloat) >= 9.9e-12 -> 14
            abs(priceFloat) < 1e-11 && abs(priceFloat) >= 9.9e-13 -> 15
            abs(priceFloat) < 1e-12 && abs(priceFloat) >= 9.9e-14 -> 16
            abs(priceFloat) < 1e-13 && abs(priceFloat) >= 9.9e-15 -> 17
            else -> 18
        }
        // The US currency format adds a dollar sign, and it is stripped here. For example, 1234.5f
        // becomes "$1,234.50" and then "1,234.50". The trim also drops any spaces or control
        // characters at either end.
        val priceStr = format.format(priceFloat).replace("\\$".toRegex(), "")
        return priceStr.trim { it <= ' ' }
    }

    fun formatPriceMarkets(priceFloat: Float, currency: String?): String {
        // Float.toString gives the shortest decimal for the float. toPlainString then avoids
        // exponent notation: 1.0E-5f becomes "0.000010".
        val newNumber = BigDecimal(priceFloat.toString())
        // A null currency leaves the symbol out entirely.
        return "%s%s".format(currency?.let { EntriesUtils.getCurrencySymbol(it) } ?: "", newNumber.toPlainString())
    }


    /**
     * Zero prints the symbol followed by a bare 0. A negative value puts the minus before the
     * symbol and formats its absolute value, so -2.5f gives "-" plus the symbol plus "2.50".
     */
    fun formatPriceSign(priceFloat: Float, currency: String): String {
        return if (priceFloat == 0f) {
            "%s%s".format(EntriesUtils.getCurrencySymbol(currency), 0)
        } else if (priceFloat > 0f) {
            PRICE_FORMAT.format(
                EntriesUtils.getCurrencySymbol(currency),
                formatPrice(priceFloat)
            )
        } else {
            PRICE_NEGATIVE_FORMAT.format(
                EntriesUtils.getCurrencySymbol(currency),
                formatPrice(abs(priceFloat))
            )
        }
    }

    fun formatMarketCap(currency: String, marketCapDouble: Double, isShortFormat: Boolean = true): String {
        return if (!isShortFormat) {
            MC_FORMAT.format(EntriesUtils.getCurrencySymbol(currency), formatter.format(marketCapDouble))
        } else {
            MC_FORMAT.format(EntriesUtils.getCurrencySymbol(currency), formatBigPrice(marketCapDouble))
        }
    }

}
