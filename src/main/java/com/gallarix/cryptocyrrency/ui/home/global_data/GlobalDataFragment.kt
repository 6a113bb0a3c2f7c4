/*
 * Shows global crypto market figures (market cap and 24h volume with colored percent changes, low,
 * average and high gas prices in gwei, and DeFi TVL) from GlobalDataViewModel. onViewCreated finds
 * the views, gets the view model and observes its two LiveData streams. onResume and
 * pull-to-refresh both call refreshData. Every result or error clears the spinner, then either
 * fills the text views or passes the error key to handleError.
 */
package com.gallarix.cryptocyrrency.ui.home.global_data

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.GlobalMetrics
import com.gallarix.cryptocyrrency.ui.BaseFragment
import com.gallarix.cryptocyrrency.util.MyFormatter
import com.gallarix.cryptocyrrency.util.colorPercent

class GlobalDataFragment : BaseFragment() {
    private lateinit var globalDataViewModel: GlobalDataViewModel

    override var screenName: String = "globalData"
    override var screenClass: String = "globalDataClass"

    private var mc: TextView? = null
    private var mcPercent: TextView? = null
    private var vol: TextView? = null
    private var volPercent: TextView? = null
    private var gasLow: TextView? = null
    private var gasAvg: TextView? = null
    private var gasHigh: TextView? = null
    private var tvl: TextView? = null

    private var toolbar: Toolbar? = null
    private var swipe: SwipeRefreshLayout? = null

    /**
     * All amounts are shown as USD, converted to Double first; the percent values get their color
     * from colorPercent, which needs a Context, so this runs only while the fragment is attached.
     */
    private fun fillData(metrics: GlobalMetrics) {
        mc?.text = MyFormatter.formatMarketCap("USD", metrics.totalMarketCap.toDouble(), false)
        mcPercent?.text = metrics.totalMCPercent.colorPercent(requireContext())
        vol?.text = MyFormatter.formatVolume("USD", metrics.totalVolume24h.toDouble(), false)
        volPercent?.text = metrics.totalVPercent.colorPercent(requireContext())

        gasLow?.text = String.format("Low\n%d gwei", metrics.gasLow)
        gasAvg?.text = String.format("Average\n%d gwei", metrics.gasAvg)
        gasHigh?.text = String.format("High\n%d gwei", metrics.gasHigh)
        tvl?.text = MyFormatter.formatMarketCap("USD", metrics.defiTvl.toDouble(), false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Without this, onPrepareOptionsMenu is not called and the search action stays visible.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_global_data, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        globalDataViewModel.globalLiveData.removeObservers(this)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // findItem must find action_search in the menu, or this line throws a
        // NullPointerException.
        menu.findItem(R.id.action_search).isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // onViewCreated always runs before onResume, so the lateinit view model is set by now.
        // A new emission or a failure stops the spinner.
        swipe?.isRefreshing = true
        globalDataViewModel.refreshData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity?)?.supportActionBar?.hide()

        // Scoped to the fragment rather than its view, so the same view model and its last values
        // survive view recreation.
        globalDataViewModel =
                ViewModelProvider(this, viewModelFactory).get(GlobalDataViewModel::class.java)

        swipe = view.findViewById(R.id.global_stats_swipe)

        toolbar = view.findViewById(R.id.global_stats_toolbar)
        toolbar?.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        mc = view.findViewById(R.id.global_mc)
        mcPercent = view.findViewById(R.id.global_mc_percentage)
        vol = view.findViewById(R.id.global_vol)
        volPercent = view.findViewById(R.id.global_vol_percentage)
        gasLow = view.findViewById(R.id.global_gas_low)
        gasAvg = view.findViewById(R.id.global_gas_avg)
        gasHigh = view.findViewById(R.id.global_gas_high)
        tvl = view.findViewById(R.id.global_tvl)

        // The layout shows its own spinner on a swipe; the observers below clear it.
        swipe?.setOnRefreshListener {
            globalDataViewModel.refreshData()
        }

        // Tied to viewLifecycleOwner so updates stop with the view; a new view gets the last
        // stored metrics at once.
        globalDataViewModel.globalLiveData.observe(viewLifecycleOwner, {
            swipe?.isRefreshing = false
            fillData(it)
        })
        // Errors clear the spinner too, or it would keep spinning after a failed request.
        globalDataViewModel.errorLiveData.observe(viewLifecycleOwner, {
            swipe?.isRefreshing = false
            handleError(it)
        })
    }
}
