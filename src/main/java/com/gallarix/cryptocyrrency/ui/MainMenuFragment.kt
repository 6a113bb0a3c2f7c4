/*
 * On each resume, shows the action bar, sets its title from title and clears its subtitle; a
 * missing activity or bar is skipped.
 */
package com.gallarix.cryptocyrrency.ui

import androidx.appcompat.app.AppCompatActivity

open class MainMenuFragment : BaseFragment() {
    open var title = ""

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity?)?.supportActionBar?.show()
        (activity as AppCompatActivity?)?.supportActionBar?.title = title
        (activity as AppCompatActivity?)?.supportActionBar?.subtitle = ""
    }
}
