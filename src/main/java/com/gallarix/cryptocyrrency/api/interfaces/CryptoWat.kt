/*
 * Retrofit endpoint that GETs market summaries as an unparsed ResponseBody inside an RxJava
 * Observable.
 */
package com.gallarix.cryptocyrrency.api.interfaces

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET

interface CryptoWat {

    @GET("/markets/summaries")
    fun getSummaries(): Observable<ResponseBody>
}
