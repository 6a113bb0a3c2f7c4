/*
 * Hosts the coin info screen, created through newInstance with the coin id, symbol and name stored
 * in its arguments. onViewCreated connects an InfoAdapter, a swipe-to-refresh and a LiveData
 * observer to InfoViewModel before onResume runs, and onResume requests data only while the
 * adapter has no rows. Each emission either fills the adapter or passes its error string to
 * handleError, and it always stops the refresh spinner. onDestroyView clears the callbacks and
 * references that the adapter and the layout hold.
 */
package com.gallarix.cryptocyrrency.ui.detail.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.BaseFragment
import com.gallarix.cryptocyrrency.ui.ListItemDecoration

class InfoFragment : BaseFragment() {

    private var infoViewModel: InfoViewModel? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    override var screenName = "info"
    override var screenClass = "infoClass"
    /**
     * Read lazily from the arguments, so requireArguments throws if the fragment was built without
     * them. The defaults are 0, "" and "BTC".
     */
    private val chartId: Int by lazy { requireArguments().getInt("c_id", 0) }
    private val name: String by lazy { requireArguments().getString("name", "") }
    private val symbol: String by lazy { requireArguments().getString("symbol", "BTC")}

    /**
     * The adapter lives as long as the fragment, not its view, so loaded rows survive view
     * recreation and onResume does not reload them.
     */
    private var adapter: InfoAdapter = InfoAdapter()

    companion object {
        fun newInstance(chartId: Int, symbol: String, name: String) =
            InfoFragment().apply {
                arguments = Bundle().apply {
                    putInt("c_id", chartId)
                    putString("symbol", symbol)
                    putString("name", name)
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_detail_info, container, false)
    }

    override fun onDestroyView() {
        infoViewModel?.infoLiveData?.removeObservers(this)
        // The callback captures the activity, and clearing it stops the adapter from holding it
        // past the view.
        adapter.callBack = null
        swipeRefreshLayout?.setOnRefreshListener(null)
        swipeRefreshLayout = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // While items stays empty, for example after an error, each resume shows the spinner and
        // requests the data again.
        if (adapter.items.isEmpty()) {
            swipeRefreshLayout?.isRefreshing = true
            infoViewModel?.getCoinInfo(symbol)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity?)?.supportActionBar?.hide()
        infoViewModel = ViewModelProvider(this, viewModelFactory).get(InfoViewModel::class.java)
        swipeRefreshLayout = view.findViewById(R.id.info_swipe_refresh)
        swipeRefreshLayout?.setOnRefreshListener {  infoViewModel?.getCoinInfo(symbol) }
        // A tap on a link row opens its url through the host MainActivity.
        adapter.callBack = { (activity as MainActivity).openExternalLink(it) }
        // For example, name "Bitcoin" and symbol "BTC" give the title "Bitcoin (BTC)".
        adapter.nameSymbol = "$name ($symbol)"
        adapter.cId = chartId

        val recyclerView: RecyclerView = view.findViewById(R.id.info_recycler)
        recyclerView.adapter = adapter
        val dividerDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.divider_portfolio_item)!!
        recyclerView.addItemDecoration(ListItemDecoration(dividerDrawable))

        // Registered with viewLifecycleOwner, so the observer stops when the view is destroyed.
        infoViewModel?.infoLiveData?.observe(viewLifecycleOwner) {
            val info = it.first
            val error = it.second
            // An empty error string means success, matching the "" that InfoViewModel posts on
            // success.
            if (error.isEmpty()){
                adapter.items = info.prepareRows()
                adapter.coinInfo = info
                // Items and header data are replaced as a whole, so the entire list is redrawn.
                adapter.notifyDataSetChanged()
            }else handleError(error)
            swipeRefreshLayout?.isRefreshing = false
        }

    }

}
