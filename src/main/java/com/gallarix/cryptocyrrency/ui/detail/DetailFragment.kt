/*
 * Shows the detail screen for one ticker, reading a chart id and one or two currency codes from
 * the fragment arguments. In onViewCreated it binds the toolbar, tabs, pager and progress bar,
 * gets a fragment-scoped DetailViewModel, calls initWithData and then getData, and observes two
 * LiveData streams for the view's lifetime. Each data emission goes to fillData, which either
 * reports an error or sets the toolbar title and menu actions and then builds the three-tab pager
 * through prepareAdapter. onDestroyView saves the current tab and drops every view reference, so a
 * recreated view reopens on that tab.
 */
package com.gallarix.cryptocyrrency.ui.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAlert
import com.gallarix.cryptocyrrency.ui.BaseFragment
import com.gallarix.cryptocyrrency.ui.business.data.BaseTickerItem
import com.gallarix.cryptocyrrency.util.log.MyLog

class DetailFragment : BaseFragment() {

	companion object {
		const val TAG = "Detail"

		/**
		 * The keys written here are the ones the lazy properties below read back; currency2 may be
		 * null.
		 */
		fun newInstance(chartId: Int, currency: String, currency2: String?): DetailFragment = DetailFragment().apply {
			arguments = Bundle().apply {
				putInt("c_id", chartId)
				putString("currency", currency)
				putString("second_currency", currency2)
			}
		}
	}

	override var screenName = "detail"
	override var screenClass = "detailClass"

	/**
	 * TabLayoutMediator looks up each tab's title by its index in this list, so a fourth page
	 * would throw.
	 */
	private var titles = listOf(R.string.general, R.string.markets, R.string.info)
	private var toolbar: Toolbar? = null
	private var progressBar: View? = null
	private var viewPager: ViewPager2? = null
	private var tabs: TabLayout? = null
	private var adapter: DetailAdapter? = null

	private val chartId by lazy { requireArguments().getInt("c_id") }
	/**
	 * Falls back to "USD" when the argument is missing.
	 */
	private val currency by lazy { requireArguments().getString("currency") ?: "USD" }
	private val currency2 by lazy { requireArguments().getString("second_currency") }
	/**
	 * Kept on the fragment rather than the view, so it outlives onDestroyView and is applied in
	 * prepareAdapter.
	 */
	private var lastSelectedPage: Int = 0
	private var detailViewModel: DetailViewModel? = null


	/**
	 * The third element is an error message, and any non-empty text means the first two elements
	 * are ignored.
	 */
	private fun fillData(detailWholeData: Triple<BaseTickerItem, List<RemoteAlert>, String>) {
		if (detailWholeData.third.isNotEmpty()) {
			handleError(detailWholeData.third)
			return
		}
		val detailData = detailWholeData.first

		toolbar?.apply {
			// With rank 5, symbol BTC and name Bitcoin this gives "#5 BTC Bitcoin"; with rank 0 it
			// gives "# BTC Bitcoin".
			val title = String.format("#%s %s %s", if (detailData.rank > 0) detailData.rank.toString() else "",
					detailData.symbol, detailData.name)
			// "#12 ETH Ethereum" has 16 characters and stays whole, while "#10 BCH Bitcoin Cash"
			// becomes the title "#10 BCH" with the subtitle "Bitcoin Cash".
			if (title.length < 17) {
				setTitle(title.trim())
			} else {
				// Long titles keep rank and symbol; the name goes to the subtitle
				val split = title.split(" ")
				if (split.size >= 3) {
					setTitle("${split[0].trim()} ${split[1].trim()}")
				}
				setSubtitle(detailData.name)
			}

			val alerts: List<RemoteAlert>
			this.menu.findItem(R.id.action_alerts).apply {
				isVisible = true
				// Only alerts for this chart id count, and a click opens the first one.
				alerts = detailWholeData.second.filter { it.c_id == chartId }
				icon = ContextCompat.getDrawable(requireContext(),
						if (alerts.isNotEmpty()) {
							R.drawable.ic_notification_filled
						} else {
							R.drawable.ic_notification
						}
				)
			}
			// The listener is replaced on every emission and captures that emission's alerts and
			// ticker data.
			setOnMenuItemClickListener {
				val viewModel = detailViewModel ?: return@setOnMenuItemClickListener false
				return@setOnMenuItemClickListener when (it.itemId) {
					R.id.action_alerts -> {
						MyLog.info(TAG, "MenuClick: alert")
						if (alerts.isNotEmpty()) {
							openNotification(alerts.first())
						} else {
							// Creating a new alert is refused only when the limit is reached and
							// the user is not premium.
							if (viewModel.isPriceLimitReached(detailWholeData.second) && !billingHelper.isPremium()) {
								showAlertsLimitExplanation()
							} else {
								openNotification(RemoteAlert.creteForCrypto(detailData, viewModel.currency))
							}
						}
						true
					}
					R.id.action_favorite -> {
						MyLog.info(TAG, "MenuClick: favorite")
						viewModel.onFavoriteChanged(requireContext())
						true
					}
					else -> false
				}
			}
		}
		prepareAdapter(detailData)
	}

