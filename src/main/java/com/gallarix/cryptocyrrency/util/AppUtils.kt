/*
 * Groups stateless app helpers: packing text with gzip and Base64 and unpacking it, showing and
 * hiding the soft keyboard, checking for the main thread, opening this app's store page or the
 * store account page, and reading a raw resource as UTF-8 text. compressString and decompress work
 * as a pair: decompress expects gzip data in Base64 and reads it as UTF-8, which is the encoding
 * toByteArray uses.
 */
package com.gallarix.cryptocyrrency.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.gallarix.cryptocyrrency.util.log.MyLog
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.StringWriter
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Some basic app's util functions
 */
object AppUtils {

    /**
     * On a write error the error is logged, and the Base64 of whatever bytes reached the buffer is
     * still returned.
     */
    fun compressString(srcTxt: String): String {
        val rstBao = ByteArrayOutputStream()
        var zos: OutputStream? = null
        try {
            zos = GZIPOutputStream(rstBao)

            zos.write(srcTxt.toByteArray())
        } catch (e: Exception) {
            MyLog.error("FileUtils", e)
        } finally {
            try {
                // Closing finishes the gzip stream and writes its trailer, so the buffer must be
                // read only after this.
                zos?.close()
            } catch (e: IOException) {
            }
        }

        val result = rstBao.toByteArray()

        // Base64.DEFAULT breaks long output into lines; decompress decodes with the same flag,
        // which accepts them.
        return Base64.encodeToString(result, Base64.DEFAULT)
    }

    fun decompress(s: String): String {
        // Decoding runs outside the try, so bad Base64 throws to the caller, while unreadable gzip
        // data yields an empty string.
        val myTextBytes = Base64.decode(s, Base64.DEFAULT)

        val outStr = StringBuilder()

        var reader: BufferedReader? = null
        try {
            val gis = GZIPInputStream(ByteArrayInputStream(myTextBytes))

            reader = BufferedReader(InputStreamReader(gis, "UTF-8"))

            // Read whole, so the line breaks of the text stay as they were.
            outStr.append(reader.readText())

        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            reader?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return outStr.toString()
    }

    fun hideKeyboard(view: View?, context: Context?) {
        if (context == null) return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (view != null && imm != null)
            imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Compares thread identity with the main looper's thread, so the result is true only on the UI
     * thread.
     */
    fun isMain(): Boolean = Thread.currentThread() === Looper.getMainLooper().thread

    fun openGooglePlay(activity: Activity) {
        // The market scheme opens the store app; if no activity handles it, the catch opens the
        // same page over https.
        val uri = Uri.parse("market://details?id=" + activity.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        val flags = Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
        goToMarket.addFlags(flags)

        try {
            activity.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                    Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
        }
    }

    fun openGooglePlayAccount(activity: Activity) {
        val uri = Uri.parse("https://play.google.com/store/account")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        val flags = Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
        goToMarket.addFlags(flags)

        try {
            activity.startActivity(goToMarket)
        } catch (e: Throwable) {

        }
    }

    fun readFromRaw(context: Context, id: Int): String {
        val inputStream = context.resources.openRawResource(id)

        val writer = StringWriter()
        // Copies in 1024-char chunks until read returns -1; on a read error, the text read so far
        // is returned.
        val buffer = CharArray(1024)
        try {
            val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
            var n: Int = reader.read(buffer)
            while ((n != -1)) {
                writer.write(buffer, 0, n)
                n = reader.read(buffer)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream.close()
        }

        return writer.toString()
    }

    fun showKeyBoard(context: Context?) {
        if (context == null) {
            return
        }
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as
                InputMethodManager?
        imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }
}
