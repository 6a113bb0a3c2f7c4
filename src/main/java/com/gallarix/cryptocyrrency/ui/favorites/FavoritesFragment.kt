/*
 * Shows the user's favorite tickers in a pull-to-refresh list fed by FavoritesViewModel. The view
 * model's itemLiveData delivers (items, error) pairs: a result with no error replaces the adapter
 * contents, and any other result goes to handleError. A reload is started by onResume, by
 * pull-to-refresh and by most settings callbacks, and the spinner stops only when the observer
 * receives a result. Settings are edited in a FavoriteSettingDialogFragment, which reports back
 * through SettingsEventCallback. Deleting a favorite goes through a confirmation dialog that tells
 * the view model and removes the row locally; view references are cleared in onDestroyView, but
 * the scroll state is kept.
 */
package com.gallarix.cryptocyrrency.ui.favorites

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.ui.MainMenuFragment
import com.gallarix.cryptocyrrency.ui.business.data.BaseTickerItem
import com.gallarix.cryptocyrrency.ui.favorites.settings.FavoriteSettingDialogFragment
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.SettingsEventCallback
import com.gallarix.cryptocyrrency.util.ListType
import com.gallarix.cryptocyrrency.util.isGrid
import com.gallarix.cryptocyrrency.util.log.MyLog

class FavoritesFragment : MainMenuFragment(), SettingsEventCallback {

    /***************
     * privates
     */
    private var emptyScreen: View? = null
    private lateinit var favoritesVm: FavoritesViewModel
    /**
     * Scroll state saved in onDestroyView and reapplied in onViewCreated, so the list position
     * survives the view being rebuilt while the fragment instance lives on.
     */
    private var layoutManagerState: Parcelable? = null
    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * The adapter outlives each view; its callBack is cleared in onDestroyView and set again in
     * onViewCreated.
     */
    private var adapter = FavoritesAdapter()

    /***************
     * overrides
     */

    override var screenName = "favorites"
    override var screenClass = "favoritesClass"

    /***************
     * private methods
     */
    private fun openSettingsFragment() {
        val dialog = FavoriteSettingDialogFragment.newInstance(favoritesVm.getConfig())
        dialog.callBack = this
        dialog.show(parentFragmentManager, "SettingsFav")
    }

    /**
     * The flag is passed unchanged to the view model: onResume and sorting changes pass true,
     * while the other settings callbacks use the default false. The spinner is switched on first,
     * and the itemLiveData observer switches it off.
     */
    private fun refreshList(mayCurrencyChanged: Boolean = false) {
        swipeRefreshLayout?.isRefreshing = true
        favoritesVm.update(requireContext(), mayCurrencyChanged)
    }

    /**
     * position is the adapter index at the time of the click and is used only after the user
     * confirms.
     */
    private fun showAlertConfirmationDelete(baseTickerItem: BaseTickerItem, position: Int) {
        val alertDialog = AlertDialog.Builder(requireContext())
        alertDialog.setTitle(R.string.remove_from_favorites)
        alertDialog.setMessage(
            String.format(
                getString(R.string.confirm_remove_favorite_msg),
                baseTickerItem.symbol
            )
        )
        alertDialog.setPositiveButton(
            getString(R.string.yes)
        ) { dialog, _ ->
            favoritesVm.onFavoriteChanges(baseTickerItem.chartId, requireContext())
            // The items may have been replaced by a reload while the dialog was open. With 3 items
            // left and position 3, the local removal is skipped, but the view model has already
            // been told.
            if (adapter.items.size > position) {
                adapter.items.removeAt(position)
                adapter.notifyItemRemoved(position)
            }
            // Shows the empty screen as soon as the last favorite is removed, without waiting for
            // a reload.
            emptyScreen?.visibility = if (adapter.items.isEmpty()) View.VISIBLE else View.GONE
            dialog?.dismiss()
        }
        alertDialog.setNegativeButton(getString(R.string.no), null)
        alertDialog.create().show()
    }

    /***************
     * Settings CallBack methods
     */
    override fun changeAdVisibility(isVisiblePopOver: Boolean) {
        (activity as MainActivity?)?.changeAdVisibilityByPopOver(isVisiblePopOver)
    }

    override fun onShowGlobalMetrics(isVisibleNow: Boolean) {}

    override fun onMinimizeChanged(newValue: Boolean) {
        favoritesVm.onMinimizeMcChanged(newValue)
        refreshList()
    }

