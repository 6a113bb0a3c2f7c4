/*
 * Heat-map source kind; each constant's mutable id, returned by getTargetId, is used only when
 * positive.
 */
package com.gallarix.cryptocyrrency.ui.home.heat_map

enum class HeatMapListType {
    List {
        override fun getTargetId(): Int {
            return id
        }
    },
    Fav {
        override fun getTargetId(): Int {
            return id
        }
    };

    var id: Int = 0

    abstract fun getTargetId(): Int
}
