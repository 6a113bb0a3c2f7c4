package com.gallarix.cryptocyrrency

import android.content.Intent
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app: mvn -B test -Dtest=AppStart
 * The coin-data stand-in server starts, the app's URL settings point at it, Android (Robolectric) creates
 * MainApplication from the manifest and MainActivity from the launcher intent; the first page loads and
 * what the screen shows is printed.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        println("Coin-data stand-in at ${TestApp.server.baseUrl()}")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val controller = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        val activity = controller.get()
        val list = { activity.findViewById<RecyclerView>(R.id.home_list) }
        TestApp.waitUntil { (list()?.adapter?.itemCount ?: 0) > 0 }
        val toolbar = activity.findViewById<Toolbar>(R.id.home_toolbar)
        println("Title: ${toolbar.title}" + (toolbar.subtitle?.takeIf { it.isNotBlank() }?.let { " / $it" } ?: ""))
        TestApp.shownTexts(activity.findViewById(R.id.fragment_placeholder)).forEach { println("  $it") }
        controller.pause().stop().destroy()
    }
}
