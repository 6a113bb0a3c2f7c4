/*
 * Base dialog fragment that injects a ViewModel factory on creation, logs start and view
 * destruction under an overridable screen name, and turns error codes into a simple alert.
 * Subclasses pass error codes to handleError, which picks a message and hands it to the private
 * showError.
 */
package com.gallarix.cryptocyrrency.ui

import android.app.AlertDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.util.appComponent
import com.gallarix.cryptocyrrency.util.log.MyLog
import javax.inject.Inject

open class BaseDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "BaseDialogFragment"
    }

    open var screenName = "dialogFr"

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection is skipped when context or appComponent is null, which leaves viewModelFactory
        // uninitialized, so reading it would throw.
        context?.appComponent?.injectsBaseDialogFragment(this)
    }

    override fun onDestroyView() {
        MyLog.info(TAG, "onDestroyView $screenName")
        super.onDestroyView()
    }
    override fun onStart() {
        super.onStart()
        MyLog.info(TAG, "onStart $screenName")
    }

    // error dialog
    private fun showError(errorMsg: String) {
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

    fun handleError(error: String) {
        // Only "no_internet" has its own message; any other code, such as "timeout", falls back to
        // something_wrong.
        when (error) {
            "no_internet" -> {
                showError(getString(R.string.error_no_internet_connection_msg))
            }
            else -> {
                showError(getString(R.string.something_wrong))
            }
        }
    }
}
