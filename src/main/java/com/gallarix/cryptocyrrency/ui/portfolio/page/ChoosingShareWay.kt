/*
 * Shows a dialog with two export choices for the CSV file: send by email or save to files. Tapping
 * either one passes the inherited callBack true only for the email option, then closes the dialog.
 */
package com.gallarix.cryptocyrrency.ui.portfolio.page

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData

class ChoosingShareWay: AbstractDialog<Boolean>() {
    override var screenName: String = "SelectShareWay"
    override var titleRes: Int = R.string.export_csv_file
    override var hideCheckBox: Boolean = true

    override fun prepareItems(): List<SettingsData> {
        val sendViaEmail = getString(R.string.send_via_email)
        val saveToDevice = getString(R.string.save_to_files)
        return listOf(SettingsData(name = sendViaEmail, isChecked = false), SettingsData(name = saveToDevice, false))
    }

    override val adapterListener: (SettingsData) -> Unit get() {
        return { selectedItem ->
            callBack?.invoke(selectedItem.name == getString(R.string.send_via_email))
            dismiss()
        }
    }
}
