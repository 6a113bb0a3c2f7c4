/*
 * Extension helpers for an Android crypto app. They turn Float, Double and BigDecimal values into
 * price and percentage strings, rounding half-down and showing gains and losses as colored spans,
 * and parse user input back into BigDecimal. They reach the app-wide ad manager, DI component and
 * premium LiveData from any Context by going through MainApplication. Smaller helpers sort network
 * errors, build relative-time text, log clicks by view resource name, convert dp and sp units,
 * apply the saved night mode and keep the EditText cursor when text is replaced.
 */
package com.gallarix.cryptocyrrency.util

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.cleversolutions.ads.MediationManager
import com.gallarix.cryptocyrrency.MainApplication
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.data.PrefManager
import com.gallarix.cryptocyrrency.di.AppComponent
import com.gallarix.cryptocyrrency.util.log.MyLog
import java.io.PrintWriter
import java.io.StringWriter
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.NumberFormat
import java.util.Locale
import javax.net.ssl.SSLException

const val NEGATIVE_PERCENTAGE = "%.2f%%"
const val POSITIVE_PERCENTAGE = "+%.2f%%"
val ONE_HUNDRED = BigDecimal("100")

fun Context.copyToClipboard(text: CharSequence) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(
        ClipData.newPlainText("label", text)
    )
}

/**
 * Delegates to the application context when the receiver is an Activity or another Context, so
 * every caller shares the MainApplication instance; appComponent and premiumLiveData below resolve
 * the same way.
 */
val Context.casManager: MediationManager
    get() = if (this is MainApplication) {
        manager
    } else {
        applicationContext.casManager
    }

val Context.appComponent: AppComponent
    get() = if (this is MainApplication) {
        appComponent
    } else {
        applicationContext.appComponent
    }

val Context.premiumLiveData: MutableLiveData<Int>
    get() = if (this is MainApplication) {
        premiumLiveData
    } else {
        applicationContext.premiumLiveData
    }

/**
 * Zero is not positive, so an unchanged value gets the alert color, the same as a loss.
 */
fun BigDecimal.getColor() = if (isPositive()) R.color.success else R.color.alert

fun Float.getColor() = if (this > 0) R.color.success else R.color.alert

