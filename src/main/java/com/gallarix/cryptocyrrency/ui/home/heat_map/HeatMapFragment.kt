/*
 * Draws a heat map of coins as tiles, each placed at fixed pixel bounds inside a RelativeLayout,
 * with one inflated view per GridRenderItem. onCreate chooses the list: favourites, or a tag,
 * where a tag saved in prefManager wins over the argument. onViewCreated sets up the toolbar, the
 * titles and the observer on the view model's items, and onResume asks for a grid sized to
 * zoomLayout after a short delay. The settings sheet reports changes through a callback that
 * updates the shared fields blockSize, performance, listType and tagName, clears the tiles and
 * requests a new grid.
 */
package com.gallarix.cryptocyrrency.ui.home.heat_map

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.data.shared_prefs.ListConfigManager
import com.gallarix.cryptocyrrency.ui.BaseFragment
import com.gallarix.cryptocyrrency.ui.business.data.GridRenderItem
import com.gallarix.cryptocyrrency.ui.home.heat_map.settings.HeatMapSettingsEventCallBack
import com.gallarix.cryptocyrrency.ui.home.heat_map.settings.HeatMapSettingsFragment
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.spToPx

class HeatMapFragment : BaseFragment() {
    override var screenName: String = "heatmap"
    override var screenClass: String = "heatmapClass"

    private var heatMapViewModel: HeatMapViewModel?=null
    private var progress: View? = null
    private var relativeContainer: RelativeLayout? = null
    private var zoomLayout: View? = null

    private var toolBar: Toolbar? = null
    private var heatMapTitle: TextView? = null
    private var heatMapTitleBy: TextView? = null

    /**
     * listType and its id, together with blockSize and performance, make up every requestGrid call
     * and are handed to the settings sheet as its starting values.
     */
    private var listType: HeatMapListType = HeatMapListType.List
    private var tagName: String = ""

    private var blockSize: BlockSize = BlockSize.MCap
    private var performance: OHLC = OHLC.DAY



