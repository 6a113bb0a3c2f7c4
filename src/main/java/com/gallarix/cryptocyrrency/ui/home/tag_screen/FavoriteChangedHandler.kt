package com.gallarix.cryptocyrrency.ui.home.tag_screen

/**
 * Shared stateless subscriber that ignores the toggle result.
 */
internal class FavoriteChangedHandler private constructor(): (Boolean) -> Unit {
    companion object {
        val instance = FavoriteChangedHandler()
    }

    override fun invoke(event: Boolean) {
        // The result of the toggle is not used.
    }
}
