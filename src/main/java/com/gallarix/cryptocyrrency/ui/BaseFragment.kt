/*
 * Shared base for app screens: it injects a ViewModel factory, analytics, preferences and a
 * billing helper in onCreate, logs its view lifecycle under an overridable screen name, and offers
 * helpers that subclasses call for error alerts, keyboard control and going back. handleError maps
 * error code strings to messages shown through showError. checkAvailability runs a push readiness
 * check across OneSignal, Google Play services and the notification setting, and
 * showAlertsLimitExplanation offers an upgrade through the hosting MainActivity.
 */
package com.gallarix.cryptocyrrency.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.onesignal.OneSignal
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.data.AlertsRepository
import com.gallarix.cryptocyrrency.data.PrefManager
import com.gallarix.cryptocyrrency.util.AppUtils
import com.gallarix.cryptocyrrency.util.BillingHelper
import com.gallarix.cryptocyrrency.util.appComponent
import com.gallarix.cryptocyrrency.util.log.MyLog
import javax.inject.Inject

open class BaseFragment : Fragment() {

    /**
     * Both default to empty; screenName appears in the lifecycle logs.
     */
    open var screenName = ""
    open var screenClass = ""

    companion object {
        const val TAG = "BaseFragment"
    }

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject lateinit var analytics: FirebaseAnalytics
    @Inject lateinit var prefManager: PrefManager
    @Inject lateinit var billingHelper: BillingHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If context or appComponent is null, injection is skipped and every @Inject field stays
        // uninitialized, so reading one would throw.
        context?.appComponent?.injectsBaseFragment(this)
    }

    override fun onDestroyView() {
        MyLog.info(TAG, "onDestroyView $screenName")
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MyLog.info(TAG, "onViewCreated $screenName")
    }

    // error dialog
    fun showError(errorMsg: String) {
        // let yields Unit when the activity exists and is not finishing, so the elvis return fires
        // only when activity is null; a finishing activity returns inside the block.
        activity?.let {
            if (it.isFinishing) {
                return
            }
        } ?: return
        AlertDialog.Builder(activity).let {
            it.setMessage(errorMsg)
            it.setPositiveButton(R.string.ok, null)
            it.create().show()
        }
    }

    fun back(editText: View?) {
        // Hides the keyboard first, then leaves back navigation to the activity, which is skipped
        // when the fragment is detached.
        AppUtils.hideKeyboard(editText, context)
        activity?.onBackPressed()
    }

    fun handleError(error: String) {
        // Matching is exact and case sensitive, so "BAD_FILE" gets invalid_file_msg while
        // "bad_file" falls to something_wrong.
        when (error) {
            "no_internet" ->  {
                showError(getString(R.string.error_no_internet_connection_msg))
            }
            "NOT_EXIST" -> {
                showError(getString(R.string.coin_no_exist_msg))
            }
            "BAD_FILE" -> {
                showError(getString(R.string.invalid_file_msg))
            }
            else -> {
                showError(getString(R.string.something_wrong))
            }
        }
    }

    fun showKeyboard(view: View) {
        val inputManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputManager?.showSoftInput(view, 2)
    }

    fun dismissKeyboard(view: View?) {
        // A null view is ignored; the window token tells the input manager which window's keyboard
        // to hide.
        view?.let {
            val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    fun checkAvailability() {
        // There is nothing to check if OneSignal has no device state yet or the device is already
        // subscribed.
        val status = OneSignal.getDeviceState() ?: return
        if (status.isSubscribed) return
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(requireContext())
        // A failing Play services check shows Google's fix dialog when the user can resolve the
        // problem, and otherwise a toast about device limits.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                // getErrorDialog may return null, in which case show is skipped.
                googleApiAvailability.getErrorDialog(requireActivity(), resultCode, 5)?.show()
            } else {
                Toast.makeText(requireActivity(), getString(R.string.device_push_limitations_msg), Toast.LENGTH_LONG).show()
            }
        } else {
            // With Play services available, disabled notifications get a prompt to open settings;
            // otherwise the same device limit toast is shown.
            if (!status.areNotificationsEnabled()) {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(getString(R.string.action_required))
                builder.setMessage(getString(R.string.enable_push_msg))
                builder.setPositiveButton(R.string.menu_settings) { dialog, _ ->
                    activity?.let {
                        val intent = Intent().apply {
                            // Targets this app's notification settings page; the package name goes
                            // under both extra keys, alongside the uid.
                            this.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                            this.putExtra("app_package", requireActivity().packageName)
                            this.putExtra("app_uid", requireActivity().applicationInfo.uid)
                            this.putExtra("android.provider.extra.APP_PACKAGE", requireActivity().packageName)
                        }
                        // startActivity would throw if nothing handles the intent, so this check
                        // skips the launch and leaves the dialog open.
                        if (intent.resolveActivity(it.packageManager) != null) {
                            startActivity(intent)
                            dialog.dismiss()
                        }
                    }
                }
                builder.setNegativeButton(R.string.cancel, null)
                builder.create().show()
            } else {
                Toast.makeText(requireActivity(), getString(R.string.device_push_limitations_msg), Toast.LENGTH_LONG).show()
            }
        }
    }

    fun showAlertsLimitExplanation() {
        activity?.let {
            if (it.isFinishing) {
                return
            }
        } ?: return
        AlertDialog.Builder(activity).let {
            it.setTitle(getString(R.string.price_alert_limit_title))
            // The message resource is a format string filled in with AlertsRepository.MAX_ALERTS.
            it.setMessage(getString(R.string.price_alert_limit_msg).format(AlertsRepository.MAX_ALERTS))
            // The click handler needs the host to be MainActivity; any other activity makes its
            // cast throw.
            it.setPositiveButton(R.string.menu_upgrade_to_pro) { dialog, _ ->
                (requireActivity() as MainActivity).showUpgradeToPro()
                dialog.dismiss()
            }
            it.setNegativeButton(R.string.cancel, null)
            it.create().show()
        }
    }
}
