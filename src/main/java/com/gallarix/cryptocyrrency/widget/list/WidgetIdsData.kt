/*
 * Holds one widget's chosen coin ids, currencies and appearance settings; toString prints only the
 * ids and currencies, and getTextColorRes maps textColor 1 to the dark colour and any other value
 * to white.
 */
package com.gallarix.cryptocyrrency.widget.list

import androidx.annotation.ColorRes

import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.util.COLOR

class WidgetIdsData(
    val coinIds: Set<Int>,
    val currencies: Set<String>,
    val transparency: Int,
    val color: COLOR,
    val textColor: Int

) {

  override fun toString(): String {
    return "WidgetData(coinIds=${coinIds.joinToString { it.toString() }}, currencies=${currencies.joinToString { c ->
        c
    }})"
  }

  @ColorRes
  fun getTextColorRes(): Int {
    return if (textColor == 1){
      R.color.dark
    }else{
      R.color.white
    }
  }
}