    companion object {
        /**
         * Pause in milliseconds before the settings callbacks request a new grid; onResume uses
         * its own 150 ms.
         */
        const val delay:Long = 100

        /**
         * The "isFav" key must match the one onCreate reads; when it is true, any tag stored in
         * preferences is ignored.
         */
        fun newInstance(isFav: Boolean): HeatMapFragment {
            val args = Bundle()
            args.putBoolean("isFav", isFav)
            val fragment = HeatMapFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * The keys "tagIdKey" and "tagNameKey" are read back in onCreate, but a tag saved by
         * onTypeChanged takes their place.
         */
        fun newInstance(tagId: Int, tagName: String): HeatMapFragment {
            val args = Bundle()
            args.putInt("tagIdKey", tagId)
            args.putString("tagNameKey", tagName)
            val fragment = HeatMapFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments, listType stays List with whatever id it already holds and tagName
        // stays empty. For example, tag 5 passed with saved id 12 gives id 12, and the saved name,
        // or the argument name if none is saved. Favourites always get id 1.
        arguments?.let { bundle ->
            if (bundle.getBoolean("isFav", false)) {
                listType = HeatMapListType.Fav
                listType.id = 1
            } else {
                listType = HeatMapListType.List
                listType.id = bundle.getInt("tagIdKey", -1)
                tagName = bundle.getString("tagNameKey", "")
                // -1 means nothing has been saved; any saved id of 0 or more replaces the
                // argument.
                val lastHeatMapId = prefManager.getLastHeatMapId(-1)
                if (lastHeatMapId > -1) {
                    listType.id = lastHeatMapId
                    tagName = prefManager.getLastHeatMapName() ?: bundle.getString("tagNameKey", "")
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_heatmap, container, false)
    }

    override fun onDestroyView() {
        // This removes only observers registered with the fragment itself as owner; the one from
        // onViewCreated uses viewLifecycleOwner, which LiveData drops on its own when the view is
        // destroyed.
        heatMapViewModel?.items?.removeObservers(this)

        // Once zoomLayout is null, a delayed request still pending falls back to a 100 by 100
        // grid.
        zoomLayout = null
        progress = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // The spinner stays up until the items observer receives a result.
        progress?.visibility = View.VISIBLE

        val handler = android.os.Handler(android.os.Looper.getMainLooper())
        // The size is read when the runnable runs, not when onResume runs. A view not yet laid out
        // reports 0; the 100 fallback applies only when zoomLayout is null.
        handler.postDelayed({
            // The request is skipped when the fragment is detached, because requireContext would
            // throw, or when it is hidden.
            if (!isAdded || !isVisible) return@postDelayed
            heatMapViewModel?.requestGrid(
                blockSize,
                listType,
                performance,
                zoomLayout?.width ?: 100,
                zoomLayout?.height ?: 100,
                requireContext()
            )
        }, 150)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity?)?.supportActionBar?.hide()


        heatMapViewModel = ViewModelProvider(this, viewModelFactory).get(HeatMapViewModel::class.java)
        heatMapViewModel?.apply {
            // The currency is set before any grid is requested and is reused when a tile opens
            // coin details.
            currency = ListConfigManager.getHomeCurrency(requireContext())
        }


        toolBar = view.findViewById(R.id.heatmap_toolbar)
        heatMapTitle = view.findViewById(R.id.heatmap_title)
        heatMapTitleBy = view.findViewById(R.id.heatmap_title_by)
        progress = view.findViewById(R.id.heatmap_progress)
        relativeContainer = view.findViewById(R.id.tree_map_container)
        zoomLayout = view.findViewById(R.id.zoom_layout)

        val titleContainer: View = view.findViewById(R.id.heatmap_params_container)

        toolBar?.apply {
            setNavigationOnClickListener {
                back(null)
            }
            inflateMenu(R.menu.home_screen_setting)

            // Before the flag is first set, the settings icon uses the active-filter drawable; it
            // is set right away, so later views show the normal icon.
            val shown = prefManager.isHeatMapShawn()
            val settingsItem = menu.findItem(R.id.action_home_setting)
            settingsItem.icon =
                ContextCompat.getDrawable(requireContext(), if (!shown) R.drawable.ic_filtr_active else R.drawable.ic_settings_list)
            prefManager.setHeatMapShawn(true)

            setOnMenuItemClickListener { item ->
                return@setOnMenuItemClickListener when (item.itemId) {
                    R.id.action_home_setting -> {
                        openSettingsFragment()
                        true
                    }
                    else -> false
                }
            }
        }

        heatMapTitle?.apply {
            // Favourites show their own title. Otherwise the tag name is shown, or the top-100
            // label when the name is empty.
            text = if (HeatMapListType.Fav == listType) {
                getString(R.string.menu_favorites)
            } else if (tagName.isNotEmpty()) {
                tagName
            } else {
                getString(R.string.top_100)
            }
        }
        // The when covers all three BlockSize cases. The fields outlive the view, so a recreated
        // view shows the last block size that was chosen.
        heatMapTitleBy?.text = when (blockSize) {
            BlockSize.MCap -> getString(R.string.by_m_cap)
            BlockSize.Vol24 -> getString(R.string.by_vol24)
            BlockSize.Holdings -> getString(R.string.holdings).replace(":", "")
        }

        titleContainer.clickListener2 {
            openSettingsFragment()
        }

        heatMapViewModel?.items?.observe(
            viewLifecycleOwner,
            Observer { pair: Pair<List<GridRenderItem>, String> ->
                val items = pair.first
                // An empty error string means success; any other value goes to handleError and no
                // tiles are rendered.
                val error = pair.second

                progress?.visibility = View.GONE
                if (error.isEmpty()) {
                    if (items.isNotEmpty()) {
                        renderItems(items)
                    } else {
                        // Every block size other than MCap, Holdings included, is named "by
                        // volume" in the empty-data message.
                        val filteredBy = getString(
                            if (BlockSize.MCap == blockSize) {
                                R.string.market_cap
                            } else {
                                R.string.by_volume
                            }
                        )
                        val msg = String.format(
                            getString(R.string.heatmap_zero_values_error_msg),
                            filteredBy
                        )
                        showError(msg)
                    }

                } else {
                    handleError(error)
                }
            }
        )
    }

    /**
     * A new sheet is built on each open and seeded with the current values; its callbacks write
     * straight back into this fragment's fields.
     */
    private fun openSettingsFragment() {
        val settings = HeatMapSettingsFragment()
        settings.apply {
            currentTagName = tagName
            listTypeValue = listType
            blockSizeValue = blockSize
            performanceValue = performance

            callBack = object : HeatMapSettingsEventCallBack {
                override fun onPerformanceChanged(newPerformance: OHLC) {
                    performance = newPerformance
                    progress?.visibility = View.VISIBLE
                    val handler = android.os.Handler(android.os.Looper.getMainLooper())
                    // Unlike onResume, this runnable does not check visibility; it only stops if
                    // the fragment is no longer added.
                    handler.postDelayed({
                        // Skipped when the fragment was removed during the delay: requireContext()
                        // throws once it is detached, and onResume requests the grid on a return.
                        if (!this@HeatMapFragment.isAdded) return@postDelayed
                        // Clearing first keeps the old tiles off the screen while the new grid
                        // loads; renderItems clears again before it draws.
                        relativeContainer?.removeAllViews()
                        heatMapViewModel?.requestGrid(
                            blockSize,
                            listType,
                            performance,
                            zoomLayout?.width ?: 100,
                            zoomLayout?.height ?: 100,
                            this@HeatMapFragment.requireContext()
                        )
                    }, delay)
                }

                override fun onSizeChanged(newBlockSize: BlockSize) {
                    blockSize = newBlockSize
                    // The subtitle is kept in step with the same mapping used in onViewCreated.
                    heatMapTitleBy?.text = when (blockSize) {
                        BlockSize.MCap -> this@HeatMapFragment.getString(R.string.by_m_cap)
                        BlockSize.Vol24 -> this@HeatMapFragment.getString(R.string.by_vol24)
                        BlockSize.Holdings -> this@HeatMapFragment.getString(R.string.holdings).replace(":", "")
                    }
                    progress?.visibility = View.VISIBLE
                    val handler = android.os.Handler(android.os.Looper.getMainLooper())
                    handler.postDelayed({
                        if (!this@HeatMapFragment.isAdded) return@postDelayed
                        relativeContainer?.removeAllViews()
                        heatMapViewModel?.requestGrid(
                            blockSize,
                            listType,
                            performance,
                            zoomLayout?.width ?: 100,
                            zoomLayout?.height ?: 100,
                            this@HeatMapFragment.requireContext()
                        )
                    }, delay)
                }

                override fun onTypeChanged(tagId: Int, name: String) {
                    // Both values are saved even while listType is Fav, but onCreate reads them
                    // only for the non-favourite case.
                    this@HeatMapFragment.prefManager.setLastHeatMapId(tagId)
                    this@HeatMapFragment.prefManager.setLastHeatMapName(name)

                    tagName = name
                    // The new tag reaches requestGrid only through this id on listType.
                    listType.id = tagId
                    heatMapTitle?.text = tagName
                    progress?.visibility = View.VISIBLE
                    val handler = android.os.Handler(android.os.Looper.getMainLooper())
                    handler.postDelayed({
                        if (!this@HeatMapFragment.isAdded) return@postDelayed
                        relativeContainer?.removeAllViews()
                        heatMapViewModel?.requestGrid(
                            blockSize,
                            listType,
                            performance,
                            zoomLayout?.width ?: 100,
                            zoomLayout?.height ?: 100,
                            this@HeatMapFragment.requireContext()
                        )
                    }, delay)
                }

                override fun changeAdVisibility(isVisiblePopOver: Boolean) {
                    (this@HeatMapFragment.activity as MainActivity?)?.changeAdVisibilityByPopOver(isVisiblePopOver)
                }
            }
        }
        // The sheet is shown on the parent fragment manager under the tag "SettingsHeatMap".
        settings.show(parentFragmentManager, "SettingsHeatMap")
    }

    private fun renderItems(items: List<GridRenderItem>) {
        // Items that arrive after the container is gone are dropped.
        val container = relativeContainer ?: return
        container.removeAllViews()

        if (items.isEmpty()) {
            return
        }

        items.forEach {
            val view = LayoutInflater.from(requireContext()).inflate(
                R.layout.item_heatmap,
                null,
                false
            )
            // A tap opens details for the item's chartId in the view model's current currency, and
            // does nothing once the view model is null.
            view.clickListener2 { _ ->
                heatMapViewModel?.let { vm ->
                    (activity as MainActivity?)?.openDetail(
                        it.chartId,
                        vm.currency,
                        null
                    )
                }
            }
            val tvTitle = view.findViewById<TextView>(R.id.item_coin_grid_symbol)
            val tvPrice = view.findViewById<TextView>(R.id.item_coin_grid_price)
            val tvPerformance = view.findViewById<TextView>(R.id.item_coin_grid_percent)

            tvTitle.text = it.label1
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.textSize)
            // The title size is converted to pixels so it can be compared with the tile height. If
            // 12 sp gives 24 px, a 70 px tile hides the performance line (70 < 84) but keeps the
            // price (70 ≥ 60).
            val minPxSecondsInfo = it.textSize.spToPx(requireContext())
            if (it.bounds.hInt < minPxSecondsInfo * 3.5) tvPerformance.visibility =
                View.GONE
            if (it.bounds.hInt < minPxSecondsInfo * 2.5) tvPrice.visibility = View.GONE

            // Price and performance are drawn 3 sp smaller than the title, never below 4 sp: a
            // size of 12 gives 9, and a size of 6 gives 4.
            var textSize = (it.textSize - 3).run {
                if (this < 4) 4f else this.toFloat()
            }
            tvPrice.text = it.label2
            tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)

            // This recomputes the same value as above, so price and performance always share one
            // size.
            textSize = (it.textSize - 3).run {
                if (this < 4) 4f else this.toFloat()
            }
            tvPerformance.text = it.label3
            tvPerformance.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)

            // bgColorRes is loaded as a drawable resource, not as a colour value.
            view.background =
                ContextCompat.getDrawable(requireContext(), it.bgColorRes)

            // The tile's width, height and margins come straight from the pixel bounds, so each
            // tile sits at an absolute position inside the container.
            val params = RelativeLayout.LayoutParams(it.bounds.wInt, it.bounds.hInt)
            params.leftMargin = it.bounds.xInt
            params.topMargin = it.bounds.yInt

            container.addView(view, params)
        }
    }

}
