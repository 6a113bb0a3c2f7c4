/*
 * Shows a contacts dialog whose entries are localized labels for rating, Twitter, Facebook and,
 * when remote config supplies a channel, Telegram. Picking an entry reports its label through
 * callBack and closes the dialog.
 */
package com.gallarix.cryptocyrrency.ui.settings

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData

class ContactsDialog : AbstractDialog<String>() {

    /**
     * The caller receives the displayed label itself, so it must match the choice against the same
     * string resources.
     */
    override val adapterListener: (SettingsData) -> Unit get() {
        return object : (SettingsData) -> Unit {
            override fun invoke(item: SettingsData) {
                callBack?.invoke(item.name)
                dismiss()
            }
        }
    }

    override fun prepareItems(): List<SettingsData> {
        val dialogItems: MutableList<SettingsData> = mutableListOf(
                SettingsData(getString(R.string.rate), false),
                SettingsData(getString(R.string.follow_us_on_twitter), false),
                SettingsData(getString(R.string.like_us_on_facebook), false)
        )

        // The Telegram entry is only shown when a channel is configured remotely
        val tgChannel = Firebase.remoteConfig.getString("tg_channel")
        if (tgChannel.isNotEmpty()) {
            dialogItems.add(SettingsData(getString(R.string.telegram_channel), false))
        }

        // Order is fixed as rate, Twitter, Facebook, then Telegram last when present, so the list
        // holds three or four items.
        return dialogItems
    }

    override var screenName: String = "Contacts"

    override var titleRes: Int = R.string.contacts

    override var hideCheckBox: Boolean = true
}
