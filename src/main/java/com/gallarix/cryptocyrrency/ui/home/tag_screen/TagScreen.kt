/*
 * Shows the tickers of one tag in a paged list with pull-to-refresh. Each load goes through
 * TagViewModel.update, and results come back on itemLiveData as a (list, mode, error) triple,
 * which the observer applies by replacing or appending adapter items. Loads start from onResume,
 * the swipe listener and the scroll listener through checkPaging. mIsLoading and the spinner are
 * set before a request and cleared by the observer whatever the result. The adapter, the saved
 * layout state and the ViewModel outlive a view recreation, so onDestroyView drops view references
 * and onViewCreated restores the scroll position.
 */
package com.gallarix.cryptocyrrency.ui.home.tag_screen

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.BaseFragment
import com.gallarix.cryptocyrrency.ui.business.data.BaseTickerItem
import com.gallarix.cryptocyrrency.ui.home.HomeAdapter
import com.gallarix.cryptocyrrency.util.RefreshMode
import com.gallarix.cryptocyrrency.util.log.MyLog

class TagScreen : BaseFragment() {

    override var screenName = "tags"
    override var screenClass = "tagsClass"

    /**
     * Held by the fragment rather than the view, so its items survive a view recreation and are
     * shown again at once.
     */
    private var adapter = HomeAdapter()
    /**
     * requireArguments throws if the fragment was built without arguments, so it must come from
     * newInstance; a missing id falls back to 0.
     */
    private val tagId by lazy { requireArguments().getInt(tagIdKey, 0) }
    private val tagName by lazy { requireArguments().getString(tagNameKey, "") }

    private var mIsLoading = false
    private var endList: Boolean = false
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * Captured in onDestroyView and applied once the next view has its adapter attached.
     */
    private var layoutManagerState: Parcelable? = null
    private var scrollListener: RecyclerView.OnScrollListener? = null

