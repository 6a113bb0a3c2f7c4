/*
 * A home-screen variant of the favorites settings sheet that inflates its own layout, keeps the
 * parent's view setup and adds a global-metrics switch. The switch starts from
 * config.isShowGMetrics, and each toggle goes to callBack.onShowGlobalMetrics. newInstance stores
 * the ListConfig in the arguments under "config".
 */
package com.gallarix.cryptocyrrency.ui.home.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SwitchCompat

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.data.shared_prefs.ListConfig
import com.gallarix.cryptocyrrency.ui.favorites.settings.FavoriteSettingDialogFragment

class HomeSettingDialogFragment : FavoriteSettingDialogFragment() {

    override var isHideShortList: Boolean = false

    override var screenName: String = "SettingsHome"

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        return layoutInflater.inflate(R.layout.bottom_home_settings, viewGroup)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super runs first so the parent's view setup is done before the switch is bound.
        super.onViewCreated(view, savedInstanceState)

        val compat = view.findViewById<SwitchCompat>(R.id.list_settings_show_global)
        // The checked state is set before the listener is attached, so this first assignment does
        // not reach callBack.
        compat.isChecked = config.isShowGMetrics
        compat.setOnCheckedChangeListener { button, isChecked ->
            callBack?.onShowGlobalMetrics(isChecked)
        }
    }

    companion object {

        /**
         * Holds the same text as screenName.
         */
        const val TAG = "SettingsHome"

        fun newInstance(config: ListConfig): HomeSettingDialogFragment {
            return HomeSettingDialogFragment().apply {
                arguments = Bundle().also {
                    // putSerializable needs ListConfig to be Serializable; the key "config" is the
                    // only argument written here.
                    it.putSerializable("config", config)
                }
            }
        }
    }
}
