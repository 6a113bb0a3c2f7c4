/*
 * Shows a dialog that lists exchange names from a string resource, filters them as the user types,
 * and reports the choice to the parent fragment manager under the SELECT_EXCHANGE result key. A
 * tapped row sends its name under EXCHANGE. The manual-entry view sends MANUALLY = true. The close
 * view dismisses with no result. The adapter's callBack is cleared on close and on dismiss, so a
 * late row tap sends nothing.
 */
package com.gallarix.cryptocyrrency.ui.portfolio.create_edit.exchanges_dialog

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.BaseDialogFragment
import com.gallarix.cryptocyrrency.util.clickListener2

class ExchangeSelectDialog : BaseDialogFragment() {

    companion object {
        const val SELECT_EXCHANGE = "exchange_dialog"
        const val EXCHANGE = "exchange"
        const val MANUALLY = "manually"
    }

    override var screenName = "SelectExchange"

    private var exchangeArray: List<String> = emptyList()

    val adapter: ExchangesAdapter = ExchangesAdapter()

    /**
     * A query of one character or none shows the full list. From two characters on, only names
     * whose lowercase form contains the lowercase query are kept: "bi" keeps "Binance", but "b"
     * shows every name.
     */
    private fun filter(newText: String) {
        if (newText.length > 1) {
            val query = newText.lowercase()
            val filteredList: MutableList<String> = ArrayList()
            for (exchange in exchangeArray) {
                if (exchange.lowercase().contains(query)) filteredList.add(exchange)
            }
            adapter.exchanges = filteredList
            adapter.notifyDataSetChanged()
        } else {
            adapter.exchanges = exchangeArray
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.requestFeature(STYLE_NO_TITLE)
        val rootView = inflater.inflate(R.layout.dialog_select_exchange, null)

        val list = rootView.findViewById<RecyclerView>(R.id.dialog_list_view)
        list.setHasFixedSize(true)
        exchangeArray = resources.getStringArray(R.array.exchanges).toList()
        adapter.exchanges = exchangeArray
        // A row tap sends the tapped name as the result and then closes the dialog.
        adapter.callBack = {
            parentFragmentManager.setFragmentResult(SELECT_EXCHANGE, bundleOf(EXCHANGE to it))
            dismiss()
        }
        list.adapter = adapter

        rootView.findViewById<View>(R.id.enter_manually).clickListener2 {
            parentFragmentManager.setFragmentResult(SELECT_EXCHANGE, bundleOf(MANUALLY to true))
            dismiss()
        }

        val search = rootView.findViewById<SearchView>(R.id.dialog_search_view)
        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String) = false

            override fun onQueryTextChange(newText: String): Boolean {
                filter(newText)
                return false
            }
        })
        val cancel = rootView.findViewById<View>(R.id.close_selection_dialog)
        cancel.clickListener2 {
            // The query listener and row callback are cleared before dismissing, so this path
            // returns no result.
            search.setOnQueryTextListener(null)
            adapter.callBack = null
            dismiss()
        }
        search.findViewById<View>(R.id.search_plate)?.setBackgroundColor(Color.TRANSPARENT)
        return rootView
    }

    /**
     * Clearing callBack here also covers dismissals that don't go through the close view, so a
     * pending row click can no longer post a result.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        adapter.callBack = null
    }


}
