/*
 * Shows a paged news list backed by `NewsViewModel`. It loads the first page on open, loads
 * further pages as the user scrolls near the end, and reloads everything on swipe. Each request
 * passes a range and a `RefreshMode`, and results come back on `itemLiveData` as items, mode and
 * message, which the observer uses to replace or extend the adapter's list. `mIsLoading` is set
 * when a request starts and cleared only by the observer, which keeps page requests from
 * overlapping. The adapter belongs to the fragment, not the view, so loaded items survive view
 * recreation, while `onDestroyView` drops everything tied to the old view.
 */
package com.gallarix.cryptocyrrency.ui.news

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.NewsItem
import com.gallarix.cryptocyrrency.ui.MainMenuFragment
import com.gallarix.cryptocyrrency.util.RefreshMode

class NewsFragment : MainMenuFragment() {

    companion object {
        /**
         * Serves as the first request size, the step between pages and the minimum list size
         * before paging starts.
         */
        const val PAGE_SIZE = 25
    }

    override var screenName: String = "news"
    override var screenClass: String = "newsClass"

    private var newsViewModel: NewsViewModel? = null

    /**
     * Created with the fragment, so its items outlive `onDestroyView`.
     */
    private var adapter = NewsAdapter()
    private var recyclerView: RecyclerView? = null
    private var mIsLoading = false

    private var mLayoutManager: LinearLayoutManager? = null
    private var layoutManagerState: Parcelable? = null
    private var scrollListener: RecyclerView.OnScrollListener? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    // Requests the next page once the list is scrolled close to its end.
    private fun checkPaging() {
        val visibleItemCount = mLayoutManager?.childCount ?: 0
        val totalItemCount = mLayoutManager?.itemCount ?: 0
        val firstVisibleItems = mLayoutManager?.findFirstVisibleItemPosition() ?: 0

        if (!mIsLoading) {
            // This triggers when fewer than about ten items lie below the visible ones. For
            // example, with 25 items, 8 visible and the first visible at position 8, the check is
            // 8 + 8 = 16 >= 15, so the next page loads.
            if (visibleItemCount + firstVisibleItems >= totalItemCount - 10) {
                // `findFirstVisibleItemPosition` returns -1 when nothing is laid out. Paging only
                // begins once the list holds at least one full page.
                if (firstVisibleItems >= 0 && totalItemCount >= 4 && adapter.items.size >= PAGE_SIZE) {
                    mIsLoading = true
                    swipeRefreshLayout?.isRefreshing = true
                    // With 25 items loaded, this asks for from = 25 and to = 50, with mode PAGING
                    // so the observer appends the result.
                    val from = adapter.items.size
                    val to = from + PAGE_SIZE
                    newsViewModel?.requestNews(from, to, RefreshMode.PAGING,
                        requireContext().applicationContext
                    )
                }
            }
        }
    }

    private fun openNews(newsItem: NewsItem) {
        (activity as MainActivity?)?.openNewsDetail(newsItem)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.menu_news)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun onDestroyView() {
        newsViewModel?.itemLiveData?.removeObservers(this)
        // Replaces the held result with an empty one, so the next view's observer does not append
        // the last page to the kept adapter items again.
        newsViewModel?.itemLiveData?.postValue(Triple(listOf(), RefreshMode.PAGING, ""))
        // The fragment outlives its view, so references to the old view, its listeners and the
        // adapter callback are dropped here.
        recyclerView?.adapter = null
        scrollListener?.let { recyclerView?.removeOnScrollListener(it) }
        recyclerView?.layoutManager = null
        recyclerView = null
        mLayoutManager = null
        adapter.callBack = null
        swipeRefreshLayout?.setOnRefreshListener(null)
        swipeRefreshLayout = null
        super.onDestroyView()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val searchMenuItem = menu.findItem(R.id.action_search)
        // Search is hidden on this screen only.
        searchMenuItem.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        newsViewModel = ViewModelProvider(this, viewModelFactory)[NewsViewModel::class.java]
        swipeRefreshLayout = view.findViewById(R.id.news_swipe_refresh)
        swipeRefreshLayout?.setOnRefreshListener {
            mIsLoading = true
            // A refresh reloads as many items as are currently shown, so the list does not shrink.
            // With 50 items loaded it requests 0 to 50, and with none it requests 0 to 25.
            val pageSize = if (adapter.items.isEmpty()) {
                PAGE_SIZE
            } else {
                adapter.items.size
            }
            newsViewModel?.requestNews(0, pageSize, RefreshMode.REFRESH,
                requireContext().applicationContext
            )
        }
        adapter.callBack = {
            openNews(it)
        }

        recyclerView = view.findViewById(R.id.news_recycler)
        mLayoutManager = LinearLayoutManager(context)
        recyclerView?.layoutManager = mLayoutManager
        recyclerView?.setHasFixedSize(true)
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                checkPaging()
            }
        }
        recyclerView?.addOnScrollListener(scrollListener!!)
        recyclerView?.adapter = adapter
        layoutManagerState?.let {
            recyclerView?.layoutManager?.onRestoreInstanceState(it)
        }

        // An empty message means success. An empty item list leaves the adapter untouched, so an
        // empty result like the one posted in `onDestroyView` changes nothing.
        newsViewModel?.itemLiveData?.observe(viewLifecycleOwner) {
            val items = it.first
            val refreshMode = it.second
            val message = it.third

            if (message.isEmpty()) {
                if (items.isNotEmpty()) {
                    when (refreshMode) {
                        RefreshMode.REFRESH,
                        RefreshMode.FORMAT_CHANGED -> {
                            adapter.items = items.toMutableList()
                            adapter.notifyDataSetChanged()
                        }
                        RefreshMode.PAGING -> {
                            val positionStart = adapter.items.size
                            adapter.items.addAll(items.toMutableList())
                            // Only the new range is announced. For example, 25 kept items plus 25
                            // new ones gives `notifyItemRangeInserted(25, 25)`.
                            adapter.notifyItemRangeInserted(positionStart, items.size)
                        }
                        else -> {}
                    }
                }
            } else {
                handleError(message)
            }

            // These are cleared on success, error and empty results alike, so a later scroll or
            // swipe can request again.
            swipeRefreshLayout?.isRefreshing = false
            mIsLoading = false
        }

        // After view recreation the kept items are shown without a new request, and only an empty
        // adapter triggers the first load.
        if (adapter.items.isEmpty()) {
            swipeRefreshLayout?.isRefreshing = true
            newsViewModel?.requestNews(0, PAGE_SIZE, RefreshMode.REFRESH,
                requireContext().applicationContext
            )
        }
    }
}
