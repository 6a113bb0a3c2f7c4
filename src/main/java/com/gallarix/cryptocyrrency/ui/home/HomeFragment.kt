/*
 * Shows a paged, pull-to-refresh list of tickers and an optional global metrics banner, both fed
 * by HomeViewModel. Resume, a swipe, scrolling near the end and each settings change call
 * homeVm.update with a start index, an end count and a RefreshMode. The view model answers through
 * itemLiveData, and its observer replaces the rows, appends them or builds a new adapter.
 * mIsLoading is set before each request and cleared when a result arrives, so scrolling cannot
 * start a second page while one is still loading. View references are dropped in onDestroyView,
 * but the adapter and the saved scroll state are kept so the next view can reload the same number
 * of rows at the same position.
 */
package com.gallarix.cryptocyrrency.ui.home

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.MainMenuFragment
import com.gallarix.cryptocyrrency.ui.business.data.BaseTickerItem
import com.gallarix.cryptocyrrency.ui.home.settings.HomeSettingDialogFragment
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.SettingsEventCallback
import com.gallarix.cryptocyrrency.util.ListType
import com.gallarix.cryptocyrrency.util.RefreshMode
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.isGrid
import com.gallarix.cryptocyrrency.util.log.MyLog

class HomeFragment : MainMenuFragment(), SettingsEventCallback {

    /**
     * Assigned in onViewCreated, so onResume and the settings callbacks only work once the view
     * has been created.
     */
    private lateinit var homeVm: HomeViewModel

    private var globalMetrics : TextView? = null
    private var globalMetricsContainer : View? = null

    override var screenName = "home"
    override var screenClass = "homeClass"


    /**
     * Outlives the view; its row count decides how many rows a refresh asks for.
     */
    private var adapter : HomeAdapter = HomeAdapter()

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null

    private var mLayoutManager: LinearLayoutManager? = null
    private var scrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Set before every homeVm.update call and cleared only in the itemLiveData observer.
     */
    private var mIsLoading: Boolean = false
    /**
     * Saved in onDestroyView and restored in onViewCreated, so coming back to the screen keeps the
     * scroll position.
     */
    private var layoutManagerState: Parcelable? = null

