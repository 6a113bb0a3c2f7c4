/*
 * Shows the heat-map settings as a bottom sheet and labels the current category, performance
 * period and block size from values the caller sets on it. Each row opens its own picker dialog,
 * preset with the current value. A pick is forwarded through callBack and then closes this sheet
 * as well. onResume calls changeAdVisibility with true and onDismiss calls it with false, after
 * which callBack is cleared so no later event reaches the caller.
 */
package com.gallarix.cryptocyrrency.ui.home.heat_map.settings

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.BaseBottomSheetDialog
import com.gallarix.cryptocyrrency.ui.home.heat_map.BlockSize
import com.gallarix.cryptocyrrency.ui.home.heat_map.HeatMapListType
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.appComponent
import com.gallarix.cryptocyrrency.util.getName

class HeatMapSettingsFragment : BaseBottomSheetDialog() {
    override var screenName: String = "SettingsHeatMap"
    /**
     * Used as the category label outside Fav; an empty name falls back to the Top 100 text.
     */
    var currentTagName: String = ""
    /**
     * Nulled on dismiss, so picks or resumes after that reach no listener.
     */
    var callBack: HeatMapSettingsEventCallBack? = null
    var listTypeValue: HeatMapListType = HeatMapListType.List
    var blockSizeValue: BlockSize = BlockSize.MCap
    var performanceValue: OHLC = OHLC.DAY

    private var type: TextView? = null
    private var performance: TextView? = null
    private var blockSize: TextView? = null
    private var listType: TextView? = null

    private fun openSelectBlockSizeDialog() {
        val dialog = BlockSizeDialog()
        dialog.blockSize = blockSizeValue
        dialog.callBack = {
            callBack?.onSizeChanged(it)
            dismiss()
        }
        dialog.show(parentFragmentManager, null)
    }

    private fun openSelectBlockTypeDialog() {
        val dialog = BlockTypeSelectDialog()
        // Supplies the dialog's repository, which its prepareItems reads; without it that access
        // throws.
        context?.appComponent?.injectSelectBlockDialog(dialog)
        // Only the List type presets a tag id; otherwise the dialog keeps -2, which never matches
        // the Top 100 row.
        if (HeatMapListType.List == listTypeValue) {
            dialog.currentTagId = listTypeValue.getTargetId()
        }
        // The picker already dismisses itself in its own listener, so this only forwards the
        // choice and closes the settings sheet.
        dialog.callBack = {
            callBack?.onTypeChanged(it.first, it.second)
            dismiss()
        }
        dialog.show(parentFragmentManager, null)
    }

    private fun openSelectPerformanceDialog() {
        val dialog = PerformanceDialog()
        dialog.performance = performanceValue
        dialog.callBack = {
            callBack?.onPerformanceChanged(it)
            dismiss()
        }
        dialog.show(parentFragmentManager, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DialogFragment styles must be set before the dialog is created, which is why this is
        // done in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = layoutInflater.inflate(R.layout.bottom_heatmap, container)

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callBack?.changeAdVisibility(false)
        callBack = null
    }

    override fun onResume() {
        super.onResume()
        callBack?.changeAdVisibility(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        type = view.findViewById(R.id.list_settings_block_type)
        performance = view.findViewById(R.id.list_settings_performance_type)
        blockSize = view.findViewById(R.id.list_settings_block_size)
        listType = view.findViewById(R.id.list_settings_list_type_value)

        view.findViewById<View>(R.id.heatmap_settings_close).clickListener2 {
            dismiss()
        }

        view.findViewById<View>(R.id.list_settings_block_type_container).clickListener2 {
            openSelectBlockTypeDialog()
        }

        view.findViewById<View>(R.id.list_settings_performance_container).clickListener2 {
            openSelectPerformanceDialog()
        }

        view.findViewById<View>(R.id.list_settings_block_size_container).clickListener2 {
            openSelectBlockSizeDialog()
        }

        // Fav wins over any tag name: with Fav and a non-empty currentTagName, the favorites text
        // is still shown.
        type?.text = run {
            if (HeatMapListType.Fav == listTypeValue) {
                getString(R.string.menu_favorites)
            } else if (currentTagName.isNotEmpty()) {
                currentTagName
            } else {
                getString(R.string.top_100)
            }
        }

        performance?.text = getString(R.string._24hr)

        blockSize?.text = blockSizeValue.let {
            when (it) {
                BlockSize.MCap -> getString(R.string.by_m_cap)
                BlockSize.Vol24 -> getString(R.string.by_vol24)
                // Reuses the holdings string with every colon removed.
                BlockSize.Holdings -> getString(R.string.holdings).replace(":", "")
            }
        }

        performance?.text = getString(performanceValue.getName())
    }

    companion object {
        const val TAG = "SettingsHeatMap"
    }
}
