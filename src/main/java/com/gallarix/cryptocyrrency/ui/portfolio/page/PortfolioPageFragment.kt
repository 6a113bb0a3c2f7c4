/*
 * Shows one portfolio's assets in a list and keeps it in step with a per-page view model.
 * onViewCreated builds the view model from settings held in a config manager that is shared
 * through the parent fragment, then wires up adapter callbacks, pull-to-refresh and buttons.
 * onResume requests items, and the LiveData observer puts the result into the adapter and clears
 * the refresh spinner. Settings-dialog callbacks write each change to the config manager before
 * passing it to the view model or adapter. onDestroyView drops view references but keeps the
 * adapter and scroll state, so the next view can reattach them.
 */
package com.gallarix.cryptocyrrency.ui.portfolio.page

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAsset
import com.gallarix.cryptocyrrency.data.shared_prefs.PortfolioConfig
import com.gallarix.cryptocyrrency.ui.BaseFragment
import com.gallarix.cryptocyrrency.ui.portfolio.PortfolioConfigManager
import com.gallarix.cryptocyrrency.ui.portfolio.PortfolioFragment
import com.gallarix.cryptocyrrency.ui.portfolio.PortfolioItemDecoration
import com.gallarix.cryptocyrrency.ui.portfolio.settings.PortfolioSettingsDialogFragment
import com.gallarix.cryptocyrrency.ui.portfolio.settings.PortfolioSettingsEventCallback
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.log.MyLog
import java.io.File

class PortfolioPageFragment : BaseFragment() {

