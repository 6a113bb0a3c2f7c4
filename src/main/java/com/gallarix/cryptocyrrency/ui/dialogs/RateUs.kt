/*
 * Asks non-premium users to rate the app and keeps its state in the "rate" SharedPreferences file
 * as a RATED flag and a run counter. showIfNeed counts a run and shows the dialog on every tenth
 * count. Close and either rate view set RATED, which stops all later prompts, and the rate views
 * also open the store page. Later and cancel only add one to the counter.
 */
package com.gallarix.cryptocyrrency.ui.dialogs

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.BaseDialogFragment
import com.gallarix.cryptocyrrency.util.AppUtils
import com.gallarix.cryptocyrrency.util.BillingHelper
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.log.MyLog

class RateUs : BaseDialogFragment() {

    override var screenName: String = "RateUs"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        val rootView = inflater.inflate(R.layout.dialog_rate_us, container, false)
        val close = rootView.findViewById<View>(R.id.rate_us_close)
        close.clickListener2 {
            // Closing also counts as rated, so the prompt never returns after this.
            setRated(requireContext())
            dismiss()
        }
        val rateTheApp = rootView.findViewById<View>(R.id.rate_app)
        rateTheApp.clickListener2 {
            setRated(requireContext())
            dismiss()
            AppUtils.openGooglePlay(requireActivity())
        }

        val background = rootView.findViewById<View>(R.id.rate_us_image)
        background.clickListener2 {
            setRated(requireContext())
            dismiss()
            AppUtils.openGooglePlay(requireActivity())
        }

        val later = rootView.findViewById<View>(R.id.later)
        later.clickListener2 {
            // This extra count shifts the cycle: if the dialog is shown at 10, later makes the
            // count 11, so the next prompt comes at 20, nine runs on.
            increaseRunTimes(requireContext())
            dismiss()
        }
        return rootView
    }

    override fun onCancel(dialog: DialogInterface) {
        // Cancelling, by a back press or a touch outside, is handled the same way as later.
        increaseRunTimes(requireContext())
        super.onCancel(dialog)
    }

    private fun increaseRunTimes(ctx: Context) {
        val counter = ctx.getSharedPreferences(RATE_KEY, Context.MODE_PRIVATE).getInt(RUNTIMES, 0)
        // apply updates the in-memory values at once and writes them to disk in the background.
        ctx.getSharedPreferences(RATE_KEY, Context.MODE_PRIVATE).edit().putInt(RUNTIMES, counter + 1).apply()
    }

    fun showIfNeed(activity: AppCompatActivity) {
        // Because && checks premium first, a premium user's runs are never counted.
        if (!BillingHelper.isPremium(activity.applicationContext) && isNeedToShow(activity)) {
            try {
                this.show(activity.supportFragmentManager, "rate_us")
            } catch (e: Throwable) {
                MyLog.error("rateus",e)
            }
        }
    }

    // Counts this run; true on the 10th run and on every 10th run after it, until rated
    private fun isNeedToShow(context: Context): Boolean {
        if (isRated(context)) {
            return false
        }
        var counter = context.getSharedPreferences(RATE_KEY, Context.MODE_PRIVATE).getInt(RUNTIMES, 0)
        counter++
        context.getSharedPreferences(RATE_KEY, Context.MODE_PRIVATE).edit().putInt(RUNTIMES, counter).apply()
        if (counter == 10) {
            return true
        }
        // With a counter of 20, (20 - 10) % 10 is 0, so this returns true; a counter of 25 leaves
        // 5, so it returns false.
        if (counter > 10 && (counter - 10) % 10 == 0) {
            return true
        }
        return false
    }

    companion object {
        private const val RATE_KEY = "rate"
        private const val RATED = "RATED"
        private const val RUNTIMES = "RUNTIME"
        private fun isRated(ctx: Context): Boolean {
            return ctx.getSharedPreferences(RATE_KEY, Context.MODE_PRIVATE).getBoolean(RATED, false)
        }
        private fun setRated(ctx: Context) {
            ctx.getSharedPreferences(RATE_KEY, Context.MODE_PRIVATE).edit().putBoolean(RATED, true).apply()
        }
    }

}
