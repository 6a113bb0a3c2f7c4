/*
 * Picks the first item of a price list. On an empty list first() throws, and an Rx map turns that
 * into an error.
 */
package com.gallarix.cryptocyrrency.ui.portfolio.create_edit

import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended

internal class FirstItemMapper private constructor()
    : Function1<List<RestItemExtended>, RestItemExtended> {

    override fun invoke(input: List<RestItemExtended>): RestItemExtended = input.first()

    companion object {
        val instance = FirstItemMapper()
    }
}
