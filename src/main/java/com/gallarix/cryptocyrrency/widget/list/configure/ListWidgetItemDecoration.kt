/*
 * Draws inset horizontal dividers between list items and reserves space for them. getItemOffsets
 * pushes every item but the first down by the drawable's minimumHeight. onDraw paints the drawable
 * below every item except the last, inset 32 dp on each side. Both skip views that have no adapter
 * position.
 */
package com.gallarix.cryptocyrrency.widget.list.configure

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.util.toPx

class ListWidgetItemDecoration(private val dividerDrawable: Drawable) : RecyclerView.ItemDecoration() {

    /**
     * Reserves the divider's minimumHeight above each item but the first.
     */
    override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        val viewHolderPosition = parent.getChildAdapterPosition(view)
        if (viewHolderPosition == RecyclerView.NO_POSITION) {
            return
        }
        // With a minimumHeight of zero, no space is reserved.
        val offset = if (viewHolderPosition == 0) 0 else dividerDrawable.minimumHeight
        rect.top = offset
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val dividerLeft = 32f.toPx(parent.context)
        val dividerRight = parent.width - 32f.toPx(parent.context)

        // Without an adapter nothing is drawn, because itemCount is needed to find the last item.
        val adapter = parent.adapter ?: return

        parent.children.forEach {
            val viewHolderPosition = parent.getChildAdapterPosition(it)

            if (viewHolderPosition == RecyclerView.NO_POSITION) {
                return@forEach
            }

            // no divider below the last item
            if (viewHolderPosition != adapter.itemCount - 1) {
                // If an item's bottom is 200 with a margin of 8 and minimumHeight is 2, the
                // divider spans 208 to 210.
                val dividerTop = it.bottom + (it.layoutParams as RecyclerView.LayoutParams).bottomMargin
                val dividerBottom = dividerTop + dividerDrawable.minimumHeight
                val rect = Rect(dividerLeft.toInt(), dividerTop, dividerRight.toInt(), dividerBottom)
                dividerDrawable.bounds = rect
                dividerDrawable.draw(canvas)
            }
        }
    }
}