    companion object {
        /**
         * Rows loaded by a first load and added by each page.
         */
        const val PAGE_SIZE = 50
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.app_name)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater)  {
        inflater.inflate(R.menu.home_screen_setting, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called.
        setHasOptionsMenu(true)
        return LayoutInflater.from(context).inflate(R.layout.fragment_home_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        homeVm = ViewModelProvider(this, viewModelFactory)
            .get(HomeViewModel::class.java)

        globalMetrics = view.findViewById<TextView>(R.id.global_metrics)
        globalMetricsContainer = view.findViewById<View>(R.id.global_metrics_container)
        swipeRefreshLayout = view.findViewById(R.id.home_swipe_refresh)
        recyclerView = view.findViewById(R.id.home_list)

        globalMetricsContainer?.clickListener2{
            (activity as? MainActivity)
                ?.openGlobalData()
        }

        // Starts from the stored setting; onShowGlobalMetrics changes it later.
        globalMetricsContainer?.visibility = if (homeVm.isShowGMetrics()) View.VISIBLE else View.GONE


        swipeRefreshLayout?.setOnRefreshListener {

            mIsLoading = true
            // A refresh reloads from index 0 as many rows as are shown now: after paging to 150
            // rows it asks for 0..150, not 50; an empty list asks for PAGE_SIZE.
            val maxItems = if (adapter.items.isEmpty()) PAGE_SIZE else adapter.items.size
            homeVm.update(0, maxItems, RefreshMode.REFRESH, requireContext())
        }

        val tickerCallBack = object : HomeAdapter.TickerListCallBack {
                override fun onFavoriteClicked(id: Int) {
                    MyLog.info(screenName, "onFavoriteClicked $id")
                    homeVm.onFavoriteChanged(id, requireContext())
                }
                override fun onItemClicked(baseTickerItem: BaseTickerItem){
                    // Used only for the log line; openDetail gets the chart id and both
                    // currencies.
                    val symbolInfo = "${baseTickerItem.symbol}/${homeVm.getCurrency()}"
                    MyLog.info(screenName, "onItemClicked $symbolInfo")
                    (activity as? MainActivity)
                        ?.openDetail(baseTickerItem.chartId, homeVm.getCurrency(), homeVm.getCurrency2())
                }
            }
        adapter.tickerCallBack = tickerCallBack
        mLayoutManager = LinearLayoutManager(context)
        recyclerView?.layoutManager = mLayoutManager
        recyclerView?.setHasFixedSize(true)

        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                checkPaging()
            }
        }
        scrollListener?.let {
            recyclerView?.addOnScrollListener(it)
        }

        recyclerView?.adapter = adapter

        layoutManagerState?.let{
            recyclerView?.layoutManager?.onRestoreInstanceState(it)
        }


        // The value is (items, mode, error text). Error text that is not empty goes to handleError
        // and the items are ignored; an empty list with no error changes nothing. In every case
        // the spinner and mIsLoading are cleared, which lets the next page load.
        homeVm.itemLiveData.observe(viewLifecycleOwner) {
            if (it.third.isEmpty()){
                if (it.first.isNotEmpty()) {
                    when(it.second) {
                        RefreshMode.REFRESH -> {
                            adapter.items = it.first.toMutableList()
                            adapter.notifyDataSetChanged()
                        }
                        // Appends and notifies only the new range: 50 rows plus a 50-row page
                        // inserts positions 50 to 99.
                        RefreshMode.PAGING -> {
                            val itemCount = adapter.items.size
                            adapter.items.addAll(it.first)
                            adapter.notifyItemRangeInserted(itemCount, it.first.size)
                        }
                        RefreshMode.FORMAT_CHANGED -> {
                            adapter.items = it.first.toMutableList()
                            adapter.notifyDataSetChanged()
                        }
                        RefreshMode.LIST_TYPE_CHANGED -> {
                            // A new adapter is built rather than notified. The same callback
                            // must be attached again, or item clicks would stop working.
                            adapter = HomeAdapter()
                            adapter.tickerCallBack = tickerCallBack
                            adapter.items = it.first.toMutableList()
                            recyclerView?.adapter = adapter
                        }
                        else -> {
                        }
                    }
                }
            } else {
                handleError(it.third)
            }

            swipeRefreshLayout?.isRefreshing = false
            mIsLoading = false
        }


        homeVm.portfolioUpdateLiveData.observe(viewLifecycleOwner) {
            (activity as? MainActivity)
                ?.updatePortfolioTitle(it.first, it.second)
        }

        homeVm.globalMetricsLiveData.observe(viewLifecycleOwner) {
            globalMetrics?.isSelected = true
            globalMetrics?.text = it
        }
    }


    override fun onResume() {
        super.onResume()
        // Every return to the screen reloads from the top and may refresh the currency.
        refreshList(RefreshMode.REFRESH, true)
    }
    /**
     * Worked case: 10 visible rows, first visible 35, total 50 gives 45 >= 43, so it requests
     * startId 50 with maxItems 100. As in refreshList, the second argument is the start plus the
     * number of rows wanted.
     */
    private fun checkPaging() {
        val visibleItemCount = mLayoutManager?.childCount ?: 0
        val totalItemCount = mLayoutManager?.itemCount ?: 0
        val firstVisibleItemPosition = mLayoutManager?.findFirstVisibleItemPosition() ?: 0

        // load the next page when the list is scrolled to within 7 items of its end
        if (!mIsLoading && visibleItemCount + firstVisibleItemPosition >= totalItemCount - 7) {
            // The first visible position is -1 when no row is laid out, and lists with fewer than
            // 4 rows never page.
            if (firstVisibleItemPosition >= 0 && totalItemCount >= 4)  {
                // A list shorter than one page never asks for more.
                if (adapter.items.size >= PAGE_SIZE){
                    mIsLoading = true
                    swipeRefreshLayout?.isRefreshing = true
                    val startId = adapter.items.size
                    val maxItems = startId + PAGE_SIZE
                    homeVm.update(startId, maxItems, RefreshMode.PAGING, requireContext())
                }

            }

        }
    }

    override fun onDestroyView() {
        homeVm.itemLiveData.removeObservers(this)
        // LiveData hands its latest value to the next observer. This replaces the last real batch
        // with an empty PAGING result, so the recreated view does not append old rows again. The
        // empty list is ignored, and only the spinner and the loading flag are reset.
        homeVm.itemLiveData.postValue(Triple(listOf(), RefreshMode.PAGING, ""))
        homeVm.portfolioUpdateLiveData.removeObservers(this)
        homeVm.globalMetricsLiveData.removeObservers(this)
        layoutManagerState = recyclerView?.layoutManager?.onSaveInstanceState()
        swipeRefreshLayout?.setOnRefreshListener(null)
        swipeRefreshLayout = null
        // The adapter outlives the view, so its callback, which refers to this fragment, is
        // detached here.
        adapter.tickerCallBack = null
        recyclerView?.adapter = null
        scrollListener?.let { recyclerView?.removeOnScrollListener(it) }
        recyclerView?.layoutManager = null
        mLayoutManager = null
        recyclerView = null
        globalMetricsContainer?.clickListener2(null)
        globalMetricsContainer = null
        globalMetrics = null
        super.onDestroyView()

    }

    private fun openSettingsFragment(){
        val fragment = HomeSettingDialogFragment.newInstance(homeVm.getConfig())
        fragment.callBack = this
        fragment.show(parentFragmentManager, "SettingsHome")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Returns true to mark the item as handled.
            R.id.action_home_setting -> openSettingsFragment().let{true}
            else -> false
        }
    }


    /**
     * Unlike the swipe, this shows the spinner itself. mayRefreshCurrency is true only from
     * onResume and onSortingChanged.
     */
    private fun refreshList(mode: RefreshMode, mayRefreshCurrency: Boolean = false){
        mIsLoading = true
        swipeRefreshLayout?.isRefreshing = true
        val maxItems = if (adapter.items.isEmpty()) PAGE_SIZE else adapter.items.size
        homeVm.update(0, maxItems, mode, requireContext(), mayRefreshCurrency)
    }

    override fun changeAdVisibility(isVisiblePopOver: Boolean) {
        (activity as? MainActivity)
            ?.changeAdVisibilityByPopOver(isVisiblePopOver)
    }

    /**
     * Each settings callback stores the new value in the view model before reloading, so the
     * reload already uses it.
     */
    override fun onCurrencyChanged(newCurrency: String) {
        homeVm.onCurrencyChanged(newCurrency)
        refreshList(RefreshMode.REFRESH)
    }

    override fun onSecondCurrencyChanged(newSecondCurrency: String?) {
        homeVm.onSecondCurrencyChanged(newSecondCurrency)
        refreshList(RefreshMode.REFRESH)
    }

    override fun onMinimizeChanged(newValue: Boolean) {
        homeVm.onMinimizeMcChanged(newValue)
        // FORMAT_CHANGED replaces all rows, just as REFRESH does.
        refreshList(RefreshMode.FORMAT_CHANGED)
    }

    override fun onShowGlobalMetrics(isVisibleNow: Boolean) {
        homeVm.onShowGMetricsChanged(isVisibleNow)
        globalMetricsContainer?.visibility = if (isVisibleNow) View.VISIBLE else View.GONE
        // Metrics are fetched only when the banner is turned on and no text has arrived yet.
        if (isVisibleNow && globalMetrics?.text?.isEmpty() == true){
            homeVm.requestGlobalMetricsIfNeed(RefreshMode.REFRESH)
        }
    }

    override fun onListTypeChanged(newType: ListType){
        when{
            // A grid type is not stored in the view model; the heat map screen opens instead and
            // the list stays as it is.
            newType.isGrid() ->(activity as? MainActivity)
                ?.openHeatMapFromHome(- 1, "")
            else -> {
                homeVm.onListTypeChanged(newType)
                // This mode makes the observer build a new adapter instead of updating the old
                // one.
                refreshList(RefreshMode.LIST_TYPE_CHANGED)
            }
        }
    }

    override fun onSortingChanged(newSortName: String, isDesc: Boolean) {
        homeVm.onSortingChanged(newSortName, isDesc)
        // A sorting change also passes true, so it may refresh the currency like onResume.
        refreshList(RefreshMode.REFRESH, true)
    }

    override fun onSparkLineChanged(newSparkLine: String) {
        homeVm.onSparkLineChanged(newSparkLine)
        refreshList(RefreshMode.REFRESH)
    }
}
