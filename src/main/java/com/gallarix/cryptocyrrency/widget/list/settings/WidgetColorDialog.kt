/*
 * Same flow as the period dialog but over COLOR values: each row is titled from its titleRes, only
 * the row equal to currentColor is marked, and a tap hands the chosen COLOR to callBack before
 * dismissing.
 */
package com.gallarix.cryptocyrrency.widget.list.settings

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData
import com.gallarix.cryptocyrrency.util.COLOR

/**
 * Диалог с выбором цвета фона виджета
 */
class WidgetColorDialog : AbstractDialog<COLOR>() {

    /**
     * This is the marked row when setCurrentColor is not called before the items are built.
     */
    private var currentColor: COLOR = COLOR.DEFAULT

    override var titleRes: Int = R.string.choose_background_color
    override var screenName: String = "SelectColor"

    override val adapterListener: (SettingsData) -> Unit get() = {
        callBack?.invoke((it as ColorItem).color)
        super.dismiss()
    }

    override fun prepareItems(): List<SettingsData> {
        return COLOR.values().map {
            val title: String = getString(it.titleRes)
            val selected: Boolean = it == currentColor
            ColorItem(it, title, selected)
        }
    }

    private class ColorItem(val color: COLOR, name: String, selected: Boolean) :
        SettingsData(name, selected)

    fun getCurrentColor(): COLOR = currentColor

    fun setCurrentColor(currentColor: COLOR) {
        this.currentColor = currentColor
    }
}