    private lateinit var tagViewModel: TagViewModel
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        val inflater = LayoutInflater.from(context)
        return inflater.inflate(R.layout.fragment_tags, container, false)
    }

    companion object {
        const val PAGE_SIZE = 50

        fun newInstance(tagId: Int, tagName: String): TagScreen {
            val fragment = TagScreen()
            val args = Bundle()
            args.putInt(tagIdKey, tagId)
            args.putString(tagNameKey, tagName)
            fragment.arguments = args
            return fragment
        }

        private const val tagIdKey = "tagIdKey"
        private const val tagNameKey = "tagNameKey"
    }

    override fun onDestroyView() {
        tagViewModel.itemLiveData.removeObservers(this)
        // The empty, error-free result stays the latest value, so the next view's observer
        // receives it, marks endList and clears the spinner until onResume's REFRESH arrives.
        tagViewModel.itemLiveData.postValue(Triple(listOf(), RefreshMode.PAGING, ""))
        layoutManagerState = recyclerView?.layoutManager?.onSaveInstanceState()
        swipeRefreshLayout?.setOnRefreshListener(null)
        swipeRefreshLayout = null
        adapter.tickerCallBack = null
        recyclerView?.adapter = null
        scrollListener?.let { recyclerView?.removeOnScrollListener(it) }
        recyclerView?.layoutManager = null
        mLayoutManager = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads from the start on every resume and lets the ViewModel refresh the currency as
        // well.
        refreshList(RefreshMode.REFRESH, true)
    }

    // Loads the next page once the list is scrolled close to its end
    private fun checkPaging() {
        val visibleItemCount = mLayoutManager?.childCount ?: 0
        val totalItemCount = mLayoutManager?.itemCount ?: 0
        val pastVisibleItems = mLayoutManager?.findFirstVisibleItemPosition() ?: 0

        // pastVisibleItems is -1 when nothing is visible. The size check stops paging after a
        // first load shorter than a page. Example: 10 visible from position 35 of 50 gives 45 >=
        // 43, so with 50 items offset 50 and limit 100 are requested.
        val isPagingWillStart = !mIsLoading
                && !endList
                && visibleItemCount + pastVisibleItems >= totalItemCount - 7
                && pastVisibleItems >= 0
                && totalItemCount >= 4
                && adapter.items.size >= PAGE_SIZE

        if (isPagingWillStart) {
            // Set before the request so further scroll events do not start a second page; the
            // observer clears it.
            mIsLoading = true
            swipeRefreshLayout?.isRefreshing = true
            val offset = adapter.items.size
            val limit = offset + PAGE_SIZE
            tagViewModel.update(offset, limit, tagId, RefreshMode.PAGING, requireContext())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity?)?.supportActionBar?.hide()
        // Scoped to the fragment, not its view, so itemLiveData keeps its last value across view
        // recreation.
        tagViewModel = ViewModelProvider(this, viewModelFactory).get(TagViewModel::class.java)

        val toolbar = view.findViewById<Toolbar>(R.id.tag_toolbar)
        toolbar.setNavigationOnClickListener { _ -> activity?.onBackPressed() }
        toolbar.title = tagName

        swipeRefreshLayout = view.findViewById(R.id.tag_swipe_refresh)
        recyclerView = view.findViewById(R.id.tag_list)

        swipeRefreshLayout?.setOnRefreshListener {
            mIsLoading = true
            val offset = 0
            // Reloads as many rows as are shown, e.g. offset 0 and limit 100 after two pages, so
            // the list keeps its length.
            val limit = if (adapter.items.isEmpty()) PAGE_SIZE else adapter.items.size
            tagViewModel.update(offset, limit, tagId, RefreshMode.REFRESH, requireContext())
        }

        adapter.tickerCallBack = object : HomeAdapter.TickerListCallBack {

            override fun onFavoriteClicked(id: Int) {
                MyLog.info(screenName, "onFavoriteClicked " + id)
                tagViewModel.onFavoriteChanged(id, requireContext())
            }

            override fun onItemClicked(baseTickerItem: BaseTickerItem) {
                val coin = baseTickerItem.symbol
                MyLog.info(screenName, "onItemClicked " + (coin + "/" + tagViewModel.currency))

                val mainActivity = activity as MainActivity?
                mainActivity?.openDetail(baseTickerItem.chartId, tagViewModel.currency, tagViewModel.getCurrency2())
            }
        }

        mLayoutManager = LinearLayoutManager(context)
        recyclerView?.layoutManager = mLayoutManager

        recyclerView?.setHasFixedSize(true)

        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)
                checkPaging()
            }
        }
        // Kept in a field so onDestroyView can remove the same instance.
        recyclerView?.addOnScrollListener(scrollListener!!)

        recyclerView?.adapter = adapter

        // Runs after the adapter is set so the retained items can be scrolled back to the saved
        // position.
        layoutManagerState?.let { recyclerView?.layoutManager?.onRestoreInstanceState(it) }

        // Bound to the view's lifecycle, so updates stop reaching a destroyed view.
        tagViewModel.itemLiveData.observe(viewLifecycleOwner) { (list, mode, error) ->
            if (error.isEmpty()) {
                if (list.isNotEmpty()) {
                    when (mode) {
                        RefreshMode.REFRESH -> {
                            adapter.items = list.toMutableList()
                            adapter.notifyDataSetChanged()
                            // A reloaded list may page on, also after the empty result held over
                            // a view recreation set endList.
                            endList = false
                        }
                        RefreshMode.PAGING -> {
                            val offset = adapter.items.size
                            // The old size is the insert position, e.g. 50 items plus 50 new
                            // notify an insertion at 50 of 50 rows.
                            adapter.items.addAll(list.toMutableList())
                            adapter.notifyItemRangeInserted(offset, list.size)
                        }
                        // Replaces the list like REFRESH but leaves endList as it is.
                        RefreshMode.FORMAT_CHANGED -> {
                            adapter.items = list.toMutableList()
                            adapter.notifyDataSetChanged()
                        }
                        else -> {
                        }
                    }
                } else {
                    // A successful empty result means no more data, and later PAGING refreshes
                    // return early until a non-empty REFRESH result arrives.
                    endList = true
                }
            } else {
                // endList is left unchanged, so paging can be retried after an error.
                handleError(error)
            }

            // Runs for every result, including errors and empty lists, so loading never stays
            // stuck.
            swipeRefreshLayout?.isRefreshing = false
            mIsLoading = false
        }
    }

    private fun refreshList(mode: RefreshMode, mayRefreshCurrency: Boolean = false) {
        // Once an empty result has ended the list, paging requests are ignored; other modes still
        // load.
        if (RefreshMode.PAGING == mode && endList) return
        mIsLoading = true
        swipeRefreshLayout?.isRefreshing = true
        // Same sizing as the swipe refresh, with one page as the minimum when nothing is loaded.
        val limit = if (adapter.items.isEmpty()) PAGE_SIZE else adapter.items.size
        val offset = 0
        tagViewModel.update(offset, limit, tagId, mode, requireContext(), mayRefreshCurrency)
    }

}
