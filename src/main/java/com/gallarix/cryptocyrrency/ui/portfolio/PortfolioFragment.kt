/*
 * Hosts a ViewPager2 with one PortfolioPageFragment per portfolio id. On the first onViewCreated
 * it gets the PortfolioVm, observes its page ids and calls initViewModel; each emission builds a
 * new adapter and attaches it. When the view is destroyed, the adapter stays in a field and the
 * current page index is saved, so a later onViewCreated reattaches that adapter and jumps back to
 * the page. Whether the user can swipe comes from the config manager each time an adapter is
 * attached. startFakeDragIfNeed shows a one-time hint with a nudge of the pager.
 */
package com.gallarix.cryptocyrrency.ui.portfolio

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.MainMenuFragment
import com.gallarix.cryptocyrrency.ui.portfolio.page.PortfolioPageFragment

/**
 * portfolio fragment
 */
class PortfolioFragment : MainMenuFragment() {

    override var screenName: String = "portfolio"
    override var screenClass: String = "portfolioClass"

    private var viewPager: ViewPager2? = null

    /**
     * Outlives the view because it belongs to the fragment instance; whether it is null decides
     * which branch onViewCreated takes.
     */
    private var adapter: PortfolioFragmentAdapter? = null

    private lateinit var portfolioVm: PortfolioVm

    /**
     * Saved in onDestroyView and restored when the view is created again.
     */
    private var currentPortfolioPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.menu_portfolio)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_portfolio, container, false)
    }

    override fun onDestroyView() {
        portfolioVm.pagesLiveData.removeObservers(this)
        // Read before the adapter is detached below.
        currentPortfolioPage = viewPager?.currentItem ?: 0
        // Detaching the adapter and dropping the pager reference keeps the destroyed view from
        // being held, while the adapter field survives for reuse.
        viewPager?.apply {
            adapter = null
        }
        viewPager = null
        super.onDestroyView()
    }

    @SuppressLint("NonConstantResourceId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        //create model
        portfolioVm = ViewModelProvider(this, viewModelFactory)
            .get(PortfolioVm::class.java)

        //view pager family
        viewPager = view.findViewById(R.id.portfolio_viewpager)

        // Null only on the first view creation of this fragment instance, before any page ids have
        // arrived.
        if (adapter == null) {

            //view pager adapter
            val pagesObserver = Observer { portfolioIds: List<Int> ->
                adapter = PortfolioFragmentAdapter(
                    this,
                    portfolioIds.map { PortfolioPageFragment.newInstance(it) }.toMutableList()
                )

                //set adapter
                setAdapter()
            }

            // Bound to viewLifecycleOwner, so delivery stops when the view is destroyed.
            portfolioVm.pagesLiveData.observe(viewLifecycleOwner, pagesObserver)

            portfolioVm.initViewModel(requireContext())
        } else {
            setAdapter()

            // false jumps straight to the saved page without a scroll animation.
            viewPager?.setCurrentItem(currentPortfolioPage, false)
        }
    }

    /**
     * Runs at most once: the flag is set right after the dialog is shown, and an empty list skips
     * everything. Example: on a 1080 px wide screen the offset is 324 px, applied 450 ms later. A
     * negative fake drag pulls toward the next page in left-to-right layouts, and endFakeDrag then
     * lets the pager settle back.
     */
    fun startFakeDragIfNeed(portfolioItems: List<*>) {
        //try start fake portfolio
        if (!prefManager.isPortfolioShawn() && portfolioItems.isNotEmpty()) {

            //dialog
            PortfolioHintDialog().show(parentFragmentManager, PortfolioHintDialog.TAG)

            prefManager.setPortfolioShawn(true)

            val displayMetrics = DisplayMetrics()
            // If there is no activity, the metrics stay zero and so does the drag offset.
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

            //calc fake drag offset
            val dragOffset = displayMetrics.widthPixels * 0.3f

            Handler(Looper.getMainLooper()).postDelayed({
                viewPager?.beginFakeDrag()
                viewPager?.fakeDragBy(-dragOffset)
                viewPager?.endFakeDrag()
            }, 450)
        }
    }

    private fun endFakeDrag() {
        Handler(Looper.getMainLooper()).postDelayed({
            //end fake dragging
            viewPager?.fakeDragBy(300f)
        }, 350)
    }

    /**
     * setAdapter
     */
    private fun setAdapter() {

        // With saving disabled, the pager does not restore its own position; currentPortfolioPage
        // handles that instead.
        viewPager?.adapter = adapter
        viewPager?.isSaveEnabled = false

        //update listener
        setIsUserInputEnabled(getPortfolioConfigManager().isPortfolioSwipeEnabled(requireContext()))

    }

    /**
     * page transform
     */
    private fun setPageTransformIfNeed() {
        val resources = resources

        viewPager?.apply {

            //center
            clipToPadding = false
            clipChildren = false

            offscreenPageLimit = 3

            //margin
            val categoriesPageMargin =
                resources.getDimension(R.dimen.categories_page_margin_and_offset)

            setPageTransformer(
                ViewPager2.PageTransformer { page, position ->
                    val viewPager = page.parent.parent as ViewPager2
                    val offset = position * -(categoriesPageMargin)
                    if (viewPager.orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
                        if (ViewCompat.getLayoutDirection(viewPager) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                            page.translationX = -offset
                        } else {
                            page.translationX = offset
                        }
                    }
                }
            )
        }
    }


    /**
     * portfolioVm is lateinit, so calling this before onViewCreated throws.
     */
    fun getPortfolioConfigManager(): PortfolioConfigManager {
        return portfolioVm.configManager
    }

    /**
     * If no adapter exists yet, only the config entry is added. The page is appended at the end
     * and the whole list is redrawn.
     */
    fun insertNewPortfolio(newPortfolioId: Int) {
        portfolioVm.configManager.addNewConfig(newPortfolioId)
        adapter?.pages?.add(
            PortfolioPageFragment.newInstance(newPortfolioId)
        )
        adapter?.notifyDataSetChanged()
    }

    /**
     * Does nothing while there is no view.
     */
    fun setIsUserInputEnabled(isEnabled: Boolean) {
        viewPager?.apply{
            isUserInputEnabled = isEnabled
        }
    }
}
