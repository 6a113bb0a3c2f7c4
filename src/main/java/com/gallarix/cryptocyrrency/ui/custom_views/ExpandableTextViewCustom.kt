/*
 * Wraps ExpandableTextView to expose two changes to its inner text view mTv: removing its click
 * handling and letting links in it respond to taps.
 */
package com.gallarix.cryptocyrrency.ui.custom_views

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import com.ms.square.android.expandabletextview.ExpandableTextView
import com.gallarix.cryptocyrrency.util.clickListener2

class ExpandableTextViewCustom :ExpandableTextView{
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Only true has an effect. Passing false leaves mTv as it is and does not restore anything
     * removed earlier.
     */
    fun disableTextOnClick(isDisable: Boolean) {
        if (isDisable) mTv.clickListener2(null)
    }

    fun setClickableLinks(){
        mTv.movementMethod = LinkMovementMethod.getInstance()
    }
}
