/*
 * Serves ViewPager2 straight from a list the caller owns and can change, so the caller must notify
 * the adapter after each change.
 */
package com.gallarix.cryptocyrrency.ui.portfolio

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class PortfolioFragmentAdapter(
    fragment: Fragment,
    var pages: MutableList<Fragment>
) : FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment  = pages[position]

    override fun getItemCount(): Int  = pages.size

}
