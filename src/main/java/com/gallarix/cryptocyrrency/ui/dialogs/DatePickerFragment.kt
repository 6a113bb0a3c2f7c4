/*
 * Shows the platform date picker preset to today. When a date is confirmed, it posts the year,
 * month and day in a Bundle to the parent fragment manager under DATE_DIALOG.
 */
package com.gallarix.cryptocyrrency.ui.dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import com.gallarix.cryptocyrrency.ui.BaseDialogFragment
import java.util.Calendar

class DatePickerFragment : BaseDialogFragment() {

    override var screenName: String = "DatePicker"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val c = Calendar.getInstance()
        return DatePickerDialog(requireContext(), DatePickerDialog.OnDateSetListener { _, year, month, day ->
            parentFragmentManager.setFragmentResult(DATE_DIALOG, Bundle().apply {
                putInt("year", year)
                // The month is zero-based, as DatePickerDialog reports it, so January is 0.
                putInt("month", month)
                putInt("day", day)
            })
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
    }

    companion object {
        const val DATE_DIALOG = "date_dialog"
    }

}
