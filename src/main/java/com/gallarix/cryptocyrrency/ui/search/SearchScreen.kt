/*
 * Runs a search screen in which a search box drives two lists, top movers and search results, both
 * filled from LiveData in SearchViewModel. Each text change is sent to doSearch, and the query
 * length decides whether the top movers group or the progress bar is shown until results arrive.
 * Clicks in either list open a detail screen through MainActivity with the model's currency and
 * currency2, and favorite toggles go back to the model. onViewCreated sets up listeners and
 * observers, and onDestroyView clears them along with the view references, because both adapters
 * are fields that can outlive the fragment's view.
 */
package com.gallarix.cryptocyrrency.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.BaseFragment
import com.gallarix.cryptocyrrency.ui.business.data.BaseTickerItem
import com.gallarix.cryptocyrrency.ui.home.HomeAdapter
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.log.MyLog

class SearchScreen : BaseFragment() {

    override var screenName: String = "search"
    override var screenClass: String = "searchClass"
    /**
     * Lazy, so requireActivity() only runs on first use inside onViewCreated, when the fragment is
     * attached to an activity.
     */
    private val topMoversAdapter by lazy {
        TopMoversAdapter(emptyList(), requireActivity())
    }
    private var adapter = HomeAdapter()
    private var searchView: SearchView? = null
    private var progressBar: View? = null
    private var searchViewModel: SearchViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        LayoutInflater.from(context).inflate(R.layout.fragment_search, container, false)

    /**
     * Callbacks and listeners are cleared before super, so the adapters and the search view keep
     * no lambdas that capture the old view hierarchy.
     */
    override fun onDestroyView() {
        searchViewModel?.loadSearchResults?.removeObservers(this)
        searchViewModel?.topMoversResult?.removeObservers(this)
        adapter.tickerCallBack = null
        topMoversAdapter.callBack = null
        searchView?.setOnQueryTextListener(null)
        searchView?.setOnQueryTextFocusChangeListener(null)
        searchView = null
        progressBar = null
        super.onDestroyView()
    }

    override fun onPause() {
        // Hides the keyboard whenever the screen leaves the foreground, not only on submit.
        dismissKeyboard(searchView)
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment rather than its view, so the same model and its LiveData are
        // reused when the view is recreated.
        searchViewModel = ViewModelProvider(this, viewModelFactory)[SearchViewModel::class.java]
        val toolbar = view.findViewById<Toolbar>(R.id.search_toolbar)
        val mainActivity: AppCompatActivity? = activity as AppCompatActivity?
        mainActivity?.supportActionBar?.hide()
        searchView = view.findViewById(R.id.search_view_toolbar)
        progressBar = view.findViewById(R.id.search_progress_bar)
        val topMoversGroup: View = view.findViewById(R.id.top_movers_group)
        val topMoversRecycler: RecyclerView = view.findViewById(R.id.top_movers_recycler)
        val results: RecyclerView = view.findViewById(R.id.search_result_list)
        toolbar.setNavigationOnClickListener {
            back(searchView)
        }
        searchView?.apply {
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String?): Boolean {
                    // show is true for queries under two characters. For example, "b" keeps top
                    // movers visible and the spinner hidden, while "bt" shows the spinner and
                    // hides top movers. doSearch still runs in both cases, and a null query is
                    // sent as an empty string.
                    val show = (newText?.length ?: 0) < 2
                    progressBar?.visibility = if (!show) View.VISIBLE else View.GONE
                    topMoversGroup.visibility = if (!show) View.GONE else View.VISIBLE
                    searchViewModel?.doSearch(newText ?: "")
                    return true
                }

                // Searching already happens on every text change, so submit only closes the
                // keyboard. Returning true marks the event as handled.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    dismissKeyboard(searchView)
                    return true
                }
            })
            setOnQueryTextFocusChangeListener { v, hasFocus ->
                if (hasFocus) showKeyboard(v.findFocus())
            }
            // Taking focus here sets off the focus listener above, so the keyboard opens as soon
            // as the screen appears.
            requestFocus()
        }
        val viewAll: View = view.findViewById(R.id.top_movers_view_all)
        viewAll.clickListener2 {
            val main: MainActivity? = activity as MainActivity?
            main?.openLeaders()
        }
        // searchViewModel was assigned a few lines above, so this block always runs here and binds
        // both adapters to the model.
        searchViewModel?.also { model ->
            topMoversAdapter.callBack = { item ->
                val currency = model.currency
                MyLog.info(screenName, "onItemClicked ${item.symbol}/$currency")
                val mainActivity: MainActivity? = activity as MainActivity?
                mainActivity?.openDetail(item.chartId, currency, model.currency2)
            }
            topMoversRecycler.adapter = topMoversAdapter
            adapter.tickerCallBack = object : HomeAdapter.TickerListCallBack {
                override fun onFavoriteClicked(id: Int) {

                    MyLog.info(screenName, "onFavoriteClicked $id")
                    model.onFavoriteChanged(id, requireContext())
                }

                override fun onItemClicked(baseTickerItem: BaseTickerItem) {
                    val currency = model.currency
                    MyLog.info(screenName, "onItemClicked ${baseTickerItem.symbol}/$currency")
                    val mainActivity: MainActivity? = activity as MainActivity?
                    mainActivity?.openDetail(baseTickerItem.chartId, currency, model.currency2)
                }
            }
            results.adapter = adapter
            model.topMoversResult.observe(viewLifecycleOwner, Observer {
                // Skips the update if the search view reference has already been cleared.
                val currentSearchView = searchView ?: return@Observer
                // Top movers are only shown while no search query is active
                val show = it.isNotEmpty() && (currentSearchView.query?.length ?: 0) < 2
                // An empty top movers list hides the group even when the query is short.
                topMoversGroup.visibility = if (!show) View.GONE else View.VISIBLE
                if (!show) return@Observer
                topMoversAdapter.items = it
                topMoversAdapter.notifyDataSetChanged()
            })
            // A non-empty message counts as an error, and the result list keeps its previous
            // contents. The spinner is hidden in both cases.
            model.loadSearchResults.observe(viewLifecycleOwner, Observer { (list, hasFavorite, message) ->
                progressBar?.visibility = View.GONE
                if (message.isNotEmpty()) {
                    handleError(message)
                    return@Observer
                }
                // Replaces the adapter's list contents in place and then refreshes every row.
                adapter.items.also {
                    it.clear()
                    it.addAll(list)
                    adapter.notifyDataSetChanged()
                }
                // Scrolls back to the top so that a new result set starts at its first row.
                results.scrollToPosition(0)
                // Here hasFavorite decides the top movers visibility, overriding the query-length
                // rule set in onQueryTextChange.
                topMoversGroup.visibility = if (hasFavorite) View.VISIBLE else View.GONE
            })
        }


    }

}
