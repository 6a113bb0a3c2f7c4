/*
 * A two-option dialog for choosing an alert's type. isPriceMode marks the current option, and the
 * choice comes back through callBack as a Boolean before the dialog closes.
 */
package com.gallarix.cryptocyrrency.ui.price_alerts.create_edit

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData

class ModeDialog : AbstractDialog<Boolean>() {

	override var screenName: String = "SelectMode"
	override var titleRes: Int = R.string.select_alert_type
	/**
	 * Yields true only when the picked name equals the price-range string, so the percent option
	 * gives false.
	 */
	override val adapterListener: (SettingsData) -> Unit
		get() = {
			callBack?.invoke(it.name == getString(R.string.price_range_type))
			super.dismiss()
		}
	var isPriceMode:Boolean = true

	override fun prepareItems(): List<SettingsData> {
		return listOf(
			SettingsData(getString(R.string.price_range_type), isPriceMode),
			SettingsData(getString(R.string.percent_range_type), !isPriceMode))
	}
}
