/*
 * Menu screen listing three tools; a click on each row asks the hosting MainActivity to open the
 * converter, the heat map or the leaderboard.
 */
package com.gallarix.cryptocyrrency.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.util.clickListener2

class Instruments : MainMenuFragment() {

    override var screenClass: String = "instrumentsScreenClass"
    override var screenName: String = "instruments"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the inherited title from a string resource once the fragment is created.
        title = getString(R.string.toolfusion)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(context).inflate(R.layout.fragment_instruments, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe cast skips the call when activity is null, but a host other than MainActivity
        // would make it throw.
        view.findViewById<View>(R.id.instruments_converter).clickListener2 { (activity as MainActivity?)?.openConverter() }
        view.findViewById<View>(R.id.instruments_heatmap).clickListener2 { (activity as MainActivity?)?.openHeatMapFromHome(-1, "") }
        view.findViewById<View>(R.id.instruments_leaderboard).clickListener2 { (activity as MainActivity?)?.openLeaders() }
    }
}
