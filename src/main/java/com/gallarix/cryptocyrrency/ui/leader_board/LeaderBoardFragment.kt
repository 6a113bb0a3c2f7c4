/*
 * Shows a leaderboard of ticker categories in a pull-to-refresh list, loaded through a view model,
 * and then fills in per-ticker chart data as it arrives. onViewCreated wires up the view model,
 * the refresh gesture, the toolbar, the adapter callbacks and two LiveData observers, then
 * schedules the first load. applyItems replaces the adapter's categories, and applyChartData
 * patches line data into the tickers the adapter already holds. Chart data that arrives before any
 * items finds nothing to update, because it only walks the current adapter list.
 */
package com.gallarix.cryptocyrrency.ui.leader_board

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.mikephil.charting.data.LineData
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.data.shared_prefs.ListConfigManager
import com.gallarix.cryptocyrrency.ui.BaseFragment
import com.gallarix.cryptocyrrency.ui.business.data.LeaderCategoryItem
import com.gallarix.cryptocyrrency.ui.business.data.LeaderTickerItem
import com.gallarix.cryptocyrrency.util.LeaderTypes

class LeaderBoardFragment : BaseFragment() {
    companion object {
        /**
         * Passed to every requestItems call, both on the first load and on each swipe refresh.
         */
        const val LIMIT = 6
    }

    private var leaderBoardVm: LeaderBoardViewModel? = null

    override var screenName = "leaderboard"
    override var screenClass = "leaderboardClass"

    private var swipeRefresh: SwipeRefreshLayout? = null

    /**
     * Built on first access, which needs the activity attached. Because it is a fragment field,
     * the same adapter survives view recreation, so onDestroyView clears its callback.
     */
    private val adapter: LeaderBoardAdapter by lazy {
        LeaderBoardAdapter(
            items = ArrayList(),
            requireActivity()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(
            R.layout.fragment_leader_board,
            container,
            false
        )
    }

    override fun onDestroyView() {
        leaderBoardVm?.itemLiveData?.removeObservers(this)
        leaderBoardVm?.chartDataLiveData?.removeObservers(this)
        adapter.callBack = null
        swipeRefresh?.setOnRefreshListener(null)
        swipeRefresh = null

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (this.activity as AppCompatActivity?)?.let {
            it.supportActionBar?.hide()
        }

        // The lowercased home currency is read once per view creation and passed on when opening
        // detail screens from the callbacks.
        leaderBoardVm =
            ViewModelProvider(this, viewModelFactory).get(LeaderBoardViewModel::class.java)?.also {
                it.currency =
                    ListConfigManager.getHomeCurrency(requireContext()).lowercase()
            }

        swipeRefresh = view.findViewById(R.id.leaders_swipe_refresh)
        swipeRefresh?.setOnRefreshListener {
            leaderBoardVm?.requestItems(
                LIMIT,
                requireContext().applicationContext
            )
        }

        val toolbar: Toolbar = view.findViewById(R.id.leader_toolbar)
        toolbar.setNavigationOnClickListener {
            back(EditText(context))
        }

        // Both handlers do nothing if the view model is unset or the host activity is not a
        // MainActivity.
        adapter.callBack = object : LeaderBoardAdapter.LeadersCallBack {
            override fun onItemClick(item: LeaderTickerItem) {
                leaderBoardVm?.let { vm ->
                    (activity as MainActivity?)?.let {
                        it.openDetail(item.chartId, vm.currency, null)
                    }
                }
            }

            override fun seeAllClick(type: LeaderTypes) {
                leaderBoardVm?.let { vm ->
                    (activity as MainActivity?)?.openLeadersDetail(type, vm.currency)
                }
            }
        }

        view.findViewById<RecyclerView>(R.id.leaders_recycler).adapter = adapter

        leaderBoardVm?.itemLiveData?.observe(viewLifecycleOwner) { result ->
            applyItems(result)
        }

        leaderBoardVm?.chartDataLiveData?.observe(viewLifecycleOwner) { map ->
            applyChartData(map)
        }

        // Initial load, slightly delayed so the refresh indicator is shown
        Handler(Looper.getMainLooper()).postDelayed({
            // The fragment may detach during the delay, so the load and spinner only start if a
            // context still exists.
            context?.let {
                swipeRefresh?.isRefreshing = true

                leaderBoardVm?.requestItems(LIMIT, it.applicationContext)
            }
        }, 250)
    }

    /**
     * A non-empty second value is passed to handleError and the previous list stays on screen. The
     * refresh indicator is cleared in either case.
     */
    private fun applyItems(result: Pair<List<LeaderCategoryItem>, String>) {
        val resItems = result.first
        val error = result.second

        if (error.isEmpty()) {
            adapter.items = resItems.toMutableList()
            adapter.notifyDataSetChanged()
        } else {
            handleError(error)
        }

        swipeRefresh?.isRefreshing = false
    }

    /**
     * Tickers are changed in place and matched by id. If the map holds only "btc", only the ticker
     * with that id gets new line data. Tickers with no entry, or with a null one, keep any line
     * data they already had.
     */
    private fun applyChartData(map: Map<String, LineData?>) {
        for (category in adapter.items) {
            for (ticker in category.items) {
                if (map[ticker.id] != null) {
                    ticker.lineData = map[ticker.id]
                }
            }
        }

        adapter.notifyDataSetChanged()
    }
}
