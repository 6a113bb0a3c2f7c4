/*
 * Shows the user's price alerts in a pull-to-refresh list and sends taps to the host activity to
 * open an alert or start a new one. The view model is fetched in onViewCreated, and both the swipe
 * gesture and onResume call its requestItems. Two LiveData streams are observed: a list paired
 * with a status string, and a refreshing flag. An empty status replaces the adapter's list; any
 * other status keeps the previous list and shows an error. onDestroyView clears the callback, the
 * adapter link and the swipe listener.
 */
package com.gallarix.cryptocyrrency.ui.price_alerts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAlert
import com.gallarix.cryptocyrrency.ui.ListItemDecoration
import com.gallarix.cryptocyrrency.ui.MainMenuFragment
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.log.MyLog

class PriceAlertsFragment : MainMenuFragment() {
    private var priceAlertsViewModel: PriceAlertsViewModel? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    override var screenName: String = "alerts"
    override var screenClass: String = "alertsClass"
    /**
     * Created once per fragment instance, so it outlives each view; onViewCreated attaches it and
     * onDestroyView detaches it.
     */
    private var adapter = PriceAlertsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = getString(R.string.menu_price_alerts)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_notification_list, container, false)
    }

    override fun onDestroyView() {
        priceAlertsViewModel?.apply {
            items.removeObservers(this@PriceAlertsFragment)
            refreshing.removeObservers(this@PriceAlertsFragment)
        }
        // The callback object refers to this fragment, and the adapter outlives the view, so it is
        // cleared here.
        adapter.callBack = null
        view?.findViewById<RecyclerView>(R.id.recycler_notification)?.adapter = null
        swipeRefreshLayout?.setOnRefreshListener(null)
        swipeRefreshLayout = null
        super.onDestroyView()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.action_search).isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded every time the fragment returns to the foreground, not only on
        // first display.
        priceAlertsViewModel?.requestItems()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment and built with viewModelFactory, so the same instance is
        // returned after the view is recreated.
        priceAlertsViewModel = ViewModelProvider(
            this,
            viewModelFactory
        ).get(PriceAlertsViewModel::class.java)

        swipeRefreshLayout = view.findViewById(R.id.notification_swipe)
        val emptyScreen = view.findViewById<View>(R.id.notifications_empty_screen)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_notification)
        val createAlertFab = view.findViewById<View>(R.id.create_alert_fab)
        val createAlert = view.findViewById<View>(R.id.create_alert)

        swipeRefreshLayout?.setOnRefreshListener {
            priceAlertsViewModel?.requestItems()
        }

        recyclerView.setHasFixedSize(true)

        // When the fragment has no activity, the tap is logged and then ignored.
        adapter.callBack = object : (RemoteAlert) -> Unit {
            override fun invoke(item: RemoteAlert) {
                onItemClicked(item)
            }

            fun onItemClicked(item: RemoteAlert) {
                MyLog.info("BaseFragment", "onItemClicked ${item.symbol}/${item.currency}")
                val activity = activity as MainActivity? ?: return
                activity.openAlert(item)
            }
        }

        recyclerView.adapter = adapter

        val divider = ContextCompat.getDrawable(requireContext(), R.drawable.divider_portfolio_item)!!
        recyclerView.addItemDecoration(ListItemDecoration(divider))

        // Without a view model, no observers are registered and checkAvailability is skipped.
        val viewModel = priceAlertsViewModel ?: return
        viewModel.items.observe(viewLifecycleOwner) { data ->
            val list = data.first
            val status = data.second
            // Example: Pair(alerts, "") shows alerts, while Pair(emptyList(), "no_internet") shows
            // the no-internet message and leaves the old list on screen.
            if (status.isEmpty()) {
                adapter.list = list
                adapter.notifyDataSetChanged()
            } else {
                if ("no_internet" == status) {
                    val text = getString(R.string.error_no_internet_connection_msg)
                    showError(text)
                } else if ("emptyUserId" == status) {
                    val text = getString(R.string.device_push_limitations_msg)
                    showError(text)
                } else {
                    val text = getString(R.string.something_wrong)
                    showError(text)
                }
            }
            // show/hide stub
            emptyScreen.visibility = if (adapter.list.isEmpty()) View.VISIBLE else View.GONE
            createAlertFab.visibility = if (adapter.list.isNotEmpty()) View.VISIBLE else View.GONE
            // The handler is rebuilt on each emission, so the limit check uses that emission's
            // list. After an error that list is empty. A non-premium user at the limit gets the
            // explanation instead of the alert screen.
            fun onLimitButtonClicked(view: View) {
                if (viewModel.isPriceLimitReached(list) && !billingHelper.isPremium()) {
                    showAlertsLimitExplanation()
                    return
                }
                (activity as MainActivity?)?.openAlert(null)
            }
            val listener = View.OnClickListener { onLimitButtonClicked(it) }
            createAlertFab.clickListener2(listener)
            createAlert.clickListener2(listener)
        }
        viewModel.refreshing.observe(viewLifecycleOwner) { value ->
            swipeRefreshLayout?.isRefreshing = value
        }

        checkAvailability()
    }
}
