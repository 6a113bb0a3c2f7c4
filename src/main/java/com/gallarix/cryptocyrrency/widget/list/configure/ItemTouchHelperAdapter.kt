/*
 * Contract for reacting when an item is dragged to another position or swiped away.
 */
package com.gallarix.cryptocyrrency.widget.list.configure

interface ItemTouchHelperAdapter {
    fun onMove(position: Int, targetPosition: Int)
    fun onSwiped(position: Int)
}
