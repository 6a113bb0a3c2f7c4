/*
 * Checks settings behaviour under Robolectric, much of it across launches: start page, night mode,
 * export and import, ads and premium, the network receiver and the export file format. launch
 * starts MainActivity as a launcher would, and openSettings reaches SettingsFragment through the
 * drawer. choose and importFile drive the selection dialogs and the import flow step by step, each
 * step followed by idle() so posted work runs. Within one test, preferences, files and Realm
 * persist between launch() calls, which the next-launch checks rely on.
 */
package com.gallarix.cryptocyrrency.ui.settings

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.cleversolutions.ads.android.CASBannerView
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.MainApplication
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.TestApp
import com.gallarix.cryptocyrrency.ad.RemoveAd
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.ExportImportData
import com.gallarix.cryptocyrrency.data.PrefManager
import com.gallarix.cryptocyrrency.data.db.DBSource
import com.gallarix.cryptocyrrency.data.db.PortfolioItem
import com.gallarix.cryptocyrrency.data.shared_prefs.FavoritesPreferences
import com.gallarix.cryptocyrrency.ui.favorites.FavoritesFragment
import com.gallarix.cryptocyrrency.util.FileUtils
import com.gallarix.cryptocyrrency.util.NetworkReceiver
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration
import java.util.zip.GZIPInputStream

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * A new folder per test, outside filesDir, so the exported copy survives the fresh-install
     * wipe.
     */
    @get:Rule val tmp = TemporaryFolder()

    /**
     * A getter, so every use asks RuntimeEnvironment for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** FileProvider keeps the roots it read per process; Robolectric gives each test a new data dir, so start as a new process does. */
    @Before fun freshFileProviderRoots() = ReflectionHelpers.setStaticField(FileProvider::class.java, "sCache", HashMap<String, Any>())

    /**
     * idleFor advances the main looper's clock by 300 ms, running tasks posted with delays up to
     * that.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private fun launch(): ActivityController<MainActivity> {
        TestApp.server
        // ACTION_MAIN with the launcher category makes the start look like a launcher tap; setup()
        // runs it to resumed.
        return Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
    }

    private fun openSettings(activity: MainActivity): SettingsFragment {
        // performIdentifierAction runs the drawer item's selection handler without opening the
        // drawer.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_settings, 0)
        idle()
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_placeholder) as SettingsFragment
    }

    /** Taps the settings row [rowId], then the row labelled [label] of the selection dialog it opens. */
    private fun choose(settings: SettingsFragment, rowId: Int, label: String) {
        settings.requireView().findViewById<View>(rowId).performClick()
        idle()
        // The newest DialogFragment in the parent manager is taken as the one this row opened.
        val dialog = settings.parentFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        val rows = dialog.requireView().findViewById<RecyclerView>(R.id.selection_dialog_recycler)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.selection_item_name).text == label }.performClick()
        idle()
    }

    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Null when the dialog has no view with that id.
     */
    private fun Dialog.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    private fun confirmLatestDialog() {
        // button1 is the positive button of platform alert dialogs.
        latestDialog().findViewById<Button>(android.R.id.button1).performClick()
        idle()
    }

    private fun installApp(action: String, filter: IntentFilter.() -> Unit) {
        // Registers a dummy activity under a package named after the action; the DEFAULT category
        // lets implicit intents for that action resolve to it.
        val component = ComponentName("com.example.$action", "com.example.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(action).apply {
            addCategory(Intent.CATEGORY_DEFAULT); filter()
        })
    }

    /** Import as the user does it: the import row, its confirmation, the permission, the picked document. */
    private fun importFile(activity: MainActivity, settings: SettingsFragment, file: File) {
        // The read permission is granted up front, so the permission step passes without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        settings.requireView().findViewById<View>(R.id.importAll).performClick()
        idle()
        confirmLatestDialog()
        // Pops the picker request the import started; its intent must be ACTION_OPEN_DOCUMENT.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        // Answers the picker with RESULT_OK and the file's Uri, as if the user had picked it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun startPageChosenInSettingsOpensOnNextLaunch() {
        val controller = launch()
        val settings = openSettings(controller.get())
        val favorites = app.getString(R.string.menu_favorites)
        choose(settings, R.id.settings_start_page, favorites)
        assertEquals(favorites, settings.requireView().findViewById<TextView>(R.id.settings_start_page_type).text)
        // Full teardown, so the next launch is a new activity that must read the choice from
        // storage.
        controller.pause().stop().destroy()

        val next = launch().get()
        assertTrue(next.supportFragmentManager.findFragmentById(R.id.fragment_placeholder) is FavoritesFragment)
    }

    @Test
    fun nightModeChangesTheDelegatesMode() {
        val controller = launch()
        choose(openSettings(controller.get()), R.id.night_mode, app.getString(R.string.on))
        // localNightMode is per activity delegate; the following launch must start with the last
        // chosen mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, controller.get().delegate.localNightMode)
        val settings = controller.get().supportFragmentManager.findFragmentById(R.id.fragment_placeholder) as SettingsFragment
        choose(settings, R.id.night_mode, app.getString(R.string.off))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, controller.get().delegate.localNightMode)
        // the next launch starts in the chosen mode
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, launch().get().delegate.localNightMode)
        // auto (the default from Android 10) follows the system's setting
        choose(controller.get().supportFragmentManager.findFragmentById(R.id.fragment_placeholder) as SettingsFragment, R.id.night_mode, app.getString(R.string.auto))
        // The auto option maps to MODE_NIGHT_FOLLOW_SYSTEM.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, controller.get().delegate.localNightMode)
    }

    @Test
    fun exportThenImportOnFreshInstallRestoresFavoritesAndPortfolio() {
        val favorites = setOf(1, 1027)
        // Favourites and portfolio are seeded before the first launch.
        FavoritesPreferences.importFavorites(favorites.toList(), app)
        DBSource().importPortfolio(listOf(
            PortfolioItem().apply { id = 1; cid = 1; portfolioId = 0; quantity = 0.5; totalCost = 30000.0; transactionCurrency = "USD" },
            PortfolioItem().apply { id = 2; cid = 52; portfolioId = 1; quantity = 1000.0; totalCost = 480.0; transactionCurrency = "EUR"; exchangeName = "Kraken" }
        ))
        // Each item becomes a list of its fields inside a set, so the comparison ignores order.
        val portfolio = { DBSource().exportPortfolio().map { listOf(it.id, it.cid, it.portfolioId, it.quantity, it.totalCost, it.transactionCurrency, it.exchangeName) }.toSet() }
        val saved = portfolio()
        // A handler for ACTION_SEND of JSON gives the export's share chooser a target.
        installApp(Intent.ACTION_SEND) { addDataType("application/json") }

        val controller = launch()
        val settings = openSettings(controller.get())
        settings.requireView().findViewById<View>(R.id.export).performClick()
        idle()
        confirmLatestDialog()
        TestApp.waitUntil { shadowOf(controller.get()).peekNextStartedActivity() != null }
        val chooser = shadowOf(controller.get()).nextStartedActivity
        // The chooser wraps the share intent in EXTRA_INTENT, and the share carries the file as a
        // FileProvider Uri in EXTRA_STREAM.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(listOf("com.gallarix.cryptocyrrency.fileprovider", "Export.coinsdata"), listOf(uri.authority, uri.lastPathSegment))
        // Copied out of filesDir, since the wipe below deletes it.
        val picked = File(app.filesDir, "export/Export.coinsdata").copyTo(File(tmp.root, "Export.coinsdata"))
        controller.pause().stop().destroy()

        // a fresh install: no preferences, files or database
        Realm.deleteRealm(Realm.getDefaultConfiguration())
        app.filesDir.deleteRecursively()
        // Clearing through the editor also empties the copies the process already holds in memory,
        // which deleting the files would leave behind.
        File(app.dataDir, "shared_prefs").listFiles()!!.forEach { app.getSharedPreferences(it.nameWithoutExtension, 0).edit().clear().commit() }
        assertTrue(FavoritesPreferences.getFavorites(app).isEmpty() && portfolio().isEmpty())

        val next = launch().get()
        importFile(next, openSettings(next), picked)
        // Import succeeded once a dialog titled with the success string is showing.
        TestApp.waitUntil { latestDialog().isShowing && latestDialog().text(androidx.appcompat.R.id.alertTitle) == app.getString(R.string.portfolio_and_favorites_import_success) }
        assertEquals(favorites, FavoritesPreferences.getFavorites(app).toSet())
        assertEquals(saved, portfolio())
    }

    @Test
    fun fileThatIsNoExportIsRefused() {
        val activity = launch().get()
        val settings = openSettings(activity)
        // The start page is set before the import, so the check afterwards shows the refused
        // import did not overwrite it.
        PrefManager(app).setStartPage("favorites_key")
        importFile(activity, settings, tmp.newFile("notes.txt").apply { writeText("my shopping list\nmilk") })
        TestApp.waitUntil { latestDialog().isShowing && latestDialog().text(android.R.id.message) == app.getString(R.string.invalid_file_msg) }
        assertEquals("favorites_key", PrefManager(app).getStartPage("main_key"))
    }

    @Test
    fun unpaidShowsBannerAndRemoveAdsPaidHidesThem() {
        val controller = launch()
        val activity = controller.get()
        val container = activity.findViewById<FrameLayout>(R.id.ad_container)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // Unpaid, the banner sits in ad_container, remove_ads is visible and consent is marked as
        // checked.
        TestApp.waitUntil { menu.findItem(R.id.remove_ads).isVisible && container.isShown && container.getChildAt(0) is CASBannerView }
        assertTrue(PrefManager(app).isConsentChecked())

        // with no store, the remove-ads dialog offers no price and its button opens the store account
        menu.performIdentifierAction(R.id.remove_ads, 0)
        idle()
        // Without a store connection the purchase button shows the error string instead of a
        // price.
        val button = (activity.supportFragmentManager.findFragmentByTag("removeAd") as RemoveAd).requireView().findViewById<Button>(R.id.purchase_btn)
        assertEquals(app.getString(R.string.error), button.text)
        button.performClick()
        // The click starts a view of the store's account page.
        assertEquals(Uri.parse("https://play.google.com/store/account"), shadowOf(activity).nextStartedActivity.data)

        // paid (set here only, where BillingHelper keeps a purchase): the check on resume removes the ads
        PrefManager(app).setPremium(true)
        // Pausing and resuming reruns the premium check done on resume.
        controller.pause().resume()
        idle()
        assertFalse(container.isShown)
        // The banner is removed, not only hidden.
        assertEquals(0, container.childCount)
        assertFalse(menu.findItem(R.id.remove_ads).isVisible)
    }

    @Test
    fun networkReceiverRechecksPremiumWhenBackOnline() {
        val controller = launch()
        // Counts registered receivers that are NetworkReceiver instances: one while the activity
        // lives, none after destroy.
        val receivers = { shadowOf(app).registeredReceivers.count { it.broadcastReceiver is NetworkReceiver } }
        assertEquals(1, receivers())
        var checks = 0
        (app as MainApplication).premiumLiveData.observeForever { checks++ }
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Sets the active network's capabilities, with the given transport or none, then
        // broadcasts CONNECTIVITY_ACTION and idles.
        val network = { transport: Int? ->
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also { c ->
                transport?.let { shadowOf(c).addTransportType(it) }
            })
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            idle()
        }
        network(null)
        // Going offline first sets the baseline.
        val offline = checks
        network(NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals(offline + 1, checks)
        network(NetworkCapabilities.TRANSPORT_WIFI)
        // Staying on Wi-Fi triggers no further check; only the change from offline to online
        // triggered one.
        assertEquals(offline + 1, checks)
        controller.pause().stop().destroy()
        assertEquals(0, receivers())
    }

    @Test
    fun compressAndEncodeRoundTrip() {
        // Non-ASCII characters are appended to check that encoding survives the round trip.
        val json = Gson().toJson(ExportImportData(listOf(1, 52), emptyList(), emptyList(), "portfolio_key", "night_mode_on", false)) + " €₿"
        val path = FileUtils.saveExportToFile(app, json)
        assertEquals(File(app.filesDir, "export/Export.coinsdata").path, path)
        // the file holds Base64 of gzip, read back whole
        val stored = File(path).readText()
        // Decoding Base64, then gunzipping, then reading as text must give the JSON back exactly.
        assertEquals(json, GZIPInputStream(ByteArrayInputStream(Base64.decode(stored, Base64.DEFAULT))).reader().readText())
        assertEquals(json, FileUtils.readImportFile(app, Uri.fromFile(File(path))))
        // line breaks of the text are kept
        assertEquals("a\nb\r\n", FileUtils.readImportFile(app, Uri.fromFile(File(FileUtils.saveExportToFile(app, "a\nb\r\n")))))
    }
}
