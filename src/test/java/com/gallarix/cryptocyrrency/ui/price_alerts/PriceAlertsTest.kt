/*
 * Drives the price-alert screens of MainActivity end to end under Robolectric and checks both what
 * the screens show and what TestApp.server stores. Private helpers navigate (start, openList,
 * openEditor, openRow), fill the editor (pickCoin, pickCurrency, type, save) and read results back
 * (shown, dialogMessage, alertsOnServer). Each helper waits with TestApp.waitUntil for the
 * fragment or view it needs, so they must be called in screen order, and only after start has set
 * activity. The two alertsOnServer overloads read and seed the server's alerts for this install's
 * OneSignal user id. coinData supplies the prices and rates from which the expected values are
 * computed.
 */
package com.gallarix.cryptocyrrency.ui.price_alerts

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.TestApp
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.PriceAlertRequest
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAlert
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.data.AlertsRepository
import com.gallarix.cryptocyrrency.ui.price_alerts.create_edit.ModeDialog
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.cryptocurrency_dialog.SelectCryptoAdapter
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.currency_dialog.SelectCurrencyDialog
import com.gallarix.cryptocyrrency.util.price
import com.gallarix.cryptocyrrency.util.priceMarkets
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.onesignal.OneSignal
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PriceAlertsTest {
    /**
     * Both alertsOnServer overloads build their URLs from this server's baseUrl().
     */
    private val server = TestApp.server
    /**
     * Lazy, so OneSignal's device state is first read when a request needs the id; the !! throws
     * if OneSignal has no device state at that moment.
     */
    private val userId by lazy { OneSignal.getDeviceState()!!.userId }
    /**
     * Set only by start(), so any helper that reaches view() before start() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity

    private fun start() {
        // setup() takes the activity through create, start and resume, so its views and first
        // fragment exist when this returns.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    /**
     * By default collects the texts of the fragment placeholder through TestApp.shownTexts;
     * callers treat the result as a collection of strings.
     */
    private fun shown(id: Int = R.id.fragment_placeholder) = TestApp.shownTexts(view(id))
    /**
     * A missing fragment gives null, which the == true comparison turns into false, so waits on
     * this keep polling until the tagged fragment exists and is resumed.
     */
    private fun resumed(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag)?.isResumed == true
    private fun str(id: Int) = activity.getString(id)

    private fun openList() {
        // Calls the activity's navigation handler directly with the drawer's alerts item, rather
        // than opening the drawer and tapping it.
        activity.onNavigationItemSelected(view<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_alerts))
        TestApp.waitUntil { resumed("alerts") }
    }

    private fun openEditor(button: Int = R.id.create_alert) {
        // The click happens only once the button is shown, and the helper returns only once the
        // editor tagged "alert_create" is resumed.
        TestApp.waitUntil { view<View>(button).isShown }
        view<View>(button).performClick()
        TestApp.waitUntil { resumed("alert_create") }
    }

    private fun openRow(position: Int) {
        // findViewHolderForAdapterPosition gives null for positions that are not laid out, so the
        // list is scrolled first and polled until a holder exists.
        view<RecyclerView>(R.id.recycler_notification).scrollToPosition(position)
        TestApp.waitUntil { view<RecyclerView>(R.id.recycler_notification).findViewHolderForAdapterPosition(position) != null }
        view<RecyclerView>(R.id.recycler_notification).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        TestApp.waitUntil { resumed("alert_create") }
    }

    /** Picks the first coin of the editor's coin dialog and answers it as the server sent it. */
    private fun pickCoin(): RestItemExtended {
        // Returns the adapter's first item, not the row's text, so the test compares against the
        // same RestItemExtended the app was handed.
        view<View>(R.id.alerts_crypto_click_layout).performClick()
        TestApp.waitUntil { activity.supportFragmentManager.findFragmentByTag("crypto_currency_dialog") != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("crypto_currency_dialog") as DialogFragment
        val list = dialog.dialog!!.findViewById<RecyclerView>(R.id.dialog_list_view)
        TestApp.waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        val coin = (list.adapter as SelectCryptoAdapter).items[0]
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The editor's price text filling in is the sign that it took the chosen coin.
        TestApp.waitUntil { view<TextView>(R.id.notification_edit_coin_price).text.isNotEmpty() }
        return coin
    }

    private fun pickCurrency(name: String) {
        view<View>(R.id.alerts_currency_click_layout).performClick()
        // The currency dialog is found by type rather than by tag, and only after its view exists,
        // since requireView below throws before that.
        TestApp.waitUntil { activity.supportFragmentManager.fragments.any { it is SelectCurrencyDialog && it.view != null } }
        val dialog = activity.supportFragmentManager.fragments.first { it is SelectCurrencyDialog } as SelectCurrencyDialog
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.selection_dialog_recycler)
        // The name must equal an item's name exactly; otherwise indexOfFirst gives -1 and no
        // holder is ever found at that position.
        val position = dialog.adapter.items.indexOfFirst { it.name == name }
        list.scrollToPosition(position)
        TestApp.waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * setText replaces the whole field; an empty string clears it, which the edit step uses to
     * drop the lower target.
     */
    private fun type(id: Int, text: String) = view<EditText>(id).setText(text)

    /**
     * Only clicks; each caller waits for its own outcome, either the list coming back or an error
     * dialog.
     */
    private fun save() {
        view<View>(R.id.save_alert).performClick()
    }

    private fun dialogMessage(): String {
        // The message is read from the newest AlertDialog, and only once it is showing.
        TestApp.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    /**
     * Reads the server's stored alerts for this user through the get_all endpoint, bypassing the
     * app's UI; Gson maps the JSON array to RemoteAlert.
     */
    private fun alertsOnServer(): List<RemoteAlert> =
        Gson().fromJson(URL("${server.baseUrl()}/notification/get_all?userId=$userId").readText(), Array<RemoteAlert>::class.java).toList()

    /**
     * Parsed once per test instance on first use, from a path relative to the working directory.
     */
    private val coinData by lazy { JsonParser.parseString(File("stubs/coindata/coins.json").readText()).asJsonObject }

    /** Creates [count] alerts for this install's user straight on the server, the first [active] of them active. */
    private fun alertsOnServer(count: Int, active: Int) {
        // Coins are taken in file order, so a count larger than the array throws
        // IndexOutOfBoundsException.
        val coins = coinData["coins"].asJsonArray
        for (i in 0 until count) {
            val coin = coins[i].asJsonObject
            // The flag i < active switches on only the first [active] alerts: count 5 with active
            // 3 gives true, true, true, false, false; each compared value is twice the coin's
            // price.
            val request = PriceAlertRequest(null, coin["cid"].asInt, userId, "uuid", "token", false, i < active,
                coin["price"].asFloat * 2, null, "usd", null, null, 600)
            val connection = URL("${server.baseUrl()}/notification/create").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            // With doOutput set, writing the JSON body through outputStream sends it as the POST.
            connection.outputStream.use { it.write(Gson().toJson(request).toByteArray()) }
            // Reading the response finishes each request before the next starts; HttpURLConnection
            // throws an IOException here on an error status, so a refused create fails the test at
            // this point.
            connection.inputStream.use { it.readBytes() }
        }
    }

    /**
     * Full life cycle of one alert: it is created in EUR with both targets, repeat on and the
     * one-hour interval, then edited to inactive with no lower target, then deleted, with the list
     * row and the server's copy checked after each step.
     */
    @Test
    fun alertIsCreatedListedEditedAndDeleted() {
        start()
        openList()
        openEditor()
        val coin = pickCoin()
        // The USD price text is kept so the wait below can tell when the EUR conversion has
        // replaced it.
        val usdPriceText = view<TextView>(R.id.notification_edit_coin_price).text
        pickCurrency("EUR")
        TestApp.waitUntil { view<TextView>(R.id.notification_edit_coin_price).text != usdPriceText }
        // The expected EUR price is currentPrice times the EUR rate in coins.json; for example
        // 100.0 with a rate of 0.9 gives 90.0, formatted with priceMarkets("EUR").
        val price = (coin.currentPrice * coinData["rates"].asJsonObject["EUR"].asDouble).toFloat()
        assertEquals(price.priceMarkets("EUR"), view<TextView>(R.id.notification_edit_coin_price).text)
        // Targets lie 20% above and below the price, truncated by toInt: 90.0 gives "108" and
        // "72".
        val above = (price * 1.2f).toInt().toString()
        val below = (price * 0.8f).toInt().toString()
        type(R.id.notification_edit_price_more_tv, above)
        type(R.id.notification_edit_price_less_edit_text, below)
        view<SwitchCompat>(R.id.onoff_repeat).isChecked = true
        // min60 is the option that the row later shows as interval_1_hour and the server stores as
        // interval 3600.
        view<View>(R.id.min60).performClick()
        save()

        // The row title is the upper-case symbol and the currency, e.g. "BTC / EUR".
        val title = "${coin.symbol.uppercase()} / EUR"
        TestApp.waitUntil { resumed("alerts") && shown().contains(title) }
        val row = shown()
        // The row must hold the current price formatted with the lower-case currency, the active
        // label and the one-hour interval; the row's texts are passed as the failure message.
        assertTrue(row.toString(), row.containsAll(listOf(price.price("eur"), str(R.string.active), str(R.string.interval_1_hour))))
        // Targets are matched by suffix, so any text before the formatted number still passes.
        assertTrue(row.toString(), row.any { it.endsWith(above.toFloat().priceMarkets("eur")) })
        assertTrue(row.toString(), row.any { it.endsWith(below.toFloat().priceMarkets("eur")) })

        openRow(0)
        TestApp.waitUntil { view<EditText>(R.id.notification_edit_price_more_tv).text.isNotEmpty() }
        // Compared as floats, so "108" and "108.0" count as equal.
        assertEquals(above.toFloat(), view<EditText>(R.id.notification_edit_price_more_tv).text.toString().toFloat())
        assertTrue(view<SwitchCompat>(R.id.onoff_switch).isChecked && view<SwitchCompat>(R.id.onoff_repeat).isChecked)
        view<SwitchCompat>(R.id.onoff_switch).isChecked = false
        // Clearing the lower target makes the server store comparePriceForLess as 0, as checked
        // below.
        type(R.id.notification_edit_price_less_edit_text, "")
        save()
        TestApp.waitUntil { resumed("alerts") && shown().contains(str(R.string.inactive)) }
        assertFalse(shown().any { it.endsWith(below.toFloat().priceMarkets("eur")) })
        val edited = alertsOnServer().single()
        // single() also checks that editing did not add a second alert.
        assertEquals(listOf(false, true, 3600, 0f), listOf(edited.active, edited.repeating, edited.interval, edited.comparePriceForLess))

        openRow(0)
        view<View>(R.id.delete_alert).performClick()
        assertEquals(str(R.string.confirm_delete_alert_msg), dialogMessage())
        // The positive button confirms the delete; the empty screen below is what shows once no
        // alert is left.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.waitUntil { resumed("alerts") && view<View>(R.id.notifications_empty_screen).isShown }
        assertTrue(alertsOnServer().isEmpty())
    }

    /**
     * Saving with nothing chosen asks for a coin; after a coin is picked, saving without a price
     * asks for one and marks the above-price field; neither attempt reaches the server.
     */
    @Test
    fun savingWithoutCoinOrValueShowsTheError() {
        start()
        openList()
        openEditor()
        // A new alert offers no delete action.
        assertFalse(view<View>(R.id.delete_alert).isShown)
        save()
        assertEquals(str(R.string.please_select_crypto), dialogMessage())
        // The first dialog is dismissed before picking the coin, so the next dialog read is the
        // price error.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        pickCoin()
        save()
        assertEquals(str(R.string.enter_a_price), dialogMessage())
        assertEquals(str(R.string.error), view<TextInputLayout>(R.id.notification_edit_price_above_input_layout).error)
        assertTrue(alertsOnServer().isEmpty())
    }

    /**
     * Mode option 1 switches the editor to percentages: the above field gets the "+%" prefix, and
     * the typed percentages become prices relative to the current price, both on screen and on the
     * server.
     */
    @Test
    fun percentRangeGivesTargetPricesFromTheCurrentPrice() {
        start()
        openList()
        openEditor()
        // Going Double to Float to String to BigDecimal gives the expected values the digits and
        // scale that the Float prints; "100.5" has scale 1.
        val price = pickCoin().currentPrice.toFloat().toString().toBigDecimal()
        view<View>(R.id.alerts_mode_click_layout).performClick()
        TestApp.waitUntil { activity.supportFragmentManager.fragments.any { it is ModeDialog && it.view != null } }
        val modes = activity.supportFragmentManager.fragments.first { it is ModeDialog }.requireView()
            .findViewById<RecyclerView>(R.id.selection_dialog_recycler)
        TestApp.waitUntil { modes.findViewHolderForAdapterPosition(1) != null }
        modes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The mode dialog is gone once the editor has taken the choice.
        TestApp.waitUntil { activity.supportFragmentManager.fragments.none { it is ModeDialog } }
        assertEquals("+%", view<TextInputLayout>(R.id.notification_edit_price_above_input_layout).prefixText)

        type(R.id.notification_edit_price_more_tv, "5")
        type(R.id.notification_edit_price_less_edit_text, "2.5")
        // 5% above is price × 1.05 and 2.5% below is price × 0.975.
        val more = price * BigDecimal("1.05")
        val less = price * BigDecimal("0.975")
        // Results are rounded back to the price's scale with HALF_DOWN: 100.5 gives 105.525 →
        // "105.5" above and 97.9875 → "98.0" below.
        assertEquals(more.setScale(price.scale(), RoundingMode.HALF_DOWN).toPlainString(), view<TextView>(R.id.result_percent_positive).text)
        assertEquals(less.setScale(price.scale(), RoundingMode.HALF_DOWN).toPlainString(), view<TextView>(R.id.result_percent_negative).text)
        save()
        // Both must hold: the editor has closed and the server already lists the alert.
        TestApp.waitUntil { resumed("alerts") && alertsOnServer().isNotEmpty() }
        val saved = alertsOnServer().single()
        // The server keeps the percentages as typed and the unrounded prices as floats.
        assertEquals(listOf(5f, 2.5f, more.toFloat(), less.toFloat()),
            listOf(saved.positivePercent, saved.negativePercent, saved.comparePriceForMore, saved.comparePriceForLess))
    }

    /**
     * Seeds two alerts beyond MAX_ALERTS, all active, before the app starts; after launch exactly
     * MAX_ALERTS stay active, the first ones in get_all order, and the last two are switched off.
     */
    @Test
    fun startSwitchesOffActiveAlertsBeyondTheLimit() {
        val limit = AlertsRepository.MAX_ALERTS
        // With a limit of 3, five alerts are created and true, true, true, false, false is
        // expected.
        alertsOnServer(limit + 2, limit + 2)
        start()
        TestApp.waitUntil { alertsOnServer().count { it.active } == limit }
        assertEquals(List(limit) { true } + listOf(false, false), alertsOnServer().map { it.active })
    }

    @Test
    fun atTheLimitCreatingOrActivatingShowsTheExplanation() {
        start()
        val limit = AlertsRepository.MAX_ALERTS
        // limit + 1 alerts, the first limit of them active, so the inactive one sits at index
        // limit.
        alertsOnServer(limit + 1, limit)
        openList()
        // Waiting for every row guarantees that position limit exists for openRow below.
        TestApp.waitUntil { view<RecyclerView>(R.id.recycler_notification).adapter!!.itemCount == limit + 1 }
        view<View>(R.id.create_alert_fab).performClick()
        // The message is a format string filled with the limit.
        assertEquals(str(R.string.price_alert_limit_msg).format(limit), dialogMessage())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestApp.waitUntil { activity.supportFragmentManager.findFragmentByTag("removeAd") != null }
        // The editor was never opened; the limit dialog's positive button leads to the "removeAd"
        // dialog instead.
        assertFalse(resumed("alert_create"))
        (activity.supportFragmentManager.findFragmentByTag("removeAd") as DialogFragment).dismiss()

        // Opens the one inactive alert and tries to switch it on.
        openRow(limit)
        TestApp.waitUntil { view<EditText>(R.id.notification_edit_price_more_tv).text.isNotEmpty() }
        view<SwitchCompat>(R.id.onoff_switch).isChecked = true
        save()
        assertEquals(str(R.string.price_alert_limit_msg).format(limit), dialogMessage())
        // The refused save leaves the server's active count at the limit, and the editor stays
        // open.
        assertEquals(limit, alertsOnServer().count { it.active })
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("alert_create"))
    }
}
