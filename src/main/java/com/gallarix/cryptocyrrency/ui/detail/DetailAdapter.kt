/*
 * Supplies the three pages of the ticker detail pager, creating a new fragment per position. Each
 * fragment is built from the item's chart id, symbol and name and the selected currencies.
 */
package com.gallarix.cryptocyrrency.ui.detail

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.gallarix.cryptocyrrency.ui.business.data.BaseTickerItem
import com.gallarix.cryptocyrrency.ui.detail.general.DetailGeneralFragment
import com.gallarix.cryptocyrrency.ui.detail.info.InfoFragment
import com.gallarix.cryptocyrrency.ui.detail.markets.MarketsFragment

class DetailAdapter(fragment: Fragment,
                    val item: BaseTickerItem,val currency: String,
val currency2: String?) : FragmentStateAdapter(fragment) {
    /**
     * Fixed at three, which must stay in step with the positions handled in createFragment.
     */
    override fun getItemCount(): Int {
        return 3
    }

    override fun createFragment(position: Int): Fragment {
        // Position 0 gives the general page with both currencies, 1 the markets page and 2 the
        // info page. Any other position falls back to the general page.
        return when(position){
            0-> DetailGeneralFragment.newInstance(item.chartId, currency, currency2)
            1-> MarketsFragment.newInstance(item.chartId, item.symbol)
            2-> InfoFragment.newInstance(item.chartId, item.symbol, item.name)
            else->DetailGeneralFragment.newInstance(item.chartId, currency, currency2)
        }
    }

}
