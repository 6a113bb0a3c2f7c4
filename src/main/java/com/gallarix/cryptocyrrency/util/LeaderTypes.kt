/*
 * Enumerates the four leader list kinds: GAINER, LOOSER, MOST_TRADED and NEW.
 */
package com.gallarix.cryptocyrrency.util

enum class LeaderTypes {
    GAINER,
    LOOSER,
    MOST_TRADED,
    NEW
}
