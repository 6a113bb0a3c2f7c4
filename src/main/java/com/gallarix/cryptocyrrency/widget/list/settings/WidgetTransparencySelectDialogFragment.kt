/*
 * Lets the user pick a widget alpha from 0 to 255 on a seek bar and shows it as a percent in a
 * label. Dragging updates transparency and the label at once, but listener hears the value only
 * when OK is pressed, while Cancel just dismisses. onDismiss clears both the listener and the seek
 * bar callback.
 */
package com.gallarix.cryptocyrrency.widget.list.settings

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.BaseDialogFragment

/**
 * Диалог с выбором прозрачности виджета
 */
class WidgetTransparencySelectDialogFragment : BaseDialogFragment() {

    var listener: ((transparency: Int) -> Unit)? = null
    /**
     * Alpha on the 0 to 255 scale; the default 204 shows as 80 percent.
     */
    var transparency: Int = 204
    private var seekBar: SeekBar? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val view = LayoutInflater.from(requireActivity())
            .inflate(com.gallarix.cryptocyrrency.R.layout.dialog_widget_select_alpha, null)
        val currentProgress = view.findViewById<TextView>(R.id.transparency_current_value)
        // The percent is truncated and floored at 1: 204 gives 80, while 1 or 0 give 1 rather than
        // 0.
        val percent =
            kotlin.math.max(((transparency.toFloat() / 255F) * 100).toInt(), 1)
        val progressText: String = getString(R.string.transparency).format(percent.toString())
        currentProgress.text = progressText
        seekBar = view.findViewById(R.id.transparency_seekbar)
        seekBar?.max = 255
        // Max is set before progress so that a value above the seek bar's default maximum of 100
        // is not clipped.
        seekBar?.progress = transparency
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The field changes on every drag, so after Cancel it keeps the dragged value
                // rather than the one it had on opening.
                transparency = progress
                val percent =
                    kotlin.math.max(((transparency.toFloat() / 255F) * 100).toInt(), 1)
                val progressText: String = getString(R.string.transparency).format(percent.toString())
                currentProgress.text = progressText
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        val dialog: AlertDialog =
            AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.choose_transparency))
                .setView(view)
                .setPositiveButton(R.string.ok) { _, _ ->
                    listener?.invoke(transparency)
                    dismiss()
                }
                .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                    dismiss()
                }
                .create()
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener = null
        seekBar?.setOnSeekBarChangeListener(null)
    }
}
