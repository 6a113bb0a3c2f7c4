/*
 * Loads price-chart data for one coin and turns it into candle, line and volume datasets for a
 * detail screen. initWithData stores the coin id and currencies and restores the saved scale and
 * chart type. onResume fetches the current price item and then calls requestChart, which reads the
 * symbol, id and prices from that item. Scale, chart-type and currency changes each update state
 * and call requestChart again. Results reach observers through chartLoadingLiveData and
 * chartLiveData, and every subscription is held in the shared compositeDisposable.
 */
package com.gallarix.cryptocyrrency.ui.detail.chart

import android.content.Context

import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData

import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CandleData
import com.github.mikephil.charting.data.CandleDataSet
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.api.entities.cryptocompare.Datum
import com.gallarix.cryptocyrrency.data.ChartsRepository
import com.gallarix.cryptocyrrency.data.PrefManager
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.SCALE
import com.gallarix.cryptocyrrency.util.isNetError
import com.gallarix.cryptocyrrency.util.log.MyLog

import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

class ChartViewModel @Inject constructor(
    private val repository: Repository,
    private val chartsRepository: ChartsRepository,
    private val prefManager: PrefManager
) : BaseViewModel() {

    private var chartId: Int = 0
    var currency: String = "USD"
    var currency2: String? = null
    val chartLiveData = MutableLiveData<ChartCombinedData>()
    val chartLoadingLiveData = MutableLiveData<Boolean>()
    /**
     * Pairs the selected SCALE with whether candlesticks are shown; it is copied into every
     * ChartCombinedData so a result carries the state it was built for.
     */
    var chartState = SCALE.DAY to false
    /**
     * True while a chart request is in flight, so a new request knows to cancel the old one.
     */
    private var loadingData = false
    /**
     * Stays an empty RestItemExtended until onResume replaces it, so requestChart called earlier
     * sends its default fields.
     */
    private var restItem = RestItemExtended()
    fun getSymbol() = restItem.symbol

    companion object {
        const val TAG = "ChartVm"
    }

    fun initWithData(chartId: Int, currency: String, secondCurrency: String? = null) {
        this.chartId = chartId
        this.currency = currency
        this.currency2 = secondCurrency
        // first throws if no SCALE has the value returned by getScale.
        chartState = SCALE.values().first { it.value == prefManager.getScale(SCALE.DAY.value) } to prefManager.isCandleStick()
    }

    fun onChartTypeChanged(isCandleStickNow: Boolean, context: Context) {
        chartState = chartState.first to isCandleStickNow
        requestChart(context)
    }

    fun onCurrencyChanged(newCurrency: String, context: Context) {
        this.currency = newCurrency
        requestChart(context)
    }

    fun onResume(context: Context) {
        // The request asks for a single id and keeps only the first item; an empty result makes
        // first throw, which is only logged and no chart is requested.
        repository.requestCurrentPrice(currency, currency2, listOf(chartId))
            .map { it.first() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ restItemExtended ->
                restItem = restItemExtended
                requestChart(context)
            }, {
                MyLog.error(TAG, it)
            })
            .let { compositeDisposable.add(it) }
    }

    fun onScaleChanged(newScale: SCALE, context: Context) {
        chartState = newScale to chartState.second
        requestChart(context)
    }

    private fun requestChart(context: Context) {
        // clear disposes every subscription in compositeDisposable, including a pending price
        // request, but unlike dispose leaves it usable for the add below.
        if (loadingData) {
            compositeDisposable.clear()
            loadingData = false
        }
        loadingData = true
        chartLoadingLiveData.postValue(true)
        // An empty ccToken from remote config is sent as null, and the stopNewApi and stopPowered
        // flags are inverted into enable flags.
        chartsRepository.requestDetailChart(
                currency,
                chartState.first,
                restItem.symbol,
                restItem.id,
                restItem.priceUsd,
                restItem.currentPrice,
                Firebase.remoteConfig.getString("ccToken").ifEmpty { null },
                restItem.chartId,
                !Firebase.remoteConfig.getBoolean("stopNewApi"),
                !Firebase.remoteConfig.getBoolean("stopPowered")
            )
            .map {
                // The triple holds the points, a base value passed through untouched, and an error
                // text that is empty on success.
                val data: List<Datum> = it.first
                val base = it.second
                val error: String = it.third

                if (error.isEmpty()) {
                    // Fewer than two points produce an "empty" result instead of datasets.
                    if (data.size > 1) {
                        // Per-candle colours are used only when some candle has a positive open price
                        var allZeros = true
                        val colors = mutableListOf<Int>()
                        // Converts one pixel to density-independent units, e.g. density 2.0 gives
                        // 0.5.
                        val barWidth = 1 / context.resources.displayMetrics.density
                        val candles = mutableListOf<CandleEntry>()
                        val prices = mutableListOf<Entry>()
                        val volumes = mutableListOf<BarEntry>()
                        // allZeros stays true when no point with a non-negative close has a
                        // positive open, e.g. opens 0 and 0 give single-colour volume bars.
                        data.filter { datum -> datum.close >= 0 }.forEach { if (it.open > 0) allZeros = false }
                        // x is the index within the filtered list, so closes 5, -1, 7 plot 5 at x
                        // 0 and 7 at x 1 with no gap.
                        data.filter { datum -> datum.close >= 0 }.forEachIndexed { i, datum ->
                            candles.add(CandleEntry(i.toFloat(), datum.high.toFloat(),
                                datum.low.toFloat(), datum.open.toFloat(), datum.close.toFloat()))
                            prices.add(Entry(i.toFloat(), datum.close.toFloat()))
                            volumes.add(BarEntry(i.toFloat(), datum.volumeto.toFloat()))
                            // Colours are added in the same loop as volumes, so each colour index
                            // matches its bar; a close equal to the open counts as alert.
                            if (!allZeros) colors.add(
                                ContextCompat.getColor(context,
                                    if (datum.close > datum.open) R.color.success else R.color.alert
                                )
                            )
                        }

                        // Each dataset is null when every point had a negative close.
                        val candleData =
                            if (candles.isNotEmpty()) {
                                CandleDataSet(candles, "").apply { prepare(context, barWidth) }.let { CandleData(it) }
                            } else null
                        val lineData =
                            if (prices.isNotEmpty()) {
                                // The rising flag compares the last and first close of the
                                // unfiltered list, e.g. 10 then 12 gives true, and equal closes
                                // also give true.
                                LineDataSet(prices, "").apply { prepare(context, data[data.size - 1].close >= data[0].close) }.let { LineData(it) }
                            } else null
                        val barData =
                            if (volumes.isNotEmpty()) {
                                BarDataSet(volumes, "").apply {
                                    if (!allZeros) setColors(colors)
                                    else color = ContextCompat.getColor(context, R.color.main_variant)
                                    prepare()
                                }
                                    .let { BarData(it) }
                            } else null
                        ChartCombinedData(candleData, lineData, barData, chartState, data, null, base)
                    } else
                        ChartCombinedData(chartState, "empty")
                } else ChartCombinedData(chartState, error)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Resetting the flag lets the next requestChart skip clearing the disposables.
                loadingData = false
                chartLoadingLiveData.postValue(false)
                chartLiveData.postValue(it)
            }, {
                MyLog.error(TAG, it)
                loadingData = false
                chartLoadingLiveData.postValue(false)
                // Network failures become "no_internet" and all others "error", posted with an
                // empty list and base so observers still receive chartState.
                val err = if (it.isNetError()) "no_internet" else "error"
                chartLiveData.postValue(ChartCombinedData(null, null, null, chartState, listOf(), err, ""))
            })
            .let { compositeDisposable.add(it) }
    }
}
