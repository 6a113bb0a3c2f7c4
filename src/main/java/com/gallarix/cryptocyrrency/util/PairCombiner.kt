/*
 * Implements RxJava's BiFunction by wrapping both inputs into a Pair in argument order.
 */
package com.gallarix.cryptocyrrency.util

import io.reactivex.functions.BiFunction

class PairCombiner<A:Any, B:Any> : BiFunction<A, B, Pair<A, B>> {
  override fun apply(t1 : A, t2 : B) : Pair<A, B> =
    Pair(t1, t2)
}