    /**
     * Only grid types open the heat map; any other type does nothing here.
     */
    override fun onListTypeChanged(newType: ListType) {
        if (newType.isGrid()) {
            (activity as MainActivity?)?.openHeatMapFromFav()
        }
    }

    override fun onSortingChanged(newSortName: String, isDesc: Boolean) {
        favoritesVm.onSortingChanged(newSortName, isDesc)
        // Sorting reloads with the flag set to true, the same as onResume.
        refreshList(true)
    }

    override fun onSparkLineChanged(newSparkLine: String) {
        favoritesVm.onSparkLineChanged(newSparkLine)
        refreshList()
    }

    override fun onCurrencyChanged(newCurrency: String) {
        favoritesVm.onCurrencyChanged(newCurrency)
        refreshList()
    }

    override fun onSecondCurrencyChanged(newSecondCurrency: String?) {
        favoritesVm.onSecondCurrencyChanged(newSecondCurrency)
        refreshList()
    }


    /*****************
     * Lifecycle methods
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.menu_favorites)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.favorite_screen_settings, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registers the menu that provides action_favorite_setting, which is handled in
        // onOptionsItemSelected.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_favorites, container, false)
    }

    override fun onDestroyView() {
        favoritesVm.itemLiveData.removeObservers(this)
        // The state has to be read here, before recyclerView is set to null below.
        layoutManagerState = recyclerView?.layoutManager?.onSaveInstanceState()

        swipeRefreshLayout?.setOnRefreshListener(null)

        swipeRefreshLayout = null
        // Detaching the adapter and clearing its callback stops the long-lived adapter from
        // holding on to the old RecyclerView and to the callback object created for this view.
        recyclerView?.adapter = null
        adapter.callBack = null

        recyclerView = null

        emptyScreen = null
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning false for any other item leaves it for other handlers.
        return if (item.itemId == R.id.action_favorite_setting) {
            openSettingsFragment()
            true
        } else false

    }

    override fun onResume() {
        super.onResume()
        refreshList(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // favoritesVm is lateinit and first assigned here, so the settings and delete paths work
        // only after a view has been created. The view model is scoped to the fragment, so it is
        // kept across view rebuilds.
        favoritesVm = ViewModelProvider(this, viewModelFactory).get(FavoritesViewModel::class.java)
        emptyScreen = view.findViewById<View>(R.id.favorites_empty_screen)
        recyclerView = view.findViewById(R.id.favorites_list)
        swipeRefreshLayout = view.findViewById(R.id.favorites_swipe_refresh)
        // Pull-to-refresh calls update with its default flag; the widget shows its own spinner.
        swipeRefreshLayout?.setOnRefreshListener {
            favoritesVm.update(requireContext())
        }
        val callBack = object : FavoritesAdapter.FavoriteCallBack {
            override fun onItemClicked(baseTickerItem: BaseTickerItem) {
                MyLog.info(
                    screenName,
                    "onItemClicked ${baseTickerItem.symbol}/${favoritesVm.getCurrency()}"
                )
                (activity as MainActivity?)?.let {
                    it.openDetail(
                        baseTickerItem.chartId,
                        favoritesVm.getCurrency(),
                        favoritesVm.getCurrency2()
                    )
                }
            }

            override fun onFavoriteClicked(baseTickerItem: BaseTickerItem, position: Int) {
                MyLog.info(screenName, "onFavoriteClicked ${baseTickerItem.symbol}")
                showAlertConfirmationDelete(baseTickerItem, position)
            }
        }
        adapter.callBack = callBack

        val divider = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        divider.setDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.divider_favorite
            )!! //it throws and crash in case of null
        )

        recyclerView?.addItemDecoration(divider)
        recyclerView?.adapter = adapter
        // Restored only after the adapter is attached.
        layoutManagerState?.let {
            recyclerView?.layoutManager?.onRestoreInstanceState(it)
        }
        // Bound to viewLifecycleOwner, so delivery stops with the view. An empty error string
        // means success. On an error the previous items stay in place, and the empty screen and
        // spinner are updated in both cases.
        favoritesVm.itemLiveData.observe(viewLifecycleOwner) { (items, error) ->
            if (error.isEmpty()) {
                adapter.items = items.toMutableList()
                adapter.notifyDataSetChanged()
            } else {
                handleError(error)
            }
            emptyScreen?.visibility = if (adapter.items.isEmpty()) View.VISIBLE else View.GONE
            swipeRefreshLayout?.isRefreshing = false
        }

    }
}
