/*
 * Runs a home-screen list widget that shows prices for stored coins and currencies. A periodic
 * alarm, the refresh button and the system's update broadcast all lead to onUpdate. For each
 * widget id, onUpdate shows a loading state and reads that widget's saved settings on an IO
 * thread. It then applies the background and text colours and asks the repository to update
 * prices; on success it binds the list to ListWidgetService and tells the manager the data
 * changed. onReceive handles the app's own actions: alarm ticks, list-row clicks that open
 * MainActivity, and the settings button that opens ListWidgetConfigure. The injected fields are
 * filled in onReceive and onDeleted, and async work is held in one CompositeDisposable that
 * onDeleted and onDisabled dispose.
 */
package com.gallarix.cryptocyrrency.widget.list

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.StrictMode
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.data.db.MyMigration
import com.gallarix.cryptocyrrency.util.COLOR
import com.gallarix.cryptocyrrency.util.NetworkHelper
import com.gallarix.cryptocyrrency.util.appComponent
import com.gallarix.cryptocyrrency.util.isNetError
import com.gallarix.cryptocyrrency.util.log.MyLog
import com.gallarix.cryptocyrrency.widget.list.configure.ListWidgetConfigure
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmConfiguration
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class ListWidgetProvider : AppWidgetProvider() {
    /**
     * The action constants are all lower case because onReceive lowercases the incoming action
     * before matching; a constant containing capitals could never match.
     */
    companion object {
        const val TAG = "WidgetProvider"
        private const val timeFormat = "HH:mm:ss"
        private const val UPDATE_ALL_WIDGETS = "update_all_widgets"
        private const val ITEM_ON_CLICK = "com.gallarix.cryptocyrrency.listitemonclick"
        private const val SETTINGS_ON_CLICK = "com.gallarix.cryptocyrrency.listsettingsonclick"
    }

    /**
     * Filled by injectListWidgetReceiver, which onReceive and onDeleted call before any work that
     * reads it.
     */
    @Inject
    lateinit var repository: Repository

    @Inject
    lateinit var networkHelper: NetworkHelper

    /**
     * Holds the settings-read and price-request subscriptions; once disposed, any later add is
     * disposed straight away.
     */
    private val disposable = CompositeDisposable()

    /**
     * Reads the widget's stored settings off the main thread, styles the views on the main thread,
     * and then hands the settings to requestInfo.
     */
    private fun getItemsInfo(
        ctx: Context,
        manager: AppWidgetManager,
        widgetID: Int,
        rv: RemoteViews
    ) {
        disposable.add(
            Single
                .fromCallable {
                    try {
                        repository.getWidgetsData(widgetID)
                    } catch (e: RuntimeException) {
                        // A RuntimeException from the read deletes the Realm file described by
                        // this schema version and migration; a failure inside that delete is only
                        // logged.
                        try {
                            Realm.deleteRealm(
                                RealmConfiguration.Builder()
                                    .schemaVersion(27)
                                    .migration(MyMigration())
                                    .build()
                            )
                        } catch (e: Throwable) {
                            MyLog.error("realm_error", "exception while delete realm", e)
                        }
                        // Empty coin and currency sets send requestInfo into its no-elements
                        // branch, so no price request is made.
                        WidgetIdsData(emptySet(), emptySet(), 0, COLOR.BLACK, 0)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ widgetsData ->
                    rv.setImageViewResource(R.id.bg, widgetsData.color.drawable)
                    rv.setInt(R.id.bg, "setImageAlpha", widgetsData.transparency)

                    val textColor = ContextCompat.getColor(ctx, widgetsData.getTextColorRes())
                    rv.setTextColor(R.id.refreshing, textColor)
                    rv.setTextColor(R.id.refreshing_time, textColor)

                    // The styled views are pushed before the price request, so the colours show
                    // even if that request later fails.
                    manager.updateAppWidget(widgetID, rv)
                    requestInfo(ctx, manager, widgetID, rv, widgetsData)
                }, { error -> MyLog.error(TAG, "error while getting from db", error) })
        )
    }

    /**
     * One template serves every row: a row's fill-in intent is merged into it, which needs
     * FLAG_MUTABLE. The merged intent comes back to onReceive as ITEM_ON_CLICK.
     */
    fun getPIntentTemplate(context: Context): PendingIntent {
        val clickPI =
            Intent(context, ListWidgetProvider::class.java).apply { action = ITEM_ON_CLICK }
        return PendingIntent
            .getBroadcast(
                context,
                0,
                clickPI,
                PendingIntent.FLAG_MUTABLE
            )
    }

    /**
     * Sends the standard update action with only this id, so the base receiver calls onUpdate for
     * this widget alone.
     */
    private fun getRefreshPIntent(
        widgetId: Int,
        context: Context
    ): PendingIntent {
        val clickPI =
            Intent(context, ListWidgetProvider::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId))
            }
        // The widget id is the request code because PendingIntents that differ only in extras
        // count as the same one; for example, widgets 3 and 8 get separate intents carrying [3]
        // and [8].
        return PendingIntent
            .getBroadcast(
                context,
                widgetId,
                clickPI,
                PendingIntent.FLAG_IMMUTABLE
            )
    }

    /**
     * Uses the same per-widget request-code scheme as the refresh button; onReceive opens the
     * configure screen for the first id in the array.
     */
    private fun getSettingsPIntent(widgetId: Int, context: Context): PendingIntent {
        val clickPI =
            Intent(context, ListWidgetProvider::class.java).apply {
                action = SETTINGS_ON_CLICK
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId))
            }
        return PendingIntent
            .getBroadcast(
                context,
                widgetId,
                clickPI,
                PendingIntent.FLAG_IMMUTABLE
            )
    }

    /**
     * Uses the device clock and locale, for example 14:05:09.
     */
    fun getTimeStr() = SimpleDateFormat(timeFormat, Locale.getDefault()).format(Date())

    /**
     * Starts the repeating alarm when the first widget is placed and cancels it when the last one
     * is removed.
     */
    private fun onWidgetStateChanged(context: Context, widgetEnabled: Boolean) {
        // Returns without doing anything if the alarm service is unavailable.
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager? ?: return
        val intent = Intent(context, ListWidgetProvider::class.java).apply {
            action = UPDATE_ALL_WIDGETS
        }
        // Request code 0 with the same action yields an equal PendingIntent on enable and on
        // disable, which is what lets cancel find the alarm set earlier.
        val pendingIntent = PendingIntent.getBroadcast(
            context, 0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        if (widgetEnabled) {
            // RTC does not wake the device; the first tick is due immediately, and later ticks
            // follow the interval as the system allows.
            alarmManager.setRepeating(
                AlarmManager.RTC,
                System.currentTimeMillis(),
                // every 5 minutes
                5 * 60 * 1000L,
                pendingIntent
            )
        } else {
            alarmManager.cancel(pendingIntent)
        }
    }

    /**
     * Updates prices for one widget and sets the status labels; the list rows themselves come from
     * ListWidgetService.
     */
    fun requestInfo(
        context: Context,
        appWidgetManager: AppWidgetManager,
        widgetID: Int,
        rv: RemoteViews,
        widgetData: WidgetIdsData
    ) {
        // Requests only when both sets have entries; for example, coins {btc} with no currencies
        // takes the else branch.
        if (!(widgetData.coinIds.isEmpty() || widgetData.currencies.isEmpty())) {
            MyLog.info(TAG, "Request prices widgetId=$widgetID, $widgetData")
            disposable.add(
                repository
                    .updateWidget(
                        widgetData.currencies.toList(),
                        widgetData.coinIds.toList()
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            rv.setTextViewText(R.id.refreshing, context.getString(R.string.updated))
                            rv.setTextViewText(R.id.refreshing_time, getTimeStr())
                            val intent = Intent(context, ListWidgetService::class.java)
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID)
                            // Extras are ignored when intents are compared, so putting the
                            // intent's own URI into its data keeps the adapters for different
                            // widget ids apart.
                            intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
                            rv.setRemoteAdapter(
                                R.id.list_view,
                                intent
                            )
                            rv.setPendingIntentTemplate(R.id.list_view, getPIntentTemplate(context))
                            appWidgetManager.updateAppWidget(widgetID, rv)
                            // Makes the list reload its rows from the service now that the
                            // repository holds new prices.
                            appWidgetManager
                                .notifyAppWidgetViewDataChanged(widgetID, R.id.list_view)
                        },
                        {
                            // dropped connections are not logged
                            if (!(it.message ?: "").contains("unexpected end of stream on")) {
                                // A null message is treated as an empty string, so such errors are
                                // still logged.
                                MyLog.error(TAG, it)
                            }

                            // The first label keeps the updated text, while the time slot shows
                            // no_internet when isNetError holds and the generic error text
                            // otherwise.
                            rv.setTextViewText(R.id.refreshing, context.getString(R.string.updated))
                            rv.setTextViewText(
                                R.id.refreshing_time,
                                context.getString(
                                    if (it.isNetError()) R.string.no_internet
                                    else R.string.error
                                )
                            )
                            appWidgetManager.updateAppWidget(widgetID, rv)
                        }
                    )
            )
        } else {
            MyLog.info(TAG, "No data for widgetId=$widgetID: $widgetData")
            rv.setTextViewText(R.id.refreshing, context.getString(R.string.error))
            rv.setTextViewText(R.id.refreshing_time, context.getString(R.string.no_elements))

            // The adapter and row template are still bound here, but no data-changed notice is
            // sent.
            val intent = Intent(context, ListWidgetService::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID)
            intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
            rv.setRemoteAdapter(
                R.id.list_view,
                intent
            )
            rv.setPendingIntentTemplate(R.id.list_view, getPIntentTemplate(context))
            appWidgetManager.updateAppWidget(widgetID, rv)
        }
    }

    /**
     * Builds fresh views with both buttons wired, shows a loading state at once, then starts the
     * async load.
     */
    private fun updateWidget(context: Context, manager: AppWidgetManager, widgetID: Int) {
        MyLog.info(TAG, "updateWidget, id=$widgetID")
        val views =
            RemoteViews(
                context.packageName,
                R.layout.list_widget
            )
                .apply {
                    setOnClickPendingIntent(R.id.btn_settings, getSettingsPIntent(widgetID, context))
                    setOnClickPendingIntent(R.id.btn_refresh, getRefreshPIntent(widgetID, context))
                }

        // allow network access on this thread
        StrictMode.setThreadPolicy(
            StrictMode
                .ThreadPolicy.Builder()
                .permitNetwork()
                .build()
        )
        // These placeholders stay visible until getItemsInfo and requestInfo replace them.
        views.setTextViewText(R.id.refreshing, context.getString(R.string.loading))
        views.setTextViewText(R.id.refreshing_time, "...")
        manager.updateAppWidget(widgetID, views)
        //async
        getItemsInfo(context, manager, widgetID, views)
    }

    @SuppressLint("CheckResult")
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        if (!appWidgetIds.isEmpty()) {
            // Injection must come before the callable below, which reads repository.
            context.appComponent.injectListWidgetReceiver(this)
            // Removes the stored data for each deleted id on an IO thread; this subscription is
            // not added to disposable.
            Single
                .fromCallable {
                    appWidgetIds.forEach { id ->
                        repository.removeWidgetData(id)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {},
                    {
                        MyLog.error(TAG, "onDeleted() error", it)
                    }
                )
        }
        // Disposes every pending load this instance started, not only those for the deleted ids.
        disposable.dispose()
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        // Cancels the alarm when the last widget goes away.
        onWidgetStateChanged(context, false)
        disposable.dispose()
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        // Schedules the repeating alarm when the first widget is placed.
        onWidgetStateChanged(context, true)
    }

    /**
     * Routes the three custom actions and passes everything else to the base receiver, which
     * dispatches the standard widget callbacks.
     */
    override fun onReceive(context: Context, intent: Intent) {
        MyLog.info(TAG, "onReceive, intent.action = ${intent.action}")
        context.appComponent.injectListWidgetReceiver(this)
        // A null action goes straight to the base receiver. System actions such as the update
        // action contain capitals, so after lowercasing they reach the else branch with the intent
        // unchanged.
        val action = intent.action?.lowercase() ?: return run { super.onReceive(context, intent) }
        when (action) {
            UPDATE_ALL_WIDGETS -> {
                val mgr = AppWidgetManager.getInstance(context)
                val cn = ComponentName(context, ListWidgetProvider::class.java)
                // Updates every placed instance of this widget; an empty id array updates nothing.
                onUpdate(context, mgr, mgr.getAppWidgetIds(cn))
            }
            ITEM_ON_CLICK -> {
                // The intent here is the row template merged with the clicked row's fill-in data.
                context.startActivity(MainActivity.fromWidget(context,intent))
            }
            SETTINGS_ON_CLICK -> {
                val widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)
                // For example, [7] opens configuration for widget 7; a missing or empty array does
                // nothing.
                if(widgetIds != null && widgetIds.isNotEmpty()) {
                    val configIntent = Intent(context, ListWidgetConfigure::class.java)
                        .apply {
                            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetIds[0])
                            // The new-task flag is needed because the receiver's context is not an
                            // activity.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        context.startActivity(configIntent)
                }
            }
            else -> {
                super.onReceive(context, intent)
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Each updateWidget call returns quickly; the settings read and price request finish later
        // on their own threads.
        appWidgetIds.forEach { appWidgetId ->
            updateWidget(context, appWidgetManager, appWidgetId)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }
}