    companion object {

        /**
         * Used when the arguments bundle has no id stored under "portfolioIdKey".
         */
        const val DefaultID = 0

        /**
         * Stores the id under the same key that the lazy portfolioId reads back.
         */
        fun newInstance(portfolioId: Int) : PortfolioPageFragment {
            val fragment = PortfolioPageFragment()
            val bundle = Bundle()
            bundle.putInt("portfolioIdKey", portfolioId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override var screenName: String = "portfolioPage"
    override var screenClass: String = "portfolioPageClass"

    /**
     * Created once per fragment instance, so it outlives each view; its callBack is cleared in
     * onDestroyView and set again in onViewCreated.
     */
    val adapter = PortfolioPageAdapter()
    /**
     * Assigned in onViewCreated; the settings callbacks and the rename dialog read it, so they
     * must not run before that.
     */
    lateinit var cfg: PortfolioConfigManager

    /**
     * requireArguments throws if the fragment was created without a bundle, so instances should
     * come from newInstance.
     */
    private val portfolioId: Int by lazy { requireArguments().getInt("portfolioIdKey", DefaultID) }

    var portfolioVm: PortfolioPageVm? = null

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Scroll position kept across view destruction; saved in onDestroyView and restored in
     * onViewCreated after the adapter is attached.
     */
    private var layoutManagerState: Parcelable? = null
    private var emptyScreen: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_portfolio_page, container, false)
    }

    override fun onDestroyView() {
        portfolioVm?.itemLiveData?.removeObservers(this)
        // Must run before recyclerView is nulled a few lines below, or there is nothing left to
        // save.
        layoutManagerState = recyclerView?.layoutManager?.onSaveInstanceState()
        swipeRefreshLayout?.setOnRefreshListener(null)
        swipeRefreshLayout = null
        // Detaching the retained adapter stops it from holding the old RecyclerView and a callback
        // that captures destroyed views.
        adapter.callBack = null
        recyclerView?.setAdapter(null)
        recyclerView = null
        emptyScreen = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Shows the spinner and hides the empty screen until the observer recomputes both from the
        // new result.
        swipeRefreshLayout?.isRefreshing = true
        emptyScreen?.visibility = View.GONE
        portfolioVm?.requestItems(portfolioId)
    }

    private fun openPortfolioDetail(item: RemoteAsset) {
        (activity as? MainActivity)?.openPortfolioEdit(false, item, portfolioId)
    }

    private fun openSettingsFragment() {
        val settingsFragment = PortfolioSettingsDialogFragment()
        val bundle = Bundle()
        // Falls back to a fresh PortfolioConfig when no entry is stored for this id.
        bundle.putSerializable("config", cfg.configs[portfolioId] ?: PortfolioConfig(portfolioId))
        settingsFragment.arguments = bundle
        settingsFragment.callBack = object : PortfolioSettingsEventCallback {
            override fun onCurrencyChanged(newCurrency: String) {
                // Shows the spinner without calling requestItems; the observer clears it on the
                // next emission.
                cfg.refreshPortfolioCurrency(portfolioId, newCurrency, requireContext())
                swipeRefreshLayout?.isRefreshing = true
                portfolioVm?.onCurrencyChanged(newCurrency)
            }

            override fun onSortingChanged(newSort: Int) {
                // Persists the new sorting and updates the view model before reloading, so the
                // reload uses the new order.
                cfg.refreshPortfolioSorting(portfolioId, newSort, context!!)
                portfolioVm?.onSortingChanged(newSort)
                swipeRefreshLayout?.isRefreshing = true
                portfolioVm?.requestItems(portfolioId)
            }

            // Reloads without showing the spinner.
            override fun onSparkLineChanged(newSparkLine: Int) {
                cfg.refreshSparkLine(portfolioId, newSparkLine, requireContext())
                portfolioVm?.onSparkLineChanged(newSparkLine)
                portfolioVm?.requestItems(portfolioId)
            }

            override fun runExportCsv(portfolioName: String, portfolioId: Int) {
                processExport(portfolioName, portfolioId)
            }

            // The three display toggles fetch nothing; they only rebind every existing row with
            // the new flag.
            override fun showProfitLoss(isVisible: Boolean) {
                cfg.refreshShowDayProfitLoss(portfolioId, isVisible, context!!)
                adapter.show24hPnl = isVisible
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }

            override fun showAllTimeChange(isVisible: Boolean) {
                cfg.refreshShowAllTimeChange(portfolioId, isVisible, context!!)
                adapter.showAllTimePnl = isVisible
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }

            override fun showCoinPrice(isVisible: Boolean) {
                cfg.refreshShowCoinPrice(portfolioId, isVisible, context!!)
                adapter.showCoinPrice = isVisible
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }

            override fun swipeEnabledChanged(newValue: Boolean) {
                 // This setting is stored without a portfolio id. The hard cast below throws if
                 // the parent is not a PortfolioFragment.
                 cfg.refreshPortfolioSwipe(requireContext(), newValue)
                (parentFragment as PortfolioFragment).
                   setIsUserInputEnabled(newValue)
            }

            override fun changeAdVisibility(isVisiblePopOver: Boolean) {
                (activity as? MainActivity)?.changeAdVisibilityByPopOver(isVisiblePopOver)
            }
        }
        settingsFragment.show(parentFragmentManager, "SettingsPortfolio")
    }

    private fun processExport(portfolioName: String, portfolioId: Int) {
        // The spinner stays on until the export callback runs while the fragment is visible.
        swipeRefreshLayout?.isRefreshing = true
        Toast.makeText(requireActivity(),
            getString(R.string.prepare_export_data), Toast.LENGTH_LONG).show()
        // If the fragment is no longer visible when the export finishes, the result is dropped and
        // the spinner is left as it was.
        portfolioVm?.exportPortfolio(requireContext().applicationContext, portfolioId, portfolioName) { fileUri, error ->
            if (!isVisible)
                return@exportPortfolio

            swipeRefreshLayout?.isRefreshing = false
            // An empty path means the export failed and error carries the reason.
            if (fileUri.isNotEmpty()) {
                showChoosingShare(portfolioName, fileUri)
            } else
                handleError(error)
        }
    }

    private fun showChoosingShare(portfolioName: String, filePath: String) {
        val dialog = ChoosingShareWay()
        // The Boolean passed to the callback picks the intent. True attaches the file as
        // EXTRA_STREAM on an email-type intent. False sets the URI as the intent data, with the
        // MIME type taken from the content resolver.
        dialog.callBack = setCallBack@{
            val context = activity
            if (context == null)
                return@setCallBack

            var fileUri: Uri? = null
            // getUriForFile throws IllegalArgumentException for a path outside the provider's
            // configured roots; that is logged and sharing stops.
            try {
                fileUri = FileProvider.getUriForFile(
                    context, "com.gallarix.cryptocyrrency.fileprovider",
                    File(filePath))
            } catch (e: IllegalArgumentException) {
                MyLog.error("Share", "paths=$filePath", e)
            }
            if (fileUri == null)
                return@setCallBack

            val intent = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_TEXT, getString(R.string.export_portfolio_csv))
                if (it) {
                    type = "vnd.android.cursor.dir/email"
                    putExtra(Intent.EXTRA_SUBJECT, "$portfolioName csv file")
                    putExtra(Intent.EXTRA_EMAIL, "your_mail@mail.com")
                    putExtra(Intent.EXTRA_STREAM, fileUri)
                } else {
                    setDataAndType(fileUri, context.contentResolver.getType(fileUri))
                }
                // Lets the receiving app read the content URI without needing its own file access.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // If no app can handle the intent, nothing is shown.
            if (intent.resolveActivity(context.packageManager) != null) {
                startActivity(Intent.createChooser(intent, "Share File"))
            }
        }
        dialog.show(parentFragmentManager, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so each portfolio page keeps its own view model.
        portfolioVm = ViewModelProvider(this, viewModelFactory).get(PortfolioPageVm::class.java)

        // Pages hosted in PortfolioFragment share its manager; any other host gets a separate,
        // fresh manager.
        cfg = if (parentFragment is PortfolioFragment)
                (parentFragment as PortfolioFragment).getPortfolioConfigManager()
        else PortfolioConfigManager()

        // Seeds the view model with the stored currency, sorting, sparkline and name before
        // onResume makes the first requestItems call.
        portfolioVm?.initWith(portfolioId,
            cfg.getPortfolioCurrency(portfolioId),
            cfg.getPortfolioSorting(portfolioId),
            cfg.getSparkLine(portfolioId),
            cfg.getPortfolioName(portfolioId),
        )
        emptyScreen = view.findViewById(R.id.portfolio_empty_screen)

        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe)?.apply {
            // The pull gesture only requests items; the observer turns the spinner off.
            setOnRefreshListener {
                portfolioVm?.requestItems(portfolioId)
            }
        }
        val fabAddPortfolio = view.findViewById<View>(R.id.fab_add_portfolio)
        recyclerView = view.findViewById(R.id.recycler_portfolio)

        fabAddPortfolio.clickListener2 {
            // An empty RemoteAsset opens the editor for adding a new asset to this portfolio.
            openPortfolioDetail(RemoteAsset())
        }
        adapter.callBack = object : PortfolioPageAdapter.PortfolioItemCallBack {
            override fun onItemClicked(item: RemoteAsset) {
                MyLog.info(screenName, "onItemClicked ${item.crypto.symbol}/${item.quantity}")
                openPortfolioDetail(item)
            }

            override fun onMoreOptionsClicked() {
                openSettingsFragment()
            }

            override fun openChangeName(portfolioId: Int, oldName: String) {
                // Rename dialog: a non-empty name updates the config entry, the view model, stored
                // settings and the header row; an empty name leaves the dialog open and flashes
                // the error text.
                val view = layoutInflater.inflate(R.layout.dialog_edit_name, null)
                val dialog = AlertDialog.Builder(requireActivity())
                    .setView(view)
                    .create()

                var editText = view.findViewById<EditText>(R.id.dialog_name)
                var errorText = view.findViewById<TextView>(R.id.error_text)
                editText.setText(oldName)

                val save = view.findViewById<View>(R.id.save_portfolio_name)
                save.clickListener2 {
                    val newName = editText.text.toString()
                    if (newName.isNotEmpty()){
                        // Only updates an existing config entry; savePortfolioName below persists
                        // the name regardless.
                        cfg.configs[portfolioId]?.portfolioName = newName
                        portfolioVm?.name = newName
                        cfg.savePortfolioName(portfolioId, requireActivity(), newName)

                        adapter.header.name = newName
                        // The header is bound at adapter position 0, so only that row is
                        // refreshed.
                        adapter.notifyItemChanged(0)
                        dialog.dismiss()
                    } else {
                        // Keeps the error fully visible for 1500 ms, fades it out over 1000 ms,
                        // and fillAfter leaves it hidden afterwards.
                        val fadeOut: Animation = AlphaAnimation(1f, 0f)
                        fadeOut.apply {
                            duration = 1000
                            startOffset = 1500
                            fillAfter = true
                        }
                        errorText.setAlpha(1f)
                        errorText.startAnimation(fadeOut)
                    }
                }
                dialog.show()
            }

        }

        // Set before the adapter is attached, so the first bind already uses the stored visibility
        // flags.
        adapter.show24hPnl = cfg.getShowDayProfitLoss(portfolioId)
        adapter.showAllTimePnl = cfg.getShowAllTimeChange(portfolioId)
        adapter.showCoinPrice = cfg.getShowCoinPrice(portfolioId)

        recyclerView?.addItemDecoration(PortfolioItemDecoration(
            ContextCompat.getDrawable(requireContext(), R.drawable.divider_portfolio_item)!!))
        recyclerView?.setAdapter(adapter)
        // Only non-null after a previous view was destroyed, so a first creation starts at the
        // top.
        if (layoutManagerState != null) {
            recyclerView?.layoutManager?.onRestoreInstanceState(layoutManagerState)
        }
        view.findViewById<View>(R.id.create_portfolio).clickListener2 {
            // Hard cast: this button only works under a PortfolioFragment. Inserts the new
            // portfolio right after this page (page 2 inserts at 3), but the editor is opened with
            // this page's id.
            val parent = parentFragment as PortfolioFragment
                parent.insertNewPortfolio(portfolioId + 1)
                openPortfolioDetail(RemoteAsset())
            }

        // Each emission is a triple of items, header and error text. An empty error string means
        // success; otherwise the adapter keeps its previous contents and the error is handled.
        portfolioVm?.itemLiveData?.observe(viewLifecycleOwner) {
            val items = it.first

            when (it.third) {
                // there is no error
                "" -> {
                   adapter.items = items
                   adapter.header = it.second
                   adapter.notifyDataSetChanged()
                   val parent = parentFragment as? PortfolioFragment
                   // Passes the new items to the parent's drag check; the safe cast skips this
                   // under any other parent.
                   parent?.startFakeDragIfNeed(items)
                }
                // handle error
                else -> handleError(it.third)
            }
            // Derived from what the adapter holds, so after an error the previous list decides
            // visibility; the empty screen and the add button are always opposite.
            emptyScreen?.visibility = when {
                    adapter.items.isEmpty() -> View.VISIBLE
                    else -> View.GONE
            }
            fabAddPortfolio.visibility = when {
                !adapter.items.isEmpty() -> View.VISIBLE
                else -> View.GONE
            }
            // Cleared on success and error alike, ending the spinner started by onResume, refresh
            // or the settings callbacks.
            swipeRefreshLayout?.isRefreshing = false
        }
    }
}
