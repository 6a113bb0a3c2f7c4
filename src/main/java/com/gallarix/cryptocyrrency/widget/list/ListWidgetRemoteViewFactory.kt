/*
 * Builds the rows of a list app widget: each WidgetItem becomes a RemoteViews row with symbol, one
 * or two prices, a percent change and a small line chart drawn into a bitmap. onCreate injects
 * dependencies, sizes the chart bitmap and loads items from the repository. onCreate and
 * onDataSetChanged reload items and top up chartCache through fetchChartDataIfNeed, while
 * getViewAt only reads that cache. Chart size lives in the companion, so every factory instance
 * draws at the size set by the latest onCreate.
 */
package com.gallarix.cryptocyrrency.widget.list

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Paint.Style
import android.graphics.Path
import android.graphics.Shader
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import androidx.core.content.ContextCompat

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.util.AppUtils
import com.gallarix.cryptocyrrency.util.NetworkHelper
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.appComponent
import com.gallarix.cryptocyrrency.util.price
import com.gallarix.cryptocyrrency.util.toPx
import com.gallarix.cryptocyrrency.util.log.MyLog

import java.util.Locale

import javax.inject.Inject

class ListWidgetRemoteViewFactory(private val context: Context, intent: Intent) :
        RemoteViewsService.RemoteViewsFactory {

  companion object {
    /**
     * Chart bitmap size in pixels, shared by all factories; the start value of 1 keeps
     * Bitmap.createBitmap valid before onCreate sets the real size.
     */
    var bitmapWidth = 1
    var bitmapHeight = 1
    const val TAG = "Widget"

    /**
     * xt trên trục X, tính từ trái sang phải
     */
    private fun inBoundX(i: Int, width: Int, plots: List<Float>): Float {
      // Points sit at equal steps of width / size from x = 0, but the last one is pulled in to
      // width - delta/2; e.g. width 120 and 4 plots give x = 0, 30, 60, 105.
      val delta = width.toFloat() / plots.size
      return if (i == plots.size - 1) "$width".toFloat() - (delta / 2) else delta * i
    }

    /**
     * vị trí y trên trục Y, tính từ trên xuống
     */
    private fun inBoundY(i: Int, height: Int, plots: List<Float>, min: Float, max: Float): Float {
      // An index outside the list maps to the bottom edge.
      if (i < 0 || i >= plots.size) return "$height".toFloat()

      // Scales the value to 0..1 between min and max; a flat chart (min = max) sits at 0.5. The
      // next line flips it, so max is drawn at y = 0 (top) and min at the bottom.
      val p = if (max == min) 0.5f else (plots[i] - min) / (max - min)

      // E.g. height 30, min 10, max 20 and a value of 15 give p = 0.5 and y = 15.
      return "$height".toFloat() - p * "$height".toFloat()
    }

    /**
     * Draws the series as an antialiased stroke plus a fill under it that fades from gradientColor
     * at the top to transparent at the bottom, on a fresh bitmap of the shared size; an empty list
     * makes ps[0] throw, and the catch then returns the blank bitmap.
     */
    private fun createBitmap(plots: List<Float>, lineColor: Int,
        gradientColor: Int): Bitmap {
      val bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
      try {
        // Flat x,y pairs: point k is stored at ps[2k] and ps[2k+1].
        val ps = FloatArray(plots.size * 2)
        // Range of the series, used by inBoundY to stretch the line over the bitmap height.
        var max = 0.0f
        var min = 1.2312131E8f
        plots.forEach {
          if (it > max) max = it
          if (it < min) min = it
        }

        var i = 0
        var iter = 0
        while (i < plots.size) {
          val x = inBoundX(i, bitmapWidth, plots)
          val y = inBoundY(i, bitmapHeight, plots, min, max)

          ps[iter] = x
          ps[iter + 1] = y

          i += 1
          iter += 2
        }

        val path = Path()
        // The path starts at the first point and then visits every point in order, giving one
        // polyline.
        path.moveTo(ps[0], ps[1])
        var j = 0
        while (j < plots.size * 2) {
          path.lineTo(ps[j], ps[j + 1])
          j += 2
        }

        val paint = Paint()
        paint.style = Style.STROKE
        paint.color = lineColor
        paint.isAntiAlias = true
        paint.strokeWidth = 3 * 2f

        val canvas = Canvas(bitmap)
        canvas.drawPath(path, paint)

        // The fill outline copies the line, drops to the bottom at the last point's x (the same
        // width - delta/2 as inBoundX) and runs to the bottom-left corner; FILL closes it back to
        // the first point.
        val bgPath = Path(path)
        val delta = "$bitmapWidth".toFloat() / plots.size
        bgPath.lineTo("$bitmapWidth".toFloat() - delta / 2, "$bitmapHeight".toFloat())
        bgPath.lineTo(0f, "$bitmapHeight".toFloat())

        val bgPaint = Paint()
        bgPaint.style = Style.FILL

        // Vertical gradient: x stays at the centre while colour runs from gradientColor at y = 0
        // to transparent at the bottom edge.
        val shader = LinearGradient(
            "$bitmapWidth".toFloat() / 2,
            0f,
            "$bitmapWidth".toFloat() / 2,
            "$bitmapHeight".toFloat(),
            gradientColor,
            Color.TRANSPARENT,
            Shader.TileMode.MIRROR
        )
        bgPaint.shader = shader

        canvas.drawPath(bgPath, bgPaint)
      } catch (e: Exception) {
        // a failed render keeps whatever was drawn so far
      }
      return bitmap
    }
  }

  @Inject
  lateinit var networkHelper: NetworkHelper


  @Inject
  lateinit var repository: Repository

  /**
   * Id of the widget this factory serves, read from the launching intent (0 if the extra is
   * absent) and passed to repository.buildWidget to pick the rows.
   */
  private var mAppWidgetId: Int = 0

  private var items: List<WidgetItem> = emptyList()

  init {
    mAppWidgetId = intent.getIntExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID,
        0
    )

  }

  /**
   * Chart points per item, keyed like cacheId() as "<coinId>_AND_<percentType>", paired with the
   * time in milliseconds they were fetched.
   */
  private val chartCache = mutableMapOf<String, Pair<Long, List<Float>>>()

  /**
   * Returns early when there is no network or when AppUtils.isMain() is true. Otherwise it
   * collects items with no cache entry or one older than 60 seconds (60 * 1000 ms) and requests
   * charts for their distinct non-empty ids in one call. The first item's percent type is used for
   * the whole request, so the written keys match cacheId() only for items sharing that type.
   */
  private fun fetchChartDataIfNeed() {
    if (!networkHelper.isAvailable()) return

    if (AppUtils.isMain()) return

    val itemsNeedRequest =  mutableListOf<WidgetItem>().apply {
      items.forEach {
        val dataCache =  chartCache.getOrElse(it.cacheId()) { null }

        if(dataCache == null){
          add(it)
        }else{
          val (createTime, _) =  dataCache
          if (System.currentTimeMillis() - createTime > 60 * 1000){
            add(it)
          }

        }
      }
    }

    // items[0] is reached only when itemsNeedRequest is non-empty, so items cannot be empty here;
    // nothing is requested when the first item hides the percent change.
    if (itemsNeedRequest.isEmpty() || items[0].percentType == OHLC.HIDE) return

    val ids = itemsNeedRequest.mapNotNull {
      if (it.id.isNotEmpty()) it.id
      else null
    }.toSet().toList()

    if (ids.isEmpty()) return

    val percentType = items[0].percentType

    // Each returned coin gets a fresh timestamp, and its key is built like WidgetItem.cacheId() so
    // getViewAt can find it.
    repository.requestChartSync(percentType.value, ids)
        .forEach { (coinId: String, plots: List<Float>) ->
          chartCache["${coinId}_AND_$percentType"] = System.currentTimeMillis() to plots
        }
  }

  private fun fetchData() = repository.buildWidget(mAppWidgetId)


  override fun getCount() = items.size

  override fun getViewAt(position: Int): RemoteViews {

    val row = RemoteViews(
        context.packageName,
        R.layout.item_widget_list
    )

    // A position past the current list gets the bare layout.
    if (position >= items.size) return row // Empty view
    val item = items[position]

    val textColor = ContextCompat.getColor(context, item.getTextColorRes())

    row.setTextColor(R.id.symbol, textColor)
    row.setTextViewText(R.id.symbol, item.symbol)

    row.setTextColor(R.id.price, textColor)
    row.setTextViewText(R.id.price, item.price.price(item.currency))

    if (item.secondCurrency != null) {
      row.setViewVisibility(R.id.price2, View.VISIBLE)
      row.setTextColor(R.id.price2, textColor)
      row.setTextViewText(R.id.price2, item.secondPrice.price(item.secondCurrency))
    } else {
      row.setViewVisibility(R.id.price2, View.GONE)
    }

    row.setTextColor(R.id.percentage_change, textColor)
    row.setTextViewText(R.id.percentage_change, item.getPercentFormatted(context))

    // A change above zero draws the chart in the success colour; zero or negative uses alert.
    val chartColor = if (item.getCriteria() > 0) {
      ContextCompat.getColor(context, R.color.success)
    } else {
      ContextCompat.getColor(context, R.color.alert)
    }

    // A missing entry yields an empty list, so no chart bitmap is set and the image view keeps
    // what the layout defines.
    val (_, plots: List<Float>) = chartCache.getOrElse(item.cacheId()) {
      System.currentTimeMillis() to emptyList()
    }


    if (plots.isNotEmpty()) {
      val gradientColor = if (item.getCriteria() > 0) ContextCompat.getColor(context,
          R.color.chart_positive_top_color)
      else ContextCompat.getColor(context, R.color.chart_negative_top_color)
      row.setImageViewBitmap(R.id.image_chart, createBitmap(plots, chartColor, gradientColor))
    }

    // Fill-in extras are merged into the collection's click template, naming the coin, chart and
    // currencies in upper case.
    val extras = Intent()
    extras.putExtra("coin_id", item.id)
    extras.putExtra("c_id", item.chartId)
    extras.putExtra("currency", item.currency.uppercase(Locale.ROOT))
    if (item.secondCurrency != null)
      extras.putExtra("second_currency", item.secondCurrency.uppercase(Locale.ROOT))
    row.setOnClickFillInIntent(R.id.widget_item, extras)

    return row
  }

  override fun getLoadingView() = null

  override fun getViewTypeCount() = 1


  override fun getItemId(position: Int) = position.toLong()

  override fun hasStableIds() = true


  /**
   * Injection must come first because fetchData and fetchChartDataIfNeed use the lateinit
   * repository and networkHelper; the bitmap size comes from 123 and 30 passed through toPx.
   */
  override fun onCreate() {
    context.appComponent.injectListWidget(this)

    bitmapWidth = context.run {
      123f.toPx(this).toInt()
    }
    bitmapHeight = context.run {
      30f.toPx(this).toInt()
    }
    chartCache.clear()
    items = fetchData()
    fetchChartDataIfNeed()
  }

  /**
   * Reloads the rows for this widget and refetches only missing charts or those older than 60
   * seconds.
   */
  override fun onDataSetChanged() {
    MyLog.info(TAG, "onDataSetChanged: widgetId=$mAppWidgetId")
    items = fetchData()

    fetchChartDataIfNeed()
  }

  /**
   * Drops rows and cached charts so the factory holds no data after teardown.
   */
  override fun onDestroy() {
    items = emptyList()
    chartCache.clear()
  }
}
