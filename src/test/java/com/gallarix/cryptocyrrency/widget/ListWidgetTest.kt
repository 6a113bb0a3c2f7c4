/*
 * Robolectric tests for the list widget. Each test creates a widget through the shadow
 * AppWidgetManager, optionally configures it by clicking through ListWidgetConfigure's dialogs and
 * dragging its rows, then refreshes it. Results are checked in three places: the Realm
 * WidgetListObject rows, the view the host last inflated for the widget id, and the row views that
 * ListWidgetService's factory builds. Expected prices, ids and rates are computed from
 * stubs/coindata/coins.json, so the assertions follow that file. Most steps finish asynchronously,
 * so each click is paired with TestApp.waitUntil on a visible result or with idling the main
 * looper. A configuration must be saved before storedRows, refresh or rows can reflect it.
 */
package com.gallarix.cryptocyrrency.widget

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.TestApp
import com.gallarix.cryptocyrrency.data.db.WidgetListObject
import com.gallarix.cryptocyrrency.util.COLOR
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.getName
import com.gallarix.cryptocyrrency.util.getShortName
import com.gallarix.cryptocyrrency.util.price
import com.gallarix.cryptocyrrency.widget.list.ListWidgetProvider
import com.gallarix.cryptocyrrency.widget.list.ListWidgetService
import com.gallarix.cryptocyrrency.widget.list.configure.ListWidgetConfigure
import com.gallarix.cryptocyrrency.widget.list.configure.WidgetSettingsAdapter
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.realm.Realm
import io.realm.Sort
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.FileReader
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlin.concurrent.thread

