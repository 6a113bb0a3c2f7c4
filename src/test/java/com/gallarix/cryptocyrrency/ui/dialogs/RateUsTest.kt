/*
 * Tests when the rate prompt appears by calling RateUs.showIfNeed repeatedly on a live
 * MainActivity. Each call that leaves a "rate_us" fragment on screen counts as shown. The
 * computation scheduler is replaced by a TestScheduler, so MainActivity's delayed show can be
 * advanced by hand, and the test's order matters because the run count carries over between steps.
 */
package com.gallarix.cryptocyrrency.ui.dialogs

import android.content.Intent
import android.os.Looper
import android.view.View
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.TestApp
import com.gallarix.cryptocyrrency.data.PrefManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RateUsTest {
    /**
     * Clears the scheduler hook so the TestScheduler does not leak into other tests.
     */
    @After
    fun resetRx() = RxJavaPlugins.setComputationSchedulerHandler(null)

    private fun launch(): ActivityController<MainActivity> {
        TestApp.server
        return Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
    }

    /**
     * Null while no prompt is on screen.
     */
    private fun MainActivity.prompt() = supportFragmentManager.findFragmentByTag("rate_us") as RateUs?

    /** Runs the rule [runs] times on [activity] (each run is one launch's check) and answers the runs that showed it. */
    private fun runs(activity: MainActivity, runs: Int): List<Int> = (1..runs).filter {
        // Each call is idled so the fragment commit lands, then a shown prompt is dismissed so the
        // next run starts without one.
        RateUs().showIfNeed(activity)
        shadowOf(Looper.getMainLooper()).idle()
        // let returns Unit when a prompt existed, so the comparison is true only for runs that
        // showed it.
        activity.prompt()?.let { prompt -> prompt.dismiss(); shadowOf(Looper.getMainLooper()).idle() } != null
    }

    @Test
    fun promptShowsEveryTenthRunUntilRated() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val first = launch()
        val activity = first.get()
        // a paid user is never asked and the runs are not counted
        PrefManager(RuntimeEnvironment.getApplication()).setPremium(true)
        // Premium hides the prompt and, as the next assertion shows, leaves the count untouched.
        assertEquals(emptyList<Int>(), runs(activity, 12))
        PrefManager(RuntimeEnvironment.getApplication()).setPremium(false)
        // With counting on again, the prompt shows at runs 10, 20 and 30, so these 39 runs leave
        // the count at 39.
        assertEquals(listOf(10, 20, 30), runs(activity, 39))

        // the 40th launch shows it after MainActivity's delay; "later" counts one more run
        first.pause().stop().destroy()
        val fortieth = launch().get()
        // Each poll advances the virtual clock by 10 s, until MainActivity's delayed prompt
        // appears.
        TestApp.waitUntil { clock.advanceTimeBy(10, TimeUnit.SECONDS); fortieth.prompt() != null }
        fortieth.prompt()!!.requireView().findViewById<View>(R.id.later).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // "Later" lifts the count from 40 to 41, so runs 42 to 50 take nine calls and the ninth
        // shows the prompt.
        assertEquals(listOf(9), runs(fortieth, 9))

        // closing counts as rated: never again
        assertEquals(emptyList<Int>(), runs(fortieth, 9))
        RateUs().showIfNeed(fortieth)
        shadowOf(Looper.getMainLooper()).idle()
        fortieth.prompt()!!.requireView().findViewById<View>(R.id.rate_us_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After closing, thirty more runs, which would include 70, 80 and 90, show nothing.
        assertEquals(emptyList<Int>(), runs(fortieth, 30))
    }
}
