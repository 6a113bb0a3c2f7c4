/*
 * Candlestick chart that stops its parent view from intercepting touches while a finger is on the
 * chart. It clears the highlighted candle when the touch ends and consumes secondary-pointer
 * events itself.
 */
package com.gallarix.cryptocyrrency.ui.custom_views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.github.mikephil.charting.charts.CandleStickChart

class CandleStickDisallowTouch :CandleStickChart{
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Claimed on the first finger, so a scrolling parent cannot take over the drag and
                // the chart keeps receiving move events.
                parent.requestDisallowInterceptTouchEvent(true)
                return super.onTouchEvent(event)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
                // The claim is released on up or cancel so the parent may scroll again. The
                // highlight is cleared with the listener notified.
                highlightValue(null, true)
                return super.onTouchEvent(event)
            }
            // Second-finger down and up events are returned as handled and never reach the chart's
            // own touch handling.
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP ->
                return true
        }
        return super.onTouchEvent(event)
    }
}