/**
 * The home-screen list widget with Robolectric's AppWidgetManager as host: the configure screen the host opens with the
 * widget id, the provider's updates and actions, and the rows ListWidgetService serves, against the coin-data stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ListWidgetTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val manager get() = AppWidgetManager.getInstance(ctx)
    /**
     * The shadow AlarmManager lets the tests read the scheduled alarms and fire one at once,
     * instead of waiting for its interval.
     */
    private val alarms get() = shadowOf(ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    /**
     * The path is relative to the working directory, so the tests must run from the project root.
     * JUnit makes a new instance per test, so the file is parsed at most once per test.
     */
    private val data: JsonObject by lazy { JsonParser.parseReader(FileReader("stubs/coindata/coins.json")).asJsonObject }

    /**
     * A linear search of the "coins" array. first throws NoSuchElementException for an unknown
     * symbol, so a typo fails the test rather than giving null.
     */
    private fun coin(symbol: String) = data["coins"].asJsonArray.map { it.asJsonObject }.first { it["symbol"].asString == symbol }

    @Before
    fun host() {
        // The value read here is discarded, so only the side effect of reading TestApp.server
        // before each test matters.
        TestApp.server
        // The host inflates every update afresh (into an AppWidgetHostView), so the list's remote adapter is bound.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true)
    }

    /**
     * Runs the tasks already posted to the main looper without moving the clock. Delayed work
     * needs idleFor instead, as save and the swipe steps use.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Measures and lays out at a fixed 1080 by 4000 px so a RecyclerView binds and positions its
     * rows. findViewHolderForAdapterPosition and the touch coordinates below depend on that. The
     * tall height leaves room for the short lists used here.
     */
    private fun layout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 4000)
    }

    private fun children(v: ViewGroup) = (0 until v.childCount).map { v.getChildAt(it) }

    /**
     * Collects the text depth-first from visible TextViews only; a hidden parent hides the text of
     * all its descendants. Buttons are TextViews, so their labels count too. For example, a row
     * with a visible "BTC" and a GONE price gives ["BTC"].
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> children(v).flatMap { texts(it) }
        else -> emptyList()
    }

    /**
     * setAlwaysRecreateViewsDuringUpdate makes every update produce a new view for the id. Callers
     * therefore fetch it again after each update rather than keep an old one, as the lambdas in
     * the later tests do.
     */
    private fun widget(id: Int) = shadowOf(manager).getViewFor(id)

    /** What the host reads from the manifest receiver's appwidget-provider xml: the first layout and the configure screen. */
    private fun providerXml(): Pair<Int, String> {
        // The provider's appwidget-provider xml is reached through the receiver's meta-data, as a
        // launcher would find it.
        val receiver = ctx.packageManager.getReceiverInfo(ComponentName(ctx, ListWidgetProvider::class.java), PackageManager.GET_META_DATA)
        val xml = receiver.loadXmlMetaData(ctx.packageManager, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)
        // Skips the parser's start-of-document and any events before the root tag, so the
        // attributes are read from appwidget-provider.
        while (xml.name != "appwidget-provider") xml.next()
        val android = "http://schemas.android.com/apk/res/android"
        return xml.getAttributeResourceValue(android, "initialLayout", 0) to xml.getAttributeValue(android, "configure")
    }

    private fun addWidget(): Int {
        // Binding a new id triggers the provider's first update. refreshing_time starts as "..."
        // and, for a widget with no stored rows, later shows R.string.no_elements, as the first
        // test checks.
        val id = shadowOf(manager).createWidget(ListWidgetProvider::class.java, R.layout.list_widget)
        TestApp.waitUntil { widget(id).findViewById<TextView>(R.id.refreshing_time).text != "..." }
        return id
    }

    /** Opens the configure screen as the widget host does, with the widget id, and waits for it to load. */
    private fun openConfigure(widgetId: Int): ListWidgetConfigure {
        // setup() runs create, start and resume. The intent carries the same action and extra the
        // host sends when a widget is added.
        val activity = Robolectric.buildActivity(
            ListWidgetConfigure::class.java,
            Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        ).setup().get()
        // The progress layout is hidden once the screen has loaded its settings.
        TestApp.waitUntil { activity.findViewById<View>(R.id.widget_create_progress_layout).visibility == View.GONE }
        return activity
    }

    private fun recycler(a: Activity) = a.findViewById<RecyclerView>(R.id.widget_create_recycler)
    /**
     * The adapter's items and header are read directly to check what the screen holds, apart from
     * what it displays.
     */
    private fun settings(a: Activity) = recycler(a).adapter as WidgetSettingsAdapter

    /**
     * The last DialogFragment in the manager is taken as the open one. requireDialog throws if
     * that fragment has no dialog yet.
     */
    private fun dialog(a: ListWidgetConfigure) = a.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireDialog()

    /** Clicks the row showing [text] in the open selection dialog's list. */
    private fun choose(a: ListWidgetConfigure, listId: Int, text: String) {
        // Runs the pending fragment transaction first, so the dialog and its list exist before the
        // lookup.
        idle()
        val list = dialog(a).findViewById<RecyclerView>(listId)
        // The dialog's list is filled asynchronously, so this waits until it has at least one
        // item.
        TestApp.waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        layout(list)
        // `text in texts(it)` matches a whole string, so "BTC" does not match a row that only
        // shows "BTCB". first throws if no laid-out row shows the text.
        children(list).first { text in texts(it) }.performClick()
        idle()
    }

    /** Adds a coin through the add button and SelectCryptoDialog; waits for its preview price and for its refresh to end
     * (the progress layer that keeps touches off the list meanwhile is gone). */
    private fun addCoin(a: ListWidgetConfigure, symbol: String) {
        a.findViewById<View>(R.id.widget_create_add_coin_bottom).performClick()
        choose(a, R.id.dialog_list_view, symbol)
        // A price of 0 means the coin's data has not loaded yet. Checking the last item's symbol
        // ties the wait to the coin just added.
        TestApp.waitUntil { settings(a).items.lastOrNull()?.let { it.symbol == symbol && it.currentPrice > 0 } == true &&
            a.findViewById<View>(R.id.widget_create_progress_layout).visibility == View.GONE }
    }

    private fun save(a: ListWidgetConfigure) {
        a.findViewById<View>(R.id.widget_create_save).performClick()
        // The screen finishes itself after saving. Its result must be RESULT_OK for the host to
        // keep the widget.
        TestApp.waitUntil { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // then it tells the widget its data changed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    /**
     * The coins are added in argument order, and that order becomes the stored position order that
     * storedRows returns.
     */
    private fun configure(widgetId: Int, vararg symbols: String) = openConfigure(widgetId).also { a ->
        symbols.forEach { addCoin(a, it) }
        save(a)
    }

    private fun refresh(widgetId: Int) {
        // The widget view is fetched again on every poll, because the update replaces it.
        widget(widgetId).findViewById<View>(R.id.btn_refresh).performClick()
        TestApp.waitUntil { widget(widgetId).findViewById<TextView>(R.id.refreshing).text == ctx.getString(R.string.updated) }
    }

    /**
     * copyFromRealm detaches the objects, so they stay readable after use closes the Realm.
     * Sorting by position gives the order shown in the configure list.
     */
    private fun storedRows(widgetId: Int): List<WidgetListObject> = Realm.getDefaultInstance().use {
        it.copyFromRealm(it.where(WidgetListObject::class.java).equalTo("widgetId", widgetId).sort("position", Sort.ASCENDING).findAll())
    }

    /** The rows ListWidgetService serves for the intent the provider gave the widget's list: its factory is created on
     * the main thread, then the host asks for data and rows on a binder thread. */
    private fun rows(widgetId: Int): List<RemoteViews> {
        val list = widget(widgetId).findViewById<ListView>(R.id.list_view)
        // RemoteViewsAdapter keeps the service intent privately, so reflection reads the exact
        // intent the provider set on the list.
        val intent = ReflectionHelpers.callInstanceMethod<Intent>(list.adapter, "getRemoteViewsServiceIntent")
        val factory = Robolectric.buildService(ListWidgetService::class.java, intent).create().get().onGetViewFactory(intent)
        factory.onCreate()
        lateinit var rows: List<RemoteViews>
        // A thread's end happens-before join returns, so rows is visible afterwards. If the
        // factory throws on the thread, rows stays unset and reading it fails with
        // UninitializedPropertyAccessException.
        thread {
            factory.onDataSetChanged()
            rows = (0 until factory.count).map { factory.getViewAt(it) }
        }.join()
        return rows
    }

    /**
     * The FrameLayout supplies layout parameters for the inflated row; the row is not attached to
     * it.
     */
    private fun shown(row: RemoteViews) = row.apply(ctx, FrameLayout(ctx))

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun configuredCoinsAreStoredInOrderAndTheUpdateShowsThemWithPrices() {
        // The host reads these two attributes to inflate the first layout and to decide to open
        // ListWidgetConfigure when a widget is added.
        assertEquals(R.layout.list_widget to ListWidgetConfigure::class.java.name, providerXml())
        val widgetId = addWidget()
        // A widget with no stored coins shows no_elements where the update time would be.
        assertEquals(ctx.getString(R.string.no_elements), text(widget(widgetId), R.id.refreshing_time))

        val configure = openConfigure(widgetId)
        addCoin(configure, "BTC")
        addCoin(configure, "ETH")
        val preview = recycler(configure).also { layout(it) }
        // The expected texts use the app's own price formatting of the USD prices from coins.json,
        // so they match what the preview and the rows show.
        val prices = listOf("BTC", "ETH").map { coin(it)["price"].asFloat.price("USD") }
        // containsAll, because the preview also holds header and label texts besides the prices.
        assertTrue(texts(preview).containsAll(prices))
        save(configure)
        assertEquals(widgetId, shadowOf(configure).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        // bitcoin then ethereum: position order follows the order of the addCoin calls.
        assertEquals(listOf("bitcoin", "ethereum"), storedRows(widgetId).map { it.coinId })

        refresh(widgetId)
        // After a successful refresh the time is shown as HH:mm:ss.
        assertTrue(text(widget(widgetId), R.id.refreshing_time).matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
        val rows = rows(widgetId).map { shown(it) }
        assertEquals(listOf("BTC", "ETH"), rows.map { text(it, R.id.symbol) })
        assertEquals(prices, rows.map { text(it, R.id.price) })
        // sparklines drawn from /ohlc_metrics/get_by_ids
        assertTrue(rows.all { it.findViewById<ImageView>(R.id.image_chart).drawable is BitmapDrawable })
    }

    @Test
    fun draggingARowSwapsTheOrderAndSwipingRemovesOne() {
        val widgetId = addWidget()
        val configure = openConfigure(widgetId)
        listOf("BTC", "ETH", "SOL").forEach { addCoin(configure, it) }
        // Scrolls to the top before layout so adapter positions map to the on-screen offsets used
        // for the touches.
        val list = recycler(configure).also { it.scrollToPosition(0); layout(it) }
        val time = SystemClock.uptimeMillis()
        // One timestamp serves as both down time and event time for every event; the events go to
        // the RecyclerView so its item touch handling sees them.
        fun touch(action: Int, x: Float, y: Float) = list.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        // drag ETH by its handle above BTC
        val eth = list.findViewHolderForAdapterPosition(2)!!.itemView
        val handle = eth.findViewById<View>(R.id.item_widget_drag)
        // The handle's left and top are taken relative to the row, and the row's are taken
        // relative to the list, so the sum is the handle's centre in list coordinates.
        val x = eth.left + handle.left + handle.width / 2f
        val y = eth.top + handle.top + handle.height / 2f
        touch(MotionEvent.ACTION_DOWN, x, y)
        // Four moves of 0.4 row height each reach 1.6 rows up, past BTC's midpoint, so the rows
        // swap before the release at the same height.
        for (step in 1..4) touch(MotionEvent.ACTION_MOVE, x, y - eth.height * 0.4f * step)
        touch(MotionEvent.ACTION_UP, x, y - eth.height * 1.6f)
        // The adapter's order changes during the drag, before anything is saved.
        assertEquals(listOf("ETH", "BTC", "SOL"), settings(configure).items.map { it.symbol })
        // swipe SOL away
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        layout(list)
        // After the swap SOL is still at position 3.
        val sol = list.findViewHolderForAdapterPosition(3)!!.itemView
        val sy = sol.top + sol.height / 2f
        touch(MotionEvent.ACTION_DOWN, 300f, sy)
        // Each move is 15% of the 1080 px width: 462, 624, 786 and 948 px from a start of 300. The
        // release at 948 px is 60% of the width past the start, far enough to dismiss the row.
        for (step in 1..4) touch(MotionEvent.ACTION_MOVE, 300f + list.width * 0.15f * step, sy)
        touch(MotionEvent.ACTION_UP, 300f + list.width * 0.6f, sy)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("ETH", "BTC"), settings(configure).items.map { it.symbol })
        save(configure)
        // The stored rows keep the dragged order and leave out the swiped coin.
        assertEquals(listOf("ethereum", "bitcoin"), storedRows(widgetId).map { it.coinId })
    }

    @Test
    fun aRowClickOpensTheDetailOfThatCoin() {
        val widgetId = addWidget()
        // ETH is added first, so BTC is row 1 in the list the service serves.
        configure(widgetId, "ETH", "BTC")
        // the periodic update (every 5 minutes) refreshes all widgets
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        TestApp.waitUntil { text(widget(widgetId), R.id.refreshing) == ctx.getString(R.string.updated) }
        // Waiting for the updated text after the alarm shows that the alarm's update reaches this
        // widget.
        val btc = rows(widgetId)[1]
        // A click sends the list's template with the row's fill-in intent (RemoteViewsService marks rows as collection items).
        ReflectionHelpers.callInstanceMethod<Any>(btc, "addFlags",
            ClassParameter.from(Int::class.javaPrimitiveType, ReflectionHelpers.getStaticField<Int>(RemoteViews::class.java, "FLAG_WIDGET_IS_COLLECTION_CHILD")))
        // The row's fill-in click is kept as a tag under the framework's internal fillInIntent id,
        // so it is read back through reflection.
        val response = shown(btc).getTag(ReflectionHelpers.getStaticField(Class.forName("com.android.internal.R\$id"), "fillInIntent"))
        val fillIn = ReflectionHelpers.getField<Intent>(response, "mFillIntent")
        // No second currency is configured, so second_currency is absent and reads as null. c_id
        // is the coin's cid from coins.json.
        assertEquals(listOf("bitcoin", coin("BTC")["cid"].asInt, "USD", null),
            listOf(fillIn.getStringExtra("coin_id"), fillIn.getIntExtra("c_id", 0), fillIn.getStringExtra("currency"), fillIn.getStringExtra("second_currency")))
        // The list's tag holds the template PendingIntent that the provider set. Sending it with
        // the fill-in intent merges the row's extras into it, as a host does on a click.
        val template = widget(widgetId).findViewById<ListView>(R.id.list_view).tag as PendingIntent
        template.send(ctx, 0, fillIn)
        idle()

        val started = shadowOf(ctx).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // MainActivity is built from the started intent, so it opens the detail from the row's
        // extras.
        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        idle()
        val detail = main.supportFragmentManager.findFragmentByTag("Detail")!!
        // The Detail fragment's c_id matches BTC's cid from coins.json.
        assertEquals(coin("BTC")["cid"].asInt, detail.requireArguments().getInt("c_id"))
    }

    @Test
    fun deletingTheWidgetRemovesItsRowsAndTheLastOneStopsTheUpdates() {
        val widgetId = addWidget()
        // A second widget keeps the periodic update needed after the first one is deleted.
        val other = addWidget()
        configure(widgetId, "BTC")
        configure(other, "ETH")
        // Two configured widgets still leave a single alarm, repeating every 300,000 ms (5
        // minutes).
        assertEquals(5 * 60 * 1000L, alarms.scheduledAlarms.single().intervalMs)
        val provider = ComponentName(ctx, ListWidgetProvider::class.java)
        // The broadcast goes straight to the provider, as the system sends it when a widget is
        // removed.
        ctx.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        TestApp.waitUntil { storedRows(widgetId).isEmpty() }
        // Deleting one widget leaves the rows stored for another widget untouched.
        assertEquals(listOf("ethereum"), storedRows(other).map { it.coinId })
        // The system sends ACTION_APPWIDGET_DISABLED when the provider's last widget is gone; here
        // it is sent directly.
        ctx.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider))
        idle()
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun chosenSettingsAreStoredAndShownByTheWidgetAndItsRows() {
        val widgetId = addWidget()
        val a = openConfigure(widgetId)
        addCoin(a, "BTC")
        // Position 0 is re-laid out and read again on each call, because a choice can rebind and
        // replace the header's view.
        val header = { recycler(a).also { layout(it) }.findViewHolderForAdapterPosition(0)!!.itemView }
        header().findViewById<View>(R.id.widget_header_currency_selector).performClick()
        choose(a, R.id.selection_dialog_recycler, "EUR")
        header().findViewById<View>(R.id.widget_header_currency_2_selector).performClick()
        choose(a, R.id.selection_dialog_recycler, "USD")
        header().findViewById<View>(R.id.widget_header_percent_selector).performClick()
        choose(a, R.id.selection_dialog_recycler, ctx.getString(OHLC.WEEK.getName()))
        // The colour, text and transparency selectors are used only after the extra settings have
        // been shown.
        header().findViewById<View>(R.id.widget_header_show_more_settings).performClick()
        header().findViewById<View>(R.id.widget_header_color_selector).performClick()
        choose(a, R.id.selection_dialog_recycler, ctx.getString(COLOR.RED.titleRes))
        header().findViewById<View>(R.id.widget_header_text_selector).performClick()
        idle()
        (dialog(a) as AlertDialog).listView.let { it.performItemClick(it, 1, 1) }
        header().findViewById<View>(R.id.widget_header_transparency_selector).performClick()
        idle()
        (dialog(a) as AlertDialog).run {
            // The stored transparency is the seekbar progress as set, 51 here.
            findViewById<SeekBar>(R.id.transparency_seekbar)!!.progress = 51
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        TestApp.waitUntil { a.findViewById<View>(R.id.widget_create_progress_layout).visibility == View.GONE }
        save(a)
        val stored = storedRows(widgetId).single()
        // The second currency is stored in lower case as "usd", and the period is stored as
        // OHLC.WEEK.oldValue, not the enum.
        assertEquals(listOf("EUR", "usd", OHLC.WEEK.oldValue, COLOR.RED.ordinal, 1, 51),
            listOf(stored.currency, stored.secondCurrency, stored.percentage, stored.color, stored.textColor, stored.transparency))

        refresh(widgetId)
        val bg = widget(widgetId).findViewById<ImageView>(R.id.bg)
        assertEquals(COLOR.RED.drawable, shadowOf(bg.drawable).createdFromResId)
        // The stored transparency is used directly as the background's alpha, out of 255.
        assertEquals(51, bg.imageAlpha)
        val dark = ContextCompat.getColor(ctx, R.color.dark)
        assertEquals(dark, widget(widgetId).findViewById<TextView>(R.id.refreshing).currentTextColor)
        val row = shown(rows(widgetId).single())
        val btc = coin("BTC")
        // The EUR price is the USD price times the EUR rate in coins.json. It is computed in
        // double and then formatted as a Float, as the row shows it.
        assertEquals((btc["price"].asDouble * data["rates"].asJsonObject["EUR"].asDouble).toFloat().price("EUR"), text(row, R.id.price))
        assertEquals(btc["price"].asFloat.price("USD"), text(row, R.id.price2))
        // The percentage text ends with the chosen period's short name.
        assertTrue(text(row, R.id.percentage_change).endsWith(ctx.getString(OHLC.WEEK.getShortName())))
        assertEquals(dark, row.findViewById<TextView>(R.id.price).currentTextColor)

        // the widget's settings button opens the configure screen with the stored settings
        widget(widgetId).findViewById<View>(R.id.btn_settings).performClick()
        idle()
        // The settings button starts the configure screen with this widget; the activity is built
        // from that intent.
        val edit = Robolectric.buildActivity(ListWidgetConfigure::class.java, shadowOf(ctx).nextStartedActivity).setup().get()
        TestApp.waitUntil { settings(edit).items.isNotEmpty() }
        assertEquals(ctx.getString(R.string.edit_widget), edit.supportActionBar!!.title)
        // The header holds alpha as a fraction, so multiplying by 255 gives back the stored 51.
        // currency2 is upper-cased to compare with the chosen "USD".
        assertEquals(listOf(COLOR.RED, 51, 1, "USD"), settings(edit).header.let { listOf(it.color, (it.alpha * 255).toInt(), it.textColor, it.currency2?.uppercase()) })
        assertEquals(listOf("BTC"), settings(edit).items.map { it.symbol })
    }

    /**
     * Writes a bitcoin row straight into Realm, skipping the configure screen, so only the look
     * fields differ between calls.
     */
    private fun store(widgetId: Int, color: COLOR = COLOR.DEFAULT, transparency: Int = 0, textColor: Int = 0) = Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction {
            it.insertOrUpdate(WidgetListObject().apply {
                this.widgetId = widgetId; coinId = "bitcoin"; chartId = coin("BTC")["cid"].asInt
                this.color = color.ordinal; this.transparency = transparency; this.textColor = textColor; id = generateId()
            })
        }
    }

    @Test
    fun storedColourTransparencyAndTextColourGiveTheWidgetsLook() {
        val widgetId = addWidget()
        val bg = { widget(widgetId).findViewById<ImageView>(R.id.bg) }
        // no stored rows: the default background at 204
        assertEquals(listOf(COLOR.DEFAULT.drawable, 204), listOf(shadowOf(bg().drawable).createdFromResId, bg().imageAlpha))
        // The transparency cycles through 0, 1, 128 and 255 by index, and the text colour
        // alternates between 0 and 1. For example, i = 5 gives transparency 1 and text colour 1,
        // which is dark.
        COLOR.values().forEachIndexed { i, color ->
            val transparency = listOf(0, 1, 128, 255)[i % 4]
            store(widgetId, color, transparency, i % 2)
            refresh(widgetId)
            assertEquals(color.drawable, shadowOf(bg().drawable).createdFromResId)
            // 0 is taken as not set
            assertEquals(if (transparency == 0) 204 else transparency, bg().imageAlpha)
            // Text colour 1 shows as R.color.dark; 0 shows as R.color.white.
            assertEquals(ContextCompat.getColor(ctx, if (i % 2 == 1) R.color.dark else R.color.white),
                widget(widgetId).findViewById<TextView>(R.id.refreshing_time).currentTextColor)
        }
    }

    @Test
    fun withoutAConnectionTheWidgetShowsTheErrorInPlaceOfTheTime() {
        // A system property named "api.url." followed by the URL overrides that base URL,
        // following the convention of CoinDataServer.URLS.
        val key = "api.url.https://cryptoapi.biz"
        val url = System.getProperty(key)
        // Binds port 0 to get a free local port, then closes the socket through use. Nothing then
        // listens there, so connections to that port are refused.
        System.setProperty(key, "http://127.0.0.1:" + ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort })
        try {
            val widgetId = addWidget()
            // A stored row gives the refresh something to fetch, so it reaches the network.
            store(widgetId)
            widget(widgetId).findViewById<View>(R.id.btn_refresh).performClick()
            TestApp.waitUntil { text(widget(widgetId), R.id.refreshing_time) == ctx.getString(R.string.no_internet) }
        } finally {
            // Restores the previous URL so the later tests reach the data server again.
            System.setProperty(key, url)
        }
    }
}
