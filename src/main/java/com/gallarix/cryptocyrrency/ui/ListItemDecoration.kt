package com.gallarix.cryptocyrrency.ui

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.util.toPx

/**
 * Draws a divider under every item except the last, inset on both sides, with the drawable's
 * minimum height as its thickness.
 */
class ListItemDecoration(
        private val dividerDrawable: Drawable
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
            rect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
    ) {
        // The same minimumHeight sets both the reserved space here and the drawn thickness in
        // onDraw.
        val dividerHeight = dividerDrawable.minimumHeight
        val position = parent.getChildAdapterPosition(view)

        // A view with no adapter position, such as one being removed, keeps its offsets unchanged.
        if (position == RecyclerView.NO_POSITION)
            return

        val adapter = parent.adapter ?: return
        // The room above an item holds the divider drawn below the item before it, so the first
        // item gets none.
        if (position == 0)
            rect.top = 0
        else
            rect.top = dividerHeight
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Both sides are inset by 16f through toPx, so the divider spans the width minus twice
        // that inset.
        val dividerLeft = 16f.toPx(parent.context)
        val dividerRight = (parent.width.toFloat() - 16f.toPx(parent.context))

        for (view in parent.children) {
            val position = parent.getChildAdapterPosition(view)
            // A child with no adapter position, such as one being removed, is skipped.
            if (position == RecyclerView.NO_POSITION)
                continue
            // no divider below the last item
            if (parent.adapter == null || position == parent.adapter!!.itemCount - 1)
                continue
            val params = view.layoutParams as RecyclerView.LayoutParams

            // The divider begins below the item's bottom margin. For example, bottom 200, margin 8
            // and height 2 give a divider from 208 to 210.
            val dividerTop = view.bottom + params.bottomMargin
            val dividerBottom = dividerTop + dividerDrawable.minimumHeight

            dividerDrawable.bounds = Rect(dividerLeft.toInt(), dividerTop, dividerRight.toInt(), dividerBottom)
            dividerDrawable.draw(canvas)
        }
    }
}
