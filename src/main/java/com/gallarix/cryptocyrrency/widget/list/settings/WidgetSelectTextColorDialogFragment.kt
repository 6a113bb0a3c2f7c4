/*
 * Lets the user pick one of two widget text colors, coded 0 and 1, from a single-choice alert
 * list. onCreate fills the adapter, onCreateDialog wires it into the AlertDialog with row 0
 * checked at first, and onStart then moves the check to the row whose code equals
 * currentTextColor. A tap reports the row's title and code to listener and dismisses. onDismiss
 * drops the listener, so it must be set again for a later showing.
 */
package com.gallarix.cryptocyrrency.widget.list.settings

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.data.db.WidgetListObject

/**
 * Диалог с выбором цвета текста
 */
class WidgetSelectTextColorDialogFragment : DialogFragment() {

    var listener: ((title: String, textColor: Int) -> Unit)? = null
    var currentTextColor: Int = 0
    private var listAdapter: ArrayAdapter<TextColorItem>? = null

    /**
     * Scans the rows for the first textColor equal to selected; with null or an unknown code the
     * index stays -1.
     */
    private fun updateSelectedItem(selected: Int?) {
        val listAdapter = this.listAdapter ?: return
        val count = listAdapter.count
        var index = -1
        for (i in 0 until count) {
            val textColor = this.listAdapter?.getItem(i)?.textColor
            if (textColor == selected) {
                index = i
                break
            }
        }
        // The cast holds because onCreateDialog returns an AlertDialog.
        val alertDialog = dialog as AlertDialog
        alertDialog.listView.setItemChecked(index, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_list_item_single_choice
        )
        val textColorItems: List<Int> = listOf(0, 1)
        listAdapter?.clear()
        listAdapter?.addAll(
            textColorItems.map {
                TextColorItem(textColor = it, title = getString(WidgetListObject.getTitleForTextColor(it)))
            }
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: AlertDialog =
            AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.choose_text_color))
                .setSingleChoiceItems(listAdapter, 0) { dialogInterface, which ->
                    listAdapter?.getItem(which)?.let {
                        listener?.invoke(it.title, it.textColor)
                    }
                    dialogInterface.dismiss()
                }
                .create()
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener = null
    }

    override fun onStart() {
        super.onStart()
        updateSelectedItem(currentTextColor)
    }

    private class TextColorItem(val textColor: Int, val title: String) {

        /**
         * ArrayAdapter shows each row by its toString, so the rows read as their titles.
         */
        override fun toString(): String = title
    }
}