	private fun openNotification(remoteAlert: RemoteAlert) {
		(activity as? MainActivity)?.openAlert(remoteAlert, true)
	}

	private fun prepareAdapter(data: BaseTickerItem) {
		// The views are null after onDestroyView, so a late emission does nothing.
		viewPager ?: return
		tabs ?: return
		adapter = DetailAdapter(this, data, currency, currency2)
		try {
			// A later emission builds a new DetailAdapter but leaves the pager's existing adapter
			// in place.
			if (viewPager!!.adapter == null) {
				viewPager!!.adapter = adapter
			}
			TabLayoutMediator(tabs!!, viewPager!!) { tab, index ->
				tab.text = getString(titles[index])
			}.attach()
			// Jumps without animation to the tab saved in onDestroyView; page 0 needs no change.
			if (lastSelectedPage > 0) {
				viewPager!!.setCurrentItem(lastSelectedPage, false)
			}
		} catch (e: Exception) {
			MyLog.error(TAG, e)
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_detail, container, false)

	override fun onDestroyView() {
		// This must be read before viewPager is set to null below.
		lastSelectedPage = viewPager?.currentItem ?: 0
		detailViewModel?.dataLiveData?.removeObservers(this)
		detailViewModel?.favoriteLiveData?.removeObservers(this)
		try {
			if (viewPager?.adapter != null) {
				viewPager?.adapter = null
			}
		} catch (e: Exception) {
		}
		viewPager = null
		// The listener holds this fragment's data, so it is cleared along with the toolbar.
		toolbar?.setOnMenuItemClickListener(null)
		toolbar = null
		tabs = null
		adapter = null
		progressBar = null
		super.onDestroyView()
	}

	override fun onResume() {
		super.onResume()
		(activity as MainActivity?)?.changeAdVisibilityByPopOver(false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		(activity as AppCompatActivity?)?.supportActionBar?.hide()
		this.detailViewModel = ViewModelProvider(this, viewModelFactory).get(DetailViewModel::class.java)

		toolbar = view.findViewById(R.id.detail_toolbar)
		progressBar = view.findViewById(R.id.detail_progress_bar)
		tabs = view.findViewById(R.id.detail_tabs)
		viewPager = view.findViewById(R.id.viewpager)
		toolbar?.apply {
			setNavigationOnClickListener { activity?.onBackPressed() }
			inflateMenu(R.menu.detail_menu)
		}
		// Keeps one page on each side of the current one alive.
		viewPager?.offscreenPageLimit = 1

		detailViewModel?.apply {
			progressBar?.visibility = View.VISIBLE
			// The chart id and currency are passed in before getData loads anything.
			initWithData(this@DetailFragment.chartId, this@DetailFragment.currency)
			getData(requireContext())
			dataLiveData.observe(viewLifecycleOwner) {
				progressBar?.visibility = View.GONE
				fillData(it)
			}
			favoriteLiveData.observe(viewLifecycleOwner) { isFav ->
				toolbar?.apply {
					menu.findItem(R.id.action_favorite).apply {
						icon = ContextCompat.getDrawable(requireContext(), if (isFav) R.drawable.star_active else R.drawable.star)
						isVisible = true
					}
				}
			}
		}
	}

}
