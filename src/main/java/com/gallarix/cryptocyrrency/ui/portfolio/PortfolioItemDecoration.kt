package com.gallarix.cryptocyrrency.ui.portfolio

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.util.toPx

class PortfolioItemDecoration(private val dividerDrawable: Drawable) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        val childPosition = parent.getChildAdapterPosition(view)
        if (childPosition == RecyclerView.NO_POSITION) return
        // Reserves room above each item but the first for a divider of the drawable's minimum
        // height; onDraw paints that divider below the item before it.
        rect.top = if (childPosition == 0) 0 else dividerDrawable.minimumHeight
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // 16 dp side inset, converted to pixels, used for every divider except the first.
        val left = 16f.toPx(parent.context)
        val right = parent.width - 16f.toPx(parent.context)

        val adapter = parent.adapter ?: return
        parent.children.forEach { child ->

            val childPosition = parent.getChildAdapterPosition(child)
            if (childPosition == RecyclerView.NO_POSITION) return@forEach
            // No divider is drawn below the last item.
            if (childPosition == adapter.itemCount-1) return@forEach

            val params = child.layoutParams as RecyclerView.LayoutParams

            // The divider starts just below the child's bottom margin, inside the offset reserved
            // above the next item.
            val top = child.bottom + params.bottomMargin
            val bottom = top + dividerDrawable.minimumHeight

            // The divider below the first item spans the full width, the others are inset
            if (childPosition == 0) {
                dividerDrawable.bounds = Rect(0, top, parent.width, bottom)
            }
            else {
                dividerDrawable.bounds = Rect(left.toInt(),
                        top,
                        right.toInt(),
                        bottom)
            }

            dividerDrawable.draw(canvas)
        }
    }
}
