/*
 * Shows the view while loading is true, otherwise removes it from layout.
 */
package com.gallarix.cryptocyrrency.ui.detail.chart

import android.view.View

internal class LoadingVisibilityFunction(private val view: View) : (Boolean) -> Unit {

    override fun invoke(isVisible: Boolean) {
        view.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

}
