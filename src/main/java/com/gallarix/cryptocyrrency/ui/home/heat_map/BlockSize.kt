/*
 * Block-sizing metric: MCap uses market cap, any other value uses volume.
 */
package com.gallarix.cryptocyrrency.ui.home.heat_map

enum class BlockSize {
    MCap,
    Vol24,
    Holdings
}
