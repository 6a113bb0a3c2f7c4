/*
 * Shows the markets for one coin, identified by an id and symbol, in a recycler list with three
 * clickable header cells that ask for sorting by source, volume or price. A MarketsViewModel,
 * created in onViewCreated, does the loading. Its LiveData emits a market list, a sort code and an
 * error string; the observer uses them to refill the adapter and put an arrow on the active
 * header. Loading starts from onResume while the adapter is empty, or from a swipe-to-refresh
 * gesture. Both show the refresh spinner, and every emission clears it.
 */
package com.gallarix.cryptocyrrency.ui.detail.markets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.BaseFragment
import com.gallarix.cryptocyrrency.ui.ListItemDecoration
import com.gallarix.cryptocyrrency.util.clickListener2

class MarketsFragment : BaseFragment() {

    companion object {
        /**
         * Stores the id and symbol under the keys that the lazy cid and symbol properties read
         * back, so the fragment must be built this way or given the same argument keys.
         */
        fun newInstance(cid: Int, symbol: String): MarketsFragment {
            val bundle = Bundle()
            bundle.putInt("c_id", cid)
            bundle.putString("symbol", symbol)
            val fragment = MarketsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override var screenName: String = "markets"

    override var screenClass: String = "marketsClass"

    /**
     * Created with the fragment rather than its view, so loaded items stay in it when the view is
     * rebuilt. onResume checks this to skip a reload.
     */
    private var adapter = MarketsAdapter()

    /**
     * Lazy, so the arguments are read on first use after they are attached. "BTC" and 1 apply only
     * when a key is absent.
     */
    private val symbol by lazy { requireArguments().getString("symbol", "BTC")!! }

    private val cid by lazy { requireArguments().getInt("c_id", 1) }

    private var marketsVM: MarketsViewModel? = null

    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_detail_markets, container, false)
    }

    override fun onDestroyView() {
        marketsVM?.marketsLiveData?.removeObservers(this)
        // The adapter outlives the view, so its callback, which calls back into this fragment, is
        // dropped here.
        adapter.callBack = null
        swipeRefreshLayout?.setOnRefreshListener(null)
        swipeRefreshLayout = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Only an empty list triggers a request, so returning to a filled screen does not reload
        // it.
        if (adapter.items.isEmpty()) {
            swipeRefreshLayout?.isRefreshing = true
            marketsVM?.requestMarkets(cid, symbol)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity?)?.supportActionBar?.hide()

        marketsVM = ViewModelProvider(this, viewModelFactory)[MarketsViewModel::class.java]
        val exchangePair = view.findViewById<TextView>(R.id.header_exchange_pair)
        val volume = view.findViewById<TextView>(R.id.header_volume24)
        val currentPrice = view.findViewById<TextView>(R.id.header_current_price)
        val recycler = view.findViewById<RecyclerView>(R.id.markets_recycler)
        // Headers start with an empty suffix, meaning no arrow, until the first sort code arrives.
        exchangePair.text = String.format(getString(R.string.by_source), "")
        volume.text = String.format(getString(R.string.by_volume_usd), "")
        currentPrice.text = String.format(getString(R.string.by_price), "")
        swipeRefreshLayout = view.findViewById(R.id.market_swipe_refresh)
        swipeRefreshLayout?.setOnRefreshListener {
            marketsVM?.requestMarkets(cid, symbol)
        }
        adapter.callBack = {
            showError(getString(R.string.pair_detail_info))
        }
        recycler.adapter = adapter
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.divider_portfolio_item)!!
        recycler.addItemDecoration(ListItemDecoration(drawable))

        marketsVM?.marketsLiveData?.observe(viewLifecycleOwner) { (markets, sorting, error) ->
            swipeRefreshLayout?.isRefreshing = false
            if (error.isNotEmpty()) {
                handleError(error)
            } else {
                when {
                    // An empty list with no error leaves the previous items and header texts
                    // unchanged.
                    markets.isEmpty() ->  Unit
                    else -> {
                        adapter.items = markets.toMutableList()
                        adapter.notifyDataSetChanged()
                        val res = getNameForSort(sorting)
                        // Even sort codes show a down arrow, odd ones an up arrow
                        val flag = when (sorting % 2 == 0) {
                            true -> "↓"
                            else -> "↑"
                        }
                        // Each pair of codes picks one header to carry the arrow and resets the
                        // other two. For example, code 27 is odd, so flag is "↑", and only the
                        // volume header shows its label with "↑".
                        when (sorting) {
                            25, 26 -> {
                                exchangePair.text = String.format(getString(res), flag)
                                volume.text = String.format(getString(R.string.by_volume_usd), "")
                                currentPrice.text = String.format(getString(R.string.by_price), "")
                            }
                            27, 28 -> {
                                exchangePair.text = String.format(getString(R.string.by_source), "")
                                volume.text = String.format(getString(res), flag)
                                currentPrice.text = String.format(getString(R.string.by_price), "")
                            }
                            29, 30 -> {
                                exchangePair.text = String.format(getString(R.string.by_source), "")
                                volume.text = String.format(getString(R.string.by_volume_usd), "")
                                currentPrice.text = String.format(getString(res), flag)
                            }
                            else -> {
                                exchangePair.text = String.format(getString(R.string.by_source), "")
                                volume.text = String.format(getString(R.string.by_volume_usd), "↓")
                                currentPrice.text = String.format(getString(R.string.by_price), "")
                            }
                        }
                    }
                }
            }
        }

        // Clicks are ignored until data has loaded, so no sort change is sent for an empty list.
        exchangePair.clickListener2 { if (adapter.items.isNotEmpty())  marketsVM?.onSortingChanged(MarketsViewModel.Sorting.NAME) }
        currentPrice.clickListener2 { if (adapter.items.isNotEmpty())  marketsVM?.onSortingChanged(MarketsViewModel.Sorting.PRICE) }
        volume.clickListener2 { if (adapter.items.isNotEmpty()) marketsVM?.onSortingChanged(MarketsViewModel.Sorting.VOLUME) }
    }

    /**
     * Maps each pair of sort codes to the label of the header it belongs to. The else result is
     * never read, because codes outside 25–30 reach the observer's else branch, which does not use
     * res.
     */
    private fun getNameForSort(sorting: Int): Int =
        when (sorting) {
            25, 26 -> R.string.by_source
            27, 28 -> R.string.by_volume_usd
            29, 30 -> R.string.by_price
            else -> 28
        }
}
