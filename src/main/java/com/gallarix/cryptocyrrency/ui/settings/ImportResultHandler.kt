/*
 * Shows the result of a data import: on success it builds a message naming which parts were
 * imported and opens a dialog, and on failure it passes the error to the fragment. When the import
 * also carries alerts, the dialog's positive button calls back into SettingsFragment.importAlerts.
 * It reads and writes the fragment's importPb, so it must run after that view has been bound.
 */
package com.gallarix.cryptocyrrency.ui.settings

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.ExportImportData

/**
 * Holds the fragment and calls its internal members (importPb, handleError, importAlerts) and its
 * string resources.
 */
internal class ImportResultHandler(private val fragment: SettingsFragment) {
    fun onImportResult(exportImportData: ExportImportData) {
        // Hides the import progress on both the success and error paths.
        fragment.importPb?.visibility = View.GONE
        if (exportImportData.error == null) {
            // Each label is either a localized phrase or empty. For example, a non-empty portfolio
            // and empty favorites give the portfolio phrase and "" as the two format arguments.
            val portfolioImported = exportImportData.portfolio.isNotEmpty()
            val portfolioSelectedLabel = if (portfolioImported) fragment.getString(
                R.string.portfolio_and_comma
            ) else ""
            val favoritesSelectedLabel =
                if (exportImportData.fav.isNotEmpty()) fragment.getString(
                    R.string.favorites_and_comma
                ) else ""

            val message = String.format(
                fragment.getString(R.string.settings_import_success_msg),
                portfolioSelectedLabel,
                favoritesSelectedLabel
            )
            // With alerts present, the dialog offers a choice between cancel and importing the
            // alerts; otherwise it shows a single OK.
            if (exportImportData.alerts.isNotEmpty()) {
                val dialog = AlertDialog.Builder(fragment.requireActivity())
                    .setTitle(R.string.portfolio_and_favorites_import_success)
                    .setMessage(
                        String.format(
                            "%s %s",
                            message,
                            fragment.getString(R.string.import_alerts_option_msg)
                        )
                    )
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.import_alerts) { dialogInterface, which ->
                        confirmImport(fragment, exportImportData, dialogInterface, which)
                    }.create()
                dialog.show()
            } else {
                AlertDialog.Builder(fragment.requireActivity())
                    .setTitle(R.string.portfolio_and_favorites_import_success)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .create().show()
            }
        } else {
            // Only reached when error is non-null, so the !! cannot fail here.
            fragment.handleError(exportImportData.error!!)
        }
    }

    private fun confirmImport(
        fragment: SettingsFragment, exportImportData: ExportImportData,
        dialog: DialogInterface, which: Int
    ) {
        // Closes the dialog first, then starts the alert import, which shows its own progress and
        // dialog.
        dialog.dismiss()
        fragment.importAlerts(exportImportData)
    }
}