fun Float.colorPercent(ctx: Context): Spannable = percent().run {
    SpannableString(this).apply {
        setSpan(
            ForegroundColorSpan(ContextCompat.getColor(ctx, getColor())),
            0,
            this@run.length,
            SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
}

/**
 * Only the percentage part of "value  name" is colored, so the span ends at value.length and the
 * OHLC short name keeps its default color.
 */
fun Float.percentWithTxt(ctx: Context, percentParam: OHLC): Spannable {
    val txt = ctx.getString(percentParam.getShortName())
    val value = percent()
    val span = "$value  $txt"
    return SpannableString(span).apply {
        setSpan(
            ForegroundColorSpan(ContextCompat.getColor(ctx, getColor())),
            0,
            value.length,
            SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
}

fun Float.priceMarkets(currency: String?): String {
    // NaN or infinite values, for example from dividing by a zero volume, produce an empty string
    // instead of reaching the formatter.
    if (isInfinite() || isNaN()) return ""
    return MyFormatter.formatPriceMarkets(this, currency)
}

@SuppressLint("DefaultLocale")
fun Float.percent(): String {
    // Negative numbers print their own minus sign, so only positives need the "+" format; zero
    // uses the plain format and gives "0.00%". With the default locale the decimal separator may
    // be a comma.
    val format = if (this > 0) POSITIVE_PERCENTAGE else NEGATIVE_PERCENTAGE
    return String.format(Locale.getDefault(), format, this)
}

fun Float.price(currency: String, withText: Boolean = false): String {
    val priceText = MyFormatter.formatPriceSign(this, currency)
    val currencyText =
        if (withText && MyFormatter.dollars.contains(currency.uppercase())) currency.uppercase() else ""
    // trim drops the trailing space left when currencyText is empty.
    return "$priceText $currencyText".trim()
}

fun BigDecimal.toPrice(
    fraction: Int,
    withSign: Boolean,
    symbol: String,
    withText: Boolean, currency2: String = ""
): String {
    // Округлили цену
    val price = setScale(fraction, RoundingMode.HALF_DOWN).stripTrailingZeros()

    return try {
        // Применили UIFormat
        val decimalFormat = NumberFormat.getInstance(Locale.US).apply {
            // The scale comes after stripTrailingZeros, so 1.2500 at fraction 4 prints as "1.25"
            // rather than "1.2500".
            maximumFractionDigits = price.scale()
            minimumFractionDigits = price.scale()
        }

        // Добавили "+"
        val text = decimalFormat.format(price)
        var result = symbol + if (withSign && price.isPositive()) "+$text" else text

        // Перенесли знак перед символом валюты
        if (price.isNegative()) result =
            result.replace(symbol + "-", "\u2011" + symbol)
        else if (result.contains("+")) result =
            result.replace(symbol + "+", "+" + symbol)

        if (withText && MyFormatter.dollars.contains(currency2.uppercase()))
            result += " " + currency2.uppercase()

        result
    } catch (e: Throwable) {
        MyLog.debug(toString(), e)
        // If anything fails, the unformatted digits are returned so the UI still shows a number.
        toPlainString()
    }
}

fun BigDecimal.percent(): String {
    // HALF_DOWN drops an exact half: 12.345 becomes 12.34, then "+12.34%"; 1234.5 gives
    // "+1,234.50%".
    val rounded = this.setScale(2, RoundingMode.HALF_DOWN)

    return try {
        (if (rounded.isPositive()) "+" + percentNumberFormat.format(rounded) else percentNumberFormat.format(
            rounded
        )) + "%"
    } catch (e: Throwable) {
        MyLog.debug(toString(), e)
        toPlainString()
    }
}

/**
 * Each read builds a new NumberFormat, so callers never share one formatter instance.
 */
val percentNumberFormat: NumberFormat
    get() = NumberFormat.getInstance(Locale.US).apply {
        maximumFractionDigits = 2
        minimumFractionDigits = 2
    }

fun Throwable.isNetError(): Boolean {
    return this is ConnectException || this is UnknownHostException || this is SocketTimeoutException || this is SocketException || this is SSLException
}

fun String.parseToBigDecimal(): BigDecimal? {
    return try {
        // Commas are removed as grouping separators, so "1,234.5" parses to 1234.5. A lone "." or
        // "," or malformed text gives null instead of an exception.
        if (isNotEmpty() && this != "." && this != ",") BigDecimal(
            replace(
                ",",
                ""
            )
        ) else null
    } catch (e: NumberFormatException) {
        null
    }
}

// Округлили от 2 до 18 знака после запятой в зависимости от цены
fun Double.bigDecimal(): BigDecimal {
    // Going through toString uses the Double's short decimal form, not its full binary expansion.
    val price = BigDecimal(toString())
    return price.setScale(price.calculateScale(), RoundingMode.HALF_DOWN)
}

fun Double.asPrice(): BigDecimal {
    val price = BigDecimal(toString())
    // For |price| < 1 this keeps one digit past the first significant one: 0.0347 stops at i = 2
    // and rounds to 0.035. Values of 1 or more, zero and values below 1e-16 all keep 2 digits.
    val fraction = run {
        val absPrice = price.abs()
        if (absPrice < BigDecimal.ONE)
            for (i in 1..16)
                if (absPrice.movePointRight(i) >= BigDecimal.ONE) return@run i + 1
        2
    }
    return price.setScale(fraction, RoundingMode.HALF_DOWN)
}

/**
 * Keeps two digits past the first significant one, one more than asPrice: 0.0347 stops at i = 2
 * and keeps scale 4. Zero and values below 1e-16 fall through to 18.
 */
fun BigDecimal.calculateScale(): Int {
    // Формат от 2 до 18
    if (abs() >= BigDecimal.ONE) return 2

    for (i in 1..16)
        if (abs().movePointRight(i) >= BigDecimal.ONE)
            return 2 + i

    return 18
}

fun Number.isPositive(): Boolean {
    // Only BigDecimal, Double and Float are handled; any other Number, such as Int, throws
    // IllegalArgumentException. isNegative below does the same.
    return when (this) {
        is BigDecimal -> compareTo(BigDecimal.ZERO) > 0
        is Double -> toDouble() > 0
        is Float -> toFloat() > 0
        else -> throw IllegalArgumentException()
    }
}

fun Number.isNegative(): Boolean {
    return when (this) {
        is BigDecimal -> compareTo(BigDecimal.ZERO) < 0
        is Double -> toDouble() < 0
        is Float -> toFloat() < 0
        else -> throw IllegalArgumentException()
    }
}

fun String.capitalize(locale: Locale): String {
    if (isNotEmpty()) {
        val firstChar = this[0]

        // Only a leading lowercase character is title-cased; the rest of the string is kept as is.
        return if (firstChar.isLowerCase()) {
            buildString {
                append(firstChar.titlecase(locale))
                append(this@capitalize.substring(1))
            }
        } else this
    }

    return this
}

/** Сколько прошло с момента публикации (время в секундах): 20m ago, 20h ago, 20d ago, 2M ago
 *  Пустая строка - если прошло меньше секунды
 */
fun Long.toAgo(): String {
    // Сколько времени прошло с публикации до сейчас
    val difference = (System.currentTimeMillis() / 1000) - this

    if (difference < 1) return ""

    val min = difference / 60
    // Anything under a minute shows as "0m ago". For 7200 s, min is 120, so hour is 2 and the
    // result is "2h ago".
    if (min < 60) return "${min}m ago"

    val hour = difference / 3600
    if (hour < 24) return "${hour}h ago"

    val days = difference / 86400
    if (days < 30) return "${days}d ago"

    // 2592000 seconds is 30 days of 86400 s.
    val month = difference / 2592000
    return if (month < 30) "${month}M ago" else "1M ago"
}

fun Bundle.toFormattedLog(startParam: String): String {
    val textLog = StringBuilder("$startParam\n")
    // One "key = value" line per entry after the header line.
    for (key in keySet()) textLog.append("$key = ${get(key)}\n")
    return textLog.toString()
}

val View.idResName: String
    get() = if (id == View.NO_ID) "without_id" else try {
        // Strips the app prefix, so "com.gallarix.cryptocyrrency:id/button" becomes "button". Ids
        // without a resource name make getResourceName throw, and they fall back to "without_id".
        resources.getResourceName(id).replace(RES_ID_PREFIX, "")
    } catch (e: Throwable) {
        e.printStackTrace()
        "without_id"
    }

fun View.clickListener2(listener: View.OnClickListener) {
    // Wraps the plain listener so it gets the same click logging as the lambda overload.
    clickListener2 { view: View -> listener.onClick(view) }
}

private const val RES_ID_PREFIX = "com.gallarix.cryptocyrrency:id/"
fun View.clickListener2(listener: ((View) -> Unit)?) {
    // A null listener removes the handler and adds no logging wrapper.
    if (listener == null) {
        setOnClickListener(null)
    } else {
        setOnClickListener { view ->
            // Логируем нажатие перед вызовом обработчика
            val tagText = if (view.tag != null) "tag = ${view.tag}" else ""
            val id = view.idResName
            val parent = view.parent

            // A view without an id is named by its parent's id, so the log still shows roughly
            // where the click happened.
            val extra = if (id == "without_id" && parent is ViewGroup) {
                "child of ${parent.idResName}"
            } else id
            MyLog.info("onClick", "$tagText $extra".trim())
            listener(view)
        }
    }
}

fun Float.toPx(context: Context) =
    this * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)

fun Float.spToPx(context: Context) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_SP,
    this,
    context.resources.displayMetrics
).toInt()

fun AppCompatActivity.updateForThemeOld(prefManager: PrefManager) {
    // The default mode depends on the API level: "follow_system" on 29 and later,
    // "night_mode_auto" before. Stored values not listed here turn night mode on.
    when (prefManager.getNightMode(if (Build.VERSION.SDK_INT >= 29) "follow_system" else "night_mode_auto")) {
        "night_mode_on" -> delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_YES
        "night_mode_auto" -> delegate.localNightMode =
            AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
        "night_mode_off" -> delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_NO
        "follow_system" -> delegate.localNightMode =
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        else -> delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_YES
    }
}

fun EditText.setTextKeepSelection(text: CharSequence) {
    // Records whether the cursor sat at the end of the old text. In that case the cursor moves to
    // the end of the new text; otherwise setTextKeepState keeps the current selection.
    val shouldUpdate = getText()?.let { selectionStart == length() } ?: false
    try {
        setTextKeepState(text)
    } catch (e: Exception) {
        MyLog.error("EditText", "$tag, text=$text", e)
    }
    // Runs even when setting the text failed and was only logged.
    if (shouldUpdate) {
        setSelection(text.length)
    }
}

val Throwable?.stackTraceText: String get() = StringWriter().run {
    PrintWriter(this, true).let {
        // For a null Throwable nothing is printed and the result is an empty string.
        this@stackTraceText?.printStackTrace(it)
        buffer.toString()
    }
}
