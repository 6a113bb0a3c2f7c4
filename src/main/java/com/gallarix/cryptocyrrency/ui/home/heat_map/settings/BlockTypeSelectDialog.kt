/*
 * Lets the user pick a heat-map category from tag categories loaded through the repository, with a
 * Top 100 row placed first. prepareItems shows the progress bar, subscribes to the load on the
 * main thread and returns an empty list straight away. When the tags arrive, the adapter's items
 * are replaced and refreshed. The subscription is held in compositeDisposable, which is disposed
 * on dismiss, and a pick sends the tag id and name to callBack.
 */
package com.gallarix.cryptocyrrency.ui.home.heat_map.settings

import android.content.DialogInterface
import android.view.View

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.TagItem
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.ui.dialogs.AbstractDialog
import com.gallarix.cryptocyrrency.ui.dialogs.SettingsData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class BlockTypeSelectDialog : AbstractDialog<Pair<Int, String>>() {

    /**
     * Must be injected before prepareItems reads it, or the lateinit access throws.
     */
    @Inject
    lateinit var repository: Repository

    override var titleRes = R.string.select_block_type
    override val adapterListener: ((SettingsData) -> Unit)
        get() = {
            callBack?.invoke(Pair((it as TagHolder).tagId, it.name))
            super.dismiss()
        }
    override var screenName: String = "SelectBlockType"

    val compositeDisposable = CompositeDisposable()

    /**
     * Row to show checked: -1 matches the Top 100 row, and the default -2 never matches that row.
     */
    var currentTagId = -2

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Disposing stops a pending load from delivering, so its handler no longer runs after the
        // dialog closes.
        compositeDisposable.dispose()
    }

    override fun prepareItems(): List<SettingsData> {
        progressBar?.visibility = View.VISIBLE
        val single = repository
            .getTagCategories()
            .observeOn(AndroidSchedulers.mainThread())
        compositeDisposable.add(
            single.subscribe({ tags: List<TagItem> ->
                if (isAdded) {

                    progressBar?.visibility = View.GONE

                    val items = mutableListOf<TagHolder>()

                    items.addAll(
                        tags.map { tagItem ->
                            TagHolder(
                                tagId = tagItem.id,
                                name = tagItem.name,
                                isChecked = tagItem.id == currentTagId
                            )
                        }
                    )

                    // The Top 100 entry goes first and uses tag id -1
                    items.add(
                        0, TagHolder(
                            tagId = -1,
                            name = getString(R.string.top_100),
                            isChecked = -1 == currentTagId
                        )
                    )

                    adapter.items = items
                    adapter.notifyDataSetChanged()
                }
            }, {
                // A failed load leaves the list empty and ends the progress.
                progressBar?.visibility = View.GONE
            })
        )

        // Nothing is available at this point; rows appear only after a successful load fills the
        // adapter.
        return emptyList()
    }

    class TagHolder(val tagId: Int, name: String, isChecked: Boolean) : SettingsData(name, isChecked)
}
