/*
 * Shows a coin's price history as a line or candlestick chart above a volume bar chart, with tabs
 * for the time scale and a toggle for the chart type. The coin id and currencies come from the
 * fragment arguments and are handed to a per-fragment ChartViewModel, while a DetailGeneralVM is
 * shared through the parent fragment's view model store. User actions go to the chart view model,
 * which publishes ChartCombinedData through chartLiveData. On each emission the observer selects
 * the matching scale tab, sets the toggle icon and redraws the charts. Touching a chart point
 * positions floating price, time and volume labels and posts a percent change to the shared view
 * model. Clearing the touch restores the whole-range change.
 */
package com.gallarix.cryptocyrrency.ui.detail.chart

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.CandleStickChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.BaseFragment
import com.gallarix.cryptocyrrency.ui.detail.general.DetailGeneralVM
import com.gallarix.cryptocyrrency.util.SCALE
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.price
import com.gallarix.cryptocyrrency.util.toPx

class ChartFragment : BaseFragment() {
    override var screenName: String = "chart"
    override var screenClass: String = "chartClass"

    /**
     * These are read lazily, so arguments must be set before first use, as newInstance does;
     * requireArguments throws otherwise. A missing id reads as 0, a missing currency falls back to
     * "USD", and the second currency may be null.
     */
    private val chartId by lazy { requireArguments().getInt("c_id") }
    private val currency by lazy { requireArguments().getString("currency") ?: "USD" }
    private val currency2 by lazy { requireArguments().getString("second_currency") }

    /**
     * Scoped to the parent fragment's store, so its percentChange, scaleChange and maxMinChange
     * values reach whatever else observes that instance.
     */
    internal var detailVm: DetailGeneralVM? = null
    private var chartVm: ChartViewModel? = null

    internal var linearChart: LineChart? = null
    private var candleStickChart: CandleStickChart? = null
    private var barChart: BarChart? = null

    /**
     * Scale tabs, styled as a group by setCurrentZoom, with at most one shown as selected at a
     * time.
     */
    private var hour1: TextView? = null
    private var day1: TextView? = null
    private var day7: TextView? = null
    private var day30: TextView? = null
    private var day180: TextView? = null
    private var day360: TextView? = null
    private var all: TextView? = null
    private var srcLabel: TextView? = null

    /**
     * Horizontal offsets in pixels, set in onCreate, that keep the selected-time label inside the
     * chart's horizontal bounds.
     */
    internal var leftDp: Float = 0f
    internal var rightDp: Float = 0f

    /**
     * Whole-range percent change from the last drawn data with enough points. It is reposted to
     * detailVm whenever a selection clears, so the header returns to it.
     */
    internal var pricePercentChangeFloat: Float = 0f
    /**
     * One physical pixel expressed in dp, e.g. 1 / 3 ≈ 0.33 on a density-3 screen; it is passed to
     * the charts and used as a small offset for the low label.
     */
    internal var lineWidth = 1f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast requires this fragment to be nested in a parent fragment; with no parent the
        // cast throws.
        detailVm = ViewModelProvider(parentFragment as ViewModelStoreOwner, viewModelFactory).get(DetailGeneralVM::class.java)
        chartVm = ViewModelProvider(this, viewModelFactory).get(ChartViewModel::class.java)

        // This runs on every onCreate, including when the view model instance has survived a
        // configuration change.
        chartVm?.initWithData(chartId, currency, currency2)

