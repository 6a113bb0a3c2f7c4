/*
 * Packs three values into a Kotlin Triple, for RxJava operators that take a Function3 combiner.
 */
package com.gallarix.cryptocyrrency.util

import io.reactivex.functions.Function3

class TripleCombiner<A : Any, B : Any, C : Any> : Function3<A, B, C, Triple<A, B, C>> {
    override fun apply(
        t1: A,
        t2: B,
        t3: C
    ): Triple<A, B, C> = Triple(t1, t2, t3)
}
