/*
 * Shows a leaderboard list for one leader type and currency. `newInstance` packs both values into
 * the arguments bundle, and lazy properties read them back. `onViewCreated` wires the toolbar, the
 * view model, pull-to-refresh, the item click callback and the recycler, then observes
 * `itemLiveData`. Each emission is a pair of items and an error string, where an empty string
 * means success. `onDestroyView` detaches the callbacks the view set up.
 */
package com.gallarix.cryptocyrrency.ui.leader_board.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.BaseFragment
import com.gallarix.cryptocyrrency.ui.ListItemDecoration
import com.gallarix.cryptocyrrency.util.LeaderTypes
import com.gallarix.cryptocyrrency.util.getTitle
import com.gallarix.cryptocyrrency.util.log.MyLog

/**
 * A simple [Fragment] subclass.
 * Use the [LeaderDetailListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class LeaderDetailListFragment : BaseFragment() {
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var vm: LeaderListViewModel? = null

    override var screenName: String = "leadersDetail"
    override var screenClass: String = "leadersDetailClass"
    private var adapter: LeaderDetailListAdapter = LeaderDetailListAdapter(ArrayList())
    /**
     * Read on first access; `requireArguments` throws if the fragment was created without an
     * arguments bundle, so create it through `newInstance`.
     */
    private val type: LeaderTypes by lazy {
        requireArguments().getSerializable("type_leaders") as LeaderTypes
    }

    /**
     * Falls back to "USD" when the bundle has no "currency" key.
     */
    private val currency: String by lazy {
        requireArguments().getString("currency", "USD")
    }

    companion object {

        /**
         * The bundle keys here must match the ones read by the `type` and `currency` lazy
         * properties.
         */
        fun newInstance(types: LeaderTypes, currency: String): LeaderDetailListFragment {
            val args = Bundle()
            args.putSerializable("type_leaders", types)
            args.putString("currency", currency)
            val fragment = LeaderDetailListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_leader_list, container, false)
    }

    /**
     * The adapter is a field that outlives the view, so its click callback is cleared here and the
     * refresh listener is detached before the reference is dropped.
     */
    override fun onDestroyView() {
        vm?.itemLiveData?.removeObservers(this)
        adapter.callBack = null
        swipeRefreshLayout?.setOnRefreshListener(null)
        swipeRefreshLayout = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity?)?.supportActionBar?.hide()

        view.findViewById<Toolbar>(R.id.leaders_list_toolbar).apply {
            setNavigationOnClickListener { back(EditText(this@LeaderDetailListFragment.context)) }
            title = getString(type.getTitle())
        }

        // The view model is scoped to this fragment through the factory from `BaseFragment`. The
        // currency is copied into it so that every repository request uses the currency passed in
        // the arguments.
        vm = ViewModelProvider(this, viewModelFactory)
            .get(LeaderListViewModel::class.java).apply {
                this.currency = this@LeaderDetailListFragment.currency
            }

        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout?>(R.id.leaders_list_swipe_refresh)
            ?.apply {
                // Pull-to-refresh repeats the request for the same leader type; the spinner is
                // stopped by the observer below.
                setOnRefreshListener { vm?.requestItems(type) }
            }

        // The click handler opens the detail screen using the view model's currency, or "USD" if
        // the view model is null.
        adapter.callBack = {
            val currency = vm?.currency ?: "USD"
            MyLog.info(screenName, "onItemClicked ${it.symbol}/$currency")
            (activity as MainActivity?)?.openDetail(it.chartId, currency, null)
        }

        view.findViewById<RecyclerView>(R.id.leaders_list_recycler).apply {
            adapter = this@LeaderDetailListFragment.adapter
            addItemDecoration(
                ListItemDecoration(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.divider_portfolio_item
                    )!!
                )
            )
        }

        // On success with an empty list, the items already shown are kept rather than cleared.
        // Errors go to `handleError`, and the spinner is stopped in every case.
        vm?.itemLiveData?.observe(viewLifecycleOwner) {
            val (list, error) = it
            if (error.isEmpty()) {
                if (list.isNotEmpty()) {
                    adapter.items = list.toMutableList()
                    adapter.notifyDataSetChanged()
                }
            } else {
                handleError(error)
            }
            swipeRefreshLayout?.isRefreshing = false
        }

        // The adapter keeps its items across view recreation, so returning to this screen does not
        // fetch again. Only an empty adapter triggers the initial load with the spinner shown.
        if (adapter.items.isEmpty()) {
            swipeRefreshLayout?.isRefreshing = true
            vm?.requestItems(type)
        }
    }
}
