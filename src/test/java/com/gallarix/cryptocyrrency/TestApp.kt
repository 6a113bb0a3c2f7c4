package com.gallarix.cryptocyrrency

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import coindata.CoinDataServer
import org.robolectric.Shadows.shadowOf

/** Test helpers: the coin-data stand-in server the app is pointed at, and waiting for the app's async work. */
object TestApp {
    /** Started once per test JVM (and sandbox); the app's URL settings point at it. */
    val server: CoinDataServer by lazy { CoinDataServer.startAndPointApp() }

    /** Runs with the setting [key] pointed at [url], then restores it. */
    fun <T> withUrl(key: String, url: String, block: () -> T): T {
        server
        val old = System.getProperty(key)
        System.setProperty(key, url)
        try { return block() } finally { System.setProperty(key, old) }
    }

    /** Runs the main looper until [condition] holds; network answers arrive on other threads. */
    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    /** The texts shown under [view], top to bottom. */
    fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
