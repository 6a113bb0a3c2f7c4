/*
 * Base for selection dialogs: a subclass supplies titleRes, the rows from prepareItems and the
 * row-click handler adapterListener, and onCreateView inflates a shared layout and wires them into
 * one DialogAdapter shown in a RecyclerView. clear drops callBack and the adapter's click
 * listener, and it runs on both dismiss and cancel so neither lambda outlives the dialog.
 */
package com.gallarix.cryptocyrrency.ui.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.BaseDialogFragment
import com.gallarix.cryptocyrrency.ui.ListItemDecoration
import com.gallarix.cryptocyrrency.util.clickListener2

abstract class AbstractDialog<T> : BaseDialogFragment() {
    var callBack: ((T) -> Unit)? = null
    var progressBar: View? = null

    open var titleRes: Int = 0
    open var adapter: DialogAdapter = DialogAdapter()
    abstract fun prepareItems(): List<SettingsData>
    abstract val adapterListener: ((SettingsData) -> Unit)
    open var hideCheckBox = false

    fun clear() {
        this.callBack = null
        adapter.itemClickListener = null
    }

    override fun dismiss() {
        clear()
        super.dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        clear()
        super.onCancel(dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This must run before the dialog's content is set, which is why it comes first in
        // onCreateView.
        this.dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        val rootView = inflater.inflate(R.layout.dialog_abstract_selection, container, false)

        val chooseTitle = rootView.findViewById<TextView>(R.id.select_item_title)
        val closeDialog = rootView.findViewById<View>(R.id.close_selection_dialog)
        val recycler = rootView.findViewById<RecyclerView>(R.id.selection_dialog_recycler)

        progressBar = rootView.findViewById(R.id.selection_dialog_progress)

        closeDialog.clickListener2 {
            callBack = null
            dismiss()
        }
        // A subclass must override titleRes with a real string resource, because the default 0
        // names none.
        chooseTitle.text = getString(titleRes)

        recycler.setHasFixedSize(true)
        recycler.addItemDecoration(ListItemDecoration(ContextCompat.getDrawable(requireContext(), R.drawable.divider_portfolio_item)!!))

        // The flag, items and listener are set before the adapter is attached, so the first layout
        // uses them without a notify call.
        adapter.hideCheckBox = hideCheckBox
        adapter.items = prepareItems()
        adapter.itemClickListener = adapterListener
        recycler.adapter = adapter

        return rootView
    }
}
