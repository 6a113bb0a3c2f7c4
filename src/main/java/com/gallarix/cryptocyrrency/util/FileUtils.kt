/*
 * Reads and writes the app's export file. readImportFile pulls the text behind a content Uri,
 * joins its lines and passes the result through AppUtils.decompress. saveExportToFile runs the
 * JSON through AppUtils.compressString and writes it to a fixed file in internal storage. Both
 * report failure with a sentinel string rather than throwing.
 */
package com.gallarix.cryptocyrrency.util

import android.content.Context
import android.net.Uri
import com.gallarix.cryptocyrrency.util.log.MyLog
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

object FileUtils {
    const val TAG = "FileUtils"

    fun readImportFile(context: Context, uri: Uri): String {
        val stringBuilder = StringBuilder().apply {
            try {
                // Lines are appended with no separator, so line breaks are dropped; a null stream
                // leaves the builder empty and decompression still runs on the empty string.
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    BufferedReader(InputStreamReader(inputStream)).use { reader ->
                        var line: String? = reader.readLine()
                        while (line != null) {
                            append(line)
                            line = reader.readLine()
                        }
                    }
                }
            } catch (e: Exception) {
                // This returns from readImportFile itself, out of the apply block, so
                // decompression is skipped.
                return@readImportFile "BAD_FILE"
            }
        }
        return try {
            AppUtils.decompress(stringBuilder.toString())
        } catch (e: Exception) {
            "BAD_FILE"
        }
    }

    fun saveExportToFile(context: Context, jsonString: String): String {
        val extDir = File(context.filesDir, "/export/")
        if (!extDir.exists()) extDir.mkdirs()
        // This stays "error" unless every write step succeeds, so callers receive either the
        // absolute path or this sentinel.
        var filePath = "error"
        try {
            val file = File(extDir, "Export.coinsdata")
            // Deleting first means each export replaces the previous file instead of appending to
            // it.
            if (file.exists()) file.delete()
            file.createNewFile()
            FileOutputStream(file).use { fOut ->
                OutputStreamWriter(fOut).use { myOutWriter ->
                    myOutWriter.write(AppUtils.compressString(jsonString))
                    myOutWriter.flush()
                }
            }
            MyLog.info(TAG, "Export.coinsdata saved: ${file.absolutePath}")
            filePath = file.absolutePath
        } catch (e: Exception) {
            MyLog.error(TAG, e)
        }
        return filePath
    }
}
