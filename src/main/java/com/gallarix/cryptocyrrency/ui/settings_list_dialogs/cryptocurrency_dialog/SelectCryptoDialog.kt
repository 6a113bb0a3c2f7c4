/*
 * A dialog for choosing one cryptocurrency from a searchable list. onCreateDialog injects
 * dependencies, gets a SelectCryptoVM and gives it the currencies from the arguments. It then
 * wires the search box so each query change shows the progress bar and goes to the view model.
 * Each result posted on loadSearchResults hides the bar, refills the adapter and scrolls to the
 * top. A tap passes the coin to callBack and dismisses, and onDismiss removes the observer, resets
 * the view model and drops callBack.
 */
package com.gallarix.cryptocyrrency.ui.settings_list_dialogs.cryptocurrency_dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.ui.BaseDialogFragment
import com.gallarix.cryptocyrrency.ui.ListItemDecoration
import com.gallarix.cryptocyrrency.util.appComponent
import javax.inject.Inject

class SelectCryptoDialog : BaseDialogFragment() {

    override var screenName: String = "SelectCrypto"

    @Inject
    lateinit var repository: Repository

    var callBack: ((RestItemExtended) -> Unit)? = null
    /**
     * Falls back to "USD" when the argument is absent. newInstance always stores a non-null value
     * here.
     */
    private val currency: String by lazy { requireArguments().getString("currency", "USD") }
    /**
     * Null when no second currency was given, since both the stored value and the default are then
     * null.
     */
    private val currency2: String? by lazy {
        requireArguments().getString(
            "second_currency",
            null
        )
    }

    private var searchViewModel: SelectCryptoVM? = null
    private val adapter = SelectCryptoAdapter()

    private var progressBar: View? = null

    private var observer: Observer<Pair<List<RestItemExtended>, String>>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        // Injection of dependencies
        activity.appComponent.injectSelectCryptoDialog(this)

        val rootView = requireActivity().layoutInflater
            .inflate(R.layout.dialog_select_crypto, null)

        // get reference to existing view model or create it if it's the first fragment creation
        searchViewModel = ViewModelProvider(this, viewModelFactory).get(SelectCryptoVM::class.java)
        // Runs on every creation, so a view model kept across recreation receives the currencies
        // again too.
        searchViewModel?.initWithCurrencies(currency, currency2)

        progressBar = rootView.findViewById(R.id.pBar)

        val list = rootView.findViewById<RecyclerView>(R.id.dialog_list_view).apply {
            this.setHasFixedSize(true)
            val divider =
                ContextCompat.getDrawable(requireContext(), R.drawable.divider_portfolio_item)
            // The non-null assertion throws if the divider drawable cannot be loaded.
            addItemDecoration(ListItemDecoration(divider!!))
            adapter = this@SelectCryptoDialog.adapter

        }

        // Dismissing right after the callback triggers onDismiss, which then clears callBack.
        adapter.itemClickListener = {
            callBack?.invoke(it)
            dismiss()
        }

        val builder = AlertDialog.Builder(activity)
        builder.setView(rootView)
        builder.setNegativeButton(R.string.cancel) { dialogInterface, _ -> dialogInterface!!.dismiss() }
        setHasOptionsMenu(true)

        rootView.findViewById<SearchView>(R.id.dialog_search_view).apply {

            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning false leaves submit to the SearchView's default handling, since
                // results already follow each text change.
                override fun onQueryTextSubmit(query: String) = false

                override fun onQueryTextChange(newText: String): Boolean {
                    // The bar stays visible until the observer receives the next result.
                    progressBar?.visibility = View.VISIBLE
                    searchViewModel?.onSearchQueryChanged(newText)
                    return false
                }
            })

            observer = Observer {
                progressBar?.visibility = View.GONE
                adapter.update(it)
                (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
            }

            // Shown until the first posted result hides it.
            progressBar?.visibility = View.VISIBLE

            // observeForever ignores the fragment lifecycle, so this observer stays active until
            // onDismiss removes it. If the LiveData already holds a value, the observer receives
            // it at once.
            searchViewModel?.loadSearchResults?.observeForever(observer!!)
            val plate = findViewById<View>(R.id.search_plate)
            // A color of 0 is fully transparent, which makes the plate background invisible.
            plate?.setBackgroundColor(0)
        }

        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This removal is required because an observeForever registration never ends on its own.
        // Without it, the observer would keep holding this dialog's views and adapter.
        observer?.let { searchViewModel?.loadSearchResults?.removeObserver(it) }
        // The reset happens after the observer is removed, so it cannot redraw this dialog's list.
        searchViewModel?.skipToInitial()
        searchViewModel = null
        callBack = null
    }

    companion object {
        const val TAG = "crypto_currency_dialog"

        /**
         * Creates new instance of [SelectCryptoDialog] and sets input arguments.
         *
         * @return New instance of [SelectCryptoDialog].
         */
        fun newInstance(currency: String, currency2: String? = null) = SelectCryptoDialog().apply {
            // These keys must match the ones read by the lazy currency fields.
            arguments = Bundle().apply {
                putString("currency", currency)
                putString("second_currency", currency2)
            }
        }
    }
}
