/*
 * Builds Retrofit service proxies backed by a fresh OkHttp client, using RxJava2 call adapters and
 * Gson conversion. Each call can add full body logging and an on-disk response cache. The connect
 * and read timeouts are fixed at 20 seconds.
 */
package com.gallarix.cryptocyrrency.api

import android.content.Context
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiGenerator {
    const val CRYPTO_BIZ: String = "https://cryptoapi.biz"
    const val COINGECKO: String = "https://api.coingecko.com"
    const val CRYPTOCOMPARE = "https://min-api.cryptocompare.com"
    private const val CONNECTION_TIMEOUT = 20

    /**
     * The cache folder is picked from the URL as it was passed in, so CRYPTO_BIZ and any unlisted
     * host share http_cache.
     */
    private fun getCacheName(url: String): String {
        return if (url == COINGECKO) {
            "cg_cache"
        } else if (url == CRYPTOCOMPARE) {
            "cc_cache"
        } else {
            "http_cache"
        }
    }

    fun <S> createService(serviceClass: Class<S>, url: String, withLog: Boolean, context: Context, withCache: Boolean = true): S {
        val builder = Retrofit.Builder().baseUrl(System.getProperty("api.url.$url") ?: url)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())

        val httpClient = OkHttpClient.Builder()
        if (withLog) {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            httpClient.addInterceptor(logging)
        }
        if (withCache) {
            val cacheDir = File(context.cacheDir, getCacheName(url))
            // The cache is capped at 10 × 1024 × 1024 = 10,485,760 bytes per folder.
            httpClient.cache(Cache(cacheDir, 10L * 1024 * 1024))
        }
        httpClient.connectTimeout(CONNECTION_TIMEOUT.toLong(), TimeUnit.SECONDS)
        httpClient.readTimeout(CONNECTION_TIMEOUT.toLong(), TimeUnit.SECONDS)

        // Every call builds its own OkHttpClient, so services created separately do not share
        // connection pools.
        return builder.client(httpClient.build()).build().create(serviceClass)
    }
}