        // These are converted to pixels once because the label placement below compares them with
        // Highlight pixel coordinates.
        leftDp = 8f.toPx(requireContext())
        rightDp = 10f.toPx(requireContext())
        lineWidth = 1f / requireContext().resources.displayMetrics.density
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chart, container, false)
    }

    /**
     * Both charts' y-axis formatters are updated before the currency is forwarded to the view
     * model, and any redraw comes back through chartLiveData.
     */
    fun onCurrencyChanged(newCurrency: String) {
        linearChart?.refreshYValueFormatter(newCurrency)
        candleStickChart?.refreshYValueFormatter(newCurrency)
        chartVm?.onCurrencyChanged(newCurrency, requireContext())
    }

    override fun onDestroyView() {
        chartVm?.let { vm ->
            vm.chartLiveData.removeObservers(this)
            vm.chartLoadingLiveData.removeObservers(this)
        }
        all?.clickListener2(null)
        all = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        chartVm?.onResume(requireContext())
    }

    /**
     * Views are looked up first so the listeners and observers below can capture them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val progress = view.findViewById<View>(R.id.progress_bar_chart)
        linearChart = view.findViewById(R.id.line_chart_dt)
        candleStickChart = view.findViewById(R.id.candle_stick_chart_dt)
        barChart = view.findViewById(R.id.bar_chart_dt)
        val currentPrice = view.findViewById<TextView>(R.id.current_price1)
        val currentPrice2 = view.findViewById<TextView>(R.id.current_price2)
        val currentTime = view.findViewById<TextView>(R.id.current_time)
        val currentVolume = view.findViewById<TextView>(R.id.current_volume)
        hour1 = view.findViewById(R.id.hour1)
        day1 = view.findViewById(R.id.day1)
        day7 = view.findViewById(R.id.day7)
        day30 = view.findViewById(R.id.day30)
        day180 = view.findViewById(R.id.day180)
        day360 = view.findViewById(R.id.day360)
        all = view.findViewById(R.id.all_time)
        srcLabel = view.findViewById(R.id.src_label)
        val candleStickSwitch = view.findViewById<ImageView>(R.id.show_candle)
        val fullScreen = view.findViewById<View>(R.id.full_screen_chart)

        // Without a chart view model, nothing below is wired up: no chart setup, listeners, tabs
        // or observers.
        val vm = chartVm ?: return

        linearChart?.prepare(lineWidth, vm.currency, requireContext())
        linearChart?.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            // Clearing the selection hides the floating labels and puts the whole-range percent
            // change back in the shared header.
            override fun onNothingSelected() {
                currentPrice.visibility = View.INVISIBLE
                currentTime.visibility = View.INVISIBLE
                currentVolume.visibility = View.INVISIBLE
                detailVm?.percentChange?.postValue(pricePercentChangeFloat)
            }

            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // Both the entry and its highlight pixel coordinates are needed; otherwise the
                // labels stay as they were.
                if (e == null || h == null) return

                currentPrice.visibility = View.VISIBLE
                // The price label is centred vertically on the touched point and nudged 2dp down.
                currentPrice.y = h.yPx - (currentPrice.height / 2f) + 2f.toPx(requireContext())
                // Negative values get empty text; the volume label below applies the same check.
                currentPrice.text = if (e.y >= 0f) e.y.price(vm.currency) else ""

                currentTime.visibility = View.VISIBLE
                // Clamps the time label horizontally: near the left edge it pins to leftDp, near
                // the right edge (once the chart has a width) it right-aligns with the chart, and
                // otherwise it centres on the touch. E.g. with leftDp 24, label width 100 and xPx
                // 300, x = 24 + 300 − 50 = 274.
                if (h.xPx < leftDp + currentTime.width / 2f) {
                    currentTime.x = leftDp
                } else if (linearChart!!.width != 0 && h.xPx > rightDp + linearChart!!.width - currentTime.width / 2f) {
                    currentTime.x = leftDp + linearChart!!.width - currentTime.width
                } else {
                    currentTime.x = leftDp + h.xPx - (currentTime.width / 2f)
                }
                // Before the first data emission, the time and volume labels keep their old text
                // and no percentage is posted, though the price label is already updated.
                val chartData = vm.chartLiveData.value ?: return
                currentTime.text = chartData.toTime(e.x)

                currentVolume.visibility = View.VISIBLE
                currentVolume.text = if (e.y >= 0f) chartData.toVolume(e.x, vm.currency) else ""
                if (chartData.points.isNotEmpty()) {
                    // Posts the change relative to the selected value, as computed by
                    // getPercentage, only when the data has points.
                    detailVm?.percentChange?.postValue(chartData.getPercentage(e.y))
                }
            }
        })

        candleStickChart?.prepare(lineWidth, vm.currency, requireContext())
        // Mirrors the line listener but shows two labels, the candle's high above the touch point
        // and its low below it.
        candleStickChart?.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onNothingSelected() {
                currentPrice.visibility = View.INVISIBLE
                currentPrice2.visibility = View.INVISIBLE
                currentTime.visibility = View.INVISIBLE
                currentVolume.visibility = View.INVISIBLE
                detailVm?.percentChange?.postValue(pricePercentChangeFloat)
            }

            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // Only candle entries with a highlight update anything; any other selection leaves
                // the labels unchanged.
                if (e is CandleEntry && h != null) {
                    currentPrice.visibility = View.VISIBLE
                    currentPrice2.visibility = View.VISIBLE
                    // The high label sits wholly above the touch point with a 1dp gap, and the low
                    // label starts 5dp plus lineWidth below it.
                    currentPrice.y = h.yPx - (currentPrice.height) - 1f.toPx(requireContext())
                    currentPrice2.y = h.yPx + 5f.toPx(requireContext()) + lineWidth
                    currentPrice.text = if (e.high >= 0f) e.high.price(vm.currency) else ""
                    currentPrice2.text = if (e.low >= 0f) e.low.price(vm.currency) else ""

                    currentTime.visibility = View.VISIBLE
                    // the time label is kept inside the bounds of the candle chart
                    if (h.xPx < leftDp + currentTime.width / 2f) {
                        currentTime.x = leftDp
                    } else if (candleStickChart!!.width != 0 && h.xPx > rightDp + candleStickChart!!.width - currentTime.width / 2f) {
                        currentTime.x = leftDp + candleStickChart!!.width - currentTime.width
                    } else {
                        currentTime.x = leftDp + h.xPx - (currentTime.width / 2f)
                    }
                    val chartData = vm.chartLiveData.value ?: return
                    currentTime.text = chartData.toTime(e.x)

                    currentVolume.visibility = View.VISIBLE
                    currentVolume.text = if (e.y >= 0f) chartData.toVolume(e.x, vm.currency) else ""
                    if (chartData.points.isNotEmpty()) {
                        detailVm?.percentChange?.postValue(chartData.getPercentage(e.y))
                    }
                }
            }
        })

        barChart?.prepare(requireContext())
        // X-axis labels are built from the latest chart data at draw time. They are empty when no
        // data has arrived or toTime returns null.
        barChart?.xAxis?.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val chartData = vm.chartLiveData.value
                if (chartData != null) {
                    val time = chartData.toTime(value)
                    if (time != null) return time
                }
                return ""
            }
        }

        // Each tab selects itself, forwards its scale to the view model and saves that scale as a
        // preference. setCurrentZoom also disables the selected tab.
        hour1?.clickListener2 {
            setCurrentZoom(hour1)
            vm.onScaleChanged(SCALE.HOUR, requireContext())
            prefManager.setScale(SCALE.HOUR.value)
        }

        day1?.clickListener2 {
            setCurrentZoom(day1)
            vm.onScaleChanged(SCALE.DAY, requireContext())
            prefManager.setScale(SCALE.DAY.value)
        }

        day7?.clickListener2 {
            setCurrentZoom(day7)
            vm.onScaleChanged(SCALE.WEEK, requireContext())
            prefManager.setScale(SCALE.WEEK.value)
        }

        day30?.clickListener2 {
            setCurrentZoom(day30)
            vm.onScaleChanged(SCALE.MONTH, requireContext())
            prefManager.setScale(SCALE.MONTH.value)
        }

        day180?.clickListener2 {
            setCurrentZoom(day180)
            vm.onScaleChanged(SCALE.MONTH6, requireContext())
            prefManager.setScale(SCALE.MONTH6.value)
        }

        day360?.clickListener2 {
            setCurrentZoom(day360)
            vm.onScaleChanged(SCALE.YEAR, requireContext())
            prefManager.setScale(SCALE.YEAR.value)
        }

        all?.clickListener2 {
            setCurrentZoom(all)
            vm.onScaleChanged(SCALE.ALL, requireContext())
            prefManager.setScale(SCALE.ALL.value)
        }

        // The initial tab comes from the view model's stored state before any data arrives; the
        // observer below sets it again on each emission.
        setCurrentZoom(getZoomTextViewByType(vm.chartState.first))

        // The icon shows the type the toggle switches to: the line icon while candles are shown,
        // and the candle icon otherwise.
        candleStickSwitch.clickListener2(CandleToggleListener(vm, this, candleStickSwitch))
        candleStickSwitch.setImageResource(if (vm.chartState.second) R.drawable.linear_chart else R.drawable.candlestick_light)
        fullScreen.clickListener2 {
            openFullScreen()
        }

        // Observed with viewLifecycleOwner, so these callbacks stop when the view is destroyed and
        // are registered again in the next onViewCreated.
        vm.chartLoadingLiveData.observe(viewLifecycleOwner, Observer(LoadingVisibilityFunction(progress)))
        // Each emission re-syncs the tab and the toggle icon from the data's own chartState, so
        // they always match what is drawn.
        vm.chartLiveData.observe(viewLifecycleOwner, Observer({ chartData ->
            setCurrentZoom(getZoomTextViewByType(chartData.chartState.first))
            candleStickSwitch.setImageResource(if (chartData.chartState.second) R.drawable.linear_chart else R.drawable.candlestick_light)
            drawChart(chartData)
        }))
    }

    /**
     * The when expression has no else branch, so a new SCALE value needs its own branch here.
     */
    private fun getZoomTextViewByType(scale: SCALE): TextView? {
        return when (scale) {
            SCALE.HOUR -> hour1
            SCALE.DAY -> day1
            SCALE.WEEK -> day7
            SCALE.MONTH6 -> day180
            SCALE.YEAR -> day360
            SCALE.ALL -> all
            SCALE.MONTH -> day30
        }
    }

    /**
     * Does nothing without the view model or when the host activity is not MainActivity.
     */
    private fun openFullScreen() {
        val vm = chartVm ?: return
        (activity as? MainActivity)?.openDetailFull(vm.getSymbol(), vm.currency)
    }

    /**
     * Resets every tab to the deselected style and enables it, then marks the given tab selected
     * and disables it. A null argument leaves all tabs deselected. The tab's text, formatted with
     * price_stats_format, is posted to scaleChange.
     */
    private fun setCurrentZoom(tappedTextView: TextView?) {
        val zoomTabs = listOf(hour1, day1, day7, day30, day180, day360, all)
        zoomTabs.forEach { text ->
            text?.let {
                it.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_light))
                it.setBackgroundResource(R.drawable.day_rect_deselected)
                it.isEnabled = true
            }
        }

        tappedTextView?.setBackgroundResource(R.drawable.day_rect_selected)
        tappedTextView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        tappedTextView?.isEnabled = false

        detailVm?.scaleChange?.postValue(String.format(getString(R.string.price_stats_format), tappedTextView?.text))
    }

    private fun drawChart(chartData: ChartCombinedData) {
        // Only the chart for the current type is visible; this method never changes the bar
        // chart's visibility.
        linearChart?.visibility = if (chartData.chartState.second) View.GONE else View.VISIBLE
        candleStickChart?.visibility = if (chartData.chartState.second) View.VISIBLE else View.GONE
        // When there are points, the visible chart and the bar chart get new datasets and the
        // hidden chart keeps whatever it held.
        if (chartData.points.isNotEmpty()) {
            if (chartData.chartState.second) {
                val candleData = chartData.candleData
                if (candleData != null) {
                    candleStickChart?.data = candleData
                    candleStickChart?.invalidate()
                    candleStickChart?.zoom(0f, 0f, 0f, 0f)
                    // Posts the dataset's y maximum and minimum as a pair to the shared view model
                    // for the header.
                    detailVm?.maxMinChange?.postValue(candleData.yMax to candleData.yMin)
                } else {
                    candleStickChart?.data = null
                    candleStickChart?.invalidate()
                }
            } else {
                val lineData = chartData.lineData
                if (lineData != null) {
                    linearChart?.data = lineData
                    linearChart?.invalidate()
                    detailVm?.maxMinChange?.postValue(lineData.yMax to lineData.yMin)
                } else {
                    linearChart?.data = null
                    linearChart?.invalidate()
                }
            }
            val barData = chartData.barData
            if (barData != null) {
                barChart?.data = barData
                barChart?.invalidate()
            } else {
                barChart?.data = null
                barChart?.invalidate()
            }
            val points = chartData.points
            // Percent change from the first to the last close, e.g. closes 200 then 250 give (250
            // / 200 - 1) * 100 = 25. It needs at least two points, a non-negative last close and a
            // positive first close; otherwise the previous value is kept.
            if (points.size > 1 && points[points.size - 1].close >= 0 && points[0].close > 0) {
                val firstClose = points[0].close.toFloat()
                pricePercentChangeFloat = (points[points.size - 1].close.toFloat() / firstClose - 1f) * 100f
                detailVm?.percentChange?.postValue(pricePercentChangeFloat)
            }

            // The one-time hint is considered only after a draw that had points.
            showHintIfNeed()
            srcLabel?.text = chartData.source
        } else {
            // With no points, only the chart for the current type and the bar chart are cleared
            // and an error is shown. pricePercentChangeFloat and the source label keep their
            // previous values.
            if (chartData.chartState.second) {
                candleStickChart?.data = null
                candleStickChart?.invalidate()
            } else {
                linearChart?.data = null
                linearChart?.invalidate()
            }
            barChart?.data = null
            barChart?.invalidate()

            showError(getString(R.string.no_chart_data_msg))
        }
    }

    /**
     * Shows the hint dialog at most once. The flag is saved right after show, so later draws skip
     * the dialog however it was dismissed.
     */
    private fun showHintIfNeed() {
        if (!prefManager.chartHintShown()) {
            AlertDialog.Builder(requireContext())
                .setView(LayoutInflater.from(requireContext()).inflate(R.layout.dialog_chart_hint, null, false))
                .setPositiveButton(getString(R.string.ok), null)
                .create()
                .show()

            prefManager.chartHintShawn(true)
        }
    }

    companion object {
        const val animationEnabled = false
        const val animationDuration = 500
        /**
         * Stores the arguments under the keys the lazy properties read; a null currency2 reads
         * back as null.
         */
        fun newInstance(chartId: Int, currency: String, currency2: String?): ChartFragment {
            val frag = ChartFragment()
            val bundle = Bundle()
            bundle.putInt("c_id", chartId)
            bundle.putString("currency", currency)
            bundle.putString("second_currency", currency2)
            frag.arguments = bundle
            return frag
        }
    }
}
