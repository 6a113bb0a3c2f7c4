/*
 * Parses a JSON object that maps each symbol to an array of numbers and builds one styled
 * MPAndroidChart line per symbol. Each array becomes chart points in order. The matching item's
 * 24-hour change picks a green or red line and gradient fill.
 */
package com.gallarix.cryptocyrrency.util

import android.content.Context

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended

import okhttp3.ResponseBody

import org.json.JSONObject

object MyMapper {

    fun mapResponseToMap(
        responseBody: ResponseBody,
        itemsForFindColor: List<RestItemExtended>,
        context: Context,
    ): Map<String, LineData> {

        // A linked map keeps the symbols in the order the JSON object yields its keys.
        val globalMap = linkedMapOf<String, LineData>()
        // OkHttp lets a response body be read only once, and this call consumes it.
        val jsonObject = JSONObject(responseBody.string())
        val keys = jsonObject.keys()

        for (symbol in keys) {
            val jsonArray = jsonObject.getJSONArray(symbol)
            val entries = ArrayList<Entry>()

            for (i in 0 until jsonArray.length()) {
                val value = jsonArray.getDouble(i)
                // X positions start at 1, so the first value sits at x = 1.
                val entry = Entry((i + 1).toFloat(), value.toFloat())
                entries.add(entry)
            }

            val dataSet = LineDataSet(entries, "")
            val item = itemsForFindColor.find { it.id == symbol }
            // A symbol with no matching item, or with a null change, counts as green. A change of
            // exactly zero counts as red.
            val isGreen = (item?.percentChange24h ?: 1f) > 0f
            dataSet.lineWidth = 1f
            dataSet.setDrawCircles(false)
            dataSet.setDrawValues(false)
            dataSet.color = ContextCompat.getColor(context, if (isGreen) R.color.success else R.color.alert)
            dataSet.setDrawFilled(true)
            dataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
            dataSet.fillDrawable = null

            val drawable = ContextCompat.getDrawable(
                context,
                if (isGreen) R.drawable.chart_gradient_green else R.drawable.chart_gradient_red,
            )
            dataSet.fillDrawable = drawable

            val iLineDataSets = ArrayList<ILineDataSet>()
            iLineDataSets.add(dataSet)
            val lineData = LineData(iLineDataSets)

            globalMap[symbol] = lineData
        }

        return globalMap
    }
}
