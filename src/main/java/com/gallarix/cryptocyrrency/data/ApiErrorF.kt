/*
 * Error handler for an RxJava Single, meant for onErrorResumeNext: it turns any failure into a
 * successful empty Datum list paired with the error message. When the message is null, an empty
 * string is used instead.
 */
package com.gallarix.cryptocyrrency.data

import com.gallarix.cryptocyrrency.api.entities.cryptocompare.Datum
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

class ApiErrorF : Function<Throwable, SingleSource<out Pair<List<Datum>, String>>> {
    override fun apply(t: Throwable): SingleSource<out Pair<List<Datum>, String>> {
        return Single.just(listOf<Datum>() to t.message.orEmpty())
    }

}
