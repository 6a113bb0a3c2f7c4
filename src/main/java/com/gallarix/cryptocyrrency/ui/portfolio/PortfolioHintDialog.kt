/*
 * A dialog with a title, an inflated hint layout and one button. PortfolioFragment shows it using
 * TAG.
 */
package com.gallarix.cryptocyrrency.ui.portfolio

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.BaseDialogFragment

class PortfolioHintDialog : BaseDialogFragment() {

    override var screenName: String = "PortfolioHint"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog
        .Builder(requireContext())
        .setTitle(R.string.portfolio_hint_name)
        .setView(R.layout.dialog_portfolio_hint)
        .setPositiveButton(R.string.got_it, null)
        .create()


    companion object {
        const val TAG = "PortfolioHintDialog"
    }
}
