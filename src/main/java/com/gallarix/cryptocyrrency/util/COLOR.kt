/*
 * Lists the color choices for a widget background, each pairing a string resource for its title
 * with a drawable resource for the background. Every constant overrides both properties, so the
 * zero defaults are never returned by any of these entries.
 */
package com.gallarix.cryptocyrrency.util

import com.gallarix.cryptocyrrency.R

enum class COLOR {
    DEFAULT {
        override val titleRes: Int = R.string.default_color
        override val drawable: Int = R.drawable.widget_background_default
    },
    WHITE {
        override val titleRes: Int = R.string.white
        override val drawable: Int = R.drawable.widget_background_white
    },
    BLACK {
        override val titleRes: Int = R.string.black
        override val drawable: Int = R.drawable.widget_background_black
    },
    RED {
        override val titleRes: Int = R.string.red
        override val drawable: Int = R.drawable.widget_background_red
    },
    ORANGE {
        override val titleRes: Int = R.string.orange
        override val drawable: Int = R.drawable.widget_background_orange
    },
    YELLOW {
        override val titleRes: Int = R.string.yellow
        override val drawable: Int = R.drawable.widget_background_yellow
    },
    GREEN {
        override val titleRes: Int = R.string.green
        override val drawable: Int = R.drawable.widget_background_green
    },
    BLUE {
        override val titleRes: Int = R.string.blue
        override val drawable: Int = R.drawable.widget_background_blue
    },
    PURPLE {
        override val titleRes: Int = R.string.purple
        override val drawable: Int = R.drawable.widget_background_purple
    };

    /**
     * The base value 0 is never a valid Android resource id, so a constant that skipped its
     * override would hand callers an id that cannot be resolved.
     */
    open val titleRes: Int = 0
    open val drawable: Int = 0
}
