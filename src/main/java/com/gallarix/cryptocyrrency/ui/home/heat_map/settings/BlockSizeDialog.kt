/*
 * Offers a two-row picker for heat-map block size, by market cap or by 24-hour volume, and marks
 * the row matching blockSize as selected. Tapping a row passes that row's BlockSize to callBack
 * and then dismisses the dialog.
 */
package com.gallarix.cryptocyrrency.ui.home.heat_map.settings

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData
import com.gallarix.cryptocyrrency.ui.home.heat_map.BlockSize

class BlockSizeDialog : AbstractDialog<BlockSize>() {

    /**
     * Read in prepareItems to decide which row starts selected; if it is left unset, the MCap row
     * is marked.
     */
    var blockSize = BlockSize.MCap

    override var titleRes = R.string.select_block_type
    override val adapterListener: ((SettingsData) -> Unit)
        get() = { item ->
            callBack?.invoke((item as BlockSizeItem).type)
            super.dismiss()
        }
    override var screenName = "SelectBlockSize"

    override fun prepareItems(): List<SettingsData> = listOf(
        BlockSizeItem(
            type = BlockSize.MCap,
            name = getString(R.string.by_m_cap),
            isSelected = blockSize == BlockSize.MCap
        ),
        BlockSizeItem(
            type = BlockSize.Vol24,
            name = getString(R.string.by_vol24),
            isSelected = blockSize == BlockSize.Vol24
        )
    )

    /**
     * Keeps the BlockSize next to the display data so the click listener can get it back by
     * casting.
     */
    private class BlockSizeItem(val type: BlockSize, name: String, isSelected: Boolean) :
        SettingsData(name, isSelected)
}
