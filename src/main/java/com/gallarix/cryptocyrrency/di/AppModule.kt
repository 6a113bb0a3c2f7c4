/*
 * Supplies app-wide objects from a Context given at construction: the application context,
 * preferences, three HTTP API services made by ApiGenerator, and ad, billing, network and
 * analytics helpers. Providers marked @Singleton build once per component; the rest run on every
 * request, so NetworkReceiver and NetworkHelper come fresh each time while still sharing the
 * singleton BillingHelper and PrefManager.
 */
package com.gallarix.cryptocyrrency.di

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.gallarix.cryptocyrrency.ad.AdHelper
import com.gallarix.cryptocyrrency.api.ApiGenerator
import com.gallarix.cryptocyrrency.api.interfaces.CoinGecko
import com.gallarix.cryptocyrrency.api.interfaces.CryptoBiz
import com.gallarix.cryptocyrrency.api.interfaces.CryptoCompare
import com.gallarix.cryptocyrrency.data.PrefManager
import com.gallarix.cryptocyrrency.util.BillingHelper
import com.gallarix.cryptocyrrency.util.NetworkHelper
import com.gallarix.cryptocyrrency.util.NetworkReceiver
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(val context: Context) {

    @Provides
    fun provideContext(): Context {
        // The application context outlives any activity, so singletons that receive it do not keep
        // the constructor's context alive.
        return context.applicationContext
    }

    @Provides
    @Singleton
    fun providePrefs(context: Context): PrefManager {
        return PrefManager(context)
    }

    //api
    @Provides
    @Singleton
    fun provideCryptoApi(context: Context): CryptoBiz {
        // This is the only API provider that passes a fifth argument; what the flags select is
        // decided inside ApiGenerator.
        return ApiGenerator.createService(
            CryptoBiz::class.java,
            ApiGenerator.CRYPTO_BIZ,
            false,
            context,
            false
        )
    }

    @Provides
    @Singleton
    fun provideCompareApi(context: Context): CryptoCompare {
        return ApiGenerator.createService(
            CryptoCompare::class.java,
            ApiGenerator.CRYPTOCOMPARE,
            false,
            context
        )
    }

    @Provides
    @Singleton
    fun provideCoinGeckoApi(context: Context): CoinGecko {
        return ApiGenerator.createService(
            CoinGecko::class.java,
            ApiGenerator.COINGECKO,
            false,
            context
        )
    }

    //ad
    @Provides
    @Singleton
    fun provideAdHelper(): AdHelper {
        return AdHelper()
    }

    @Provides
    fun provideNetworkReceiver(
        billingHelper: BillingHelper,
        networkHelper: NetworkHelper
    ): NetworkReceiver {
        return NetworkReceiver(billingHelper, networkHelper)
    }

    @Provides
    fun provideNetChecker(context: Context): NetworkHelper {
        return NetworkHelper(context)
    }

    @Provides
    @Singleton
    fun provideBilling(
        context: Context,
        analytics: FirebaseAnalytics,
        prefManager: PrefManager
    ): BillingHelper {
        // BillingHelper is a singleton built from an unscoped FirebaseAnalytics, so it keeps the
        // instance it received at creation.
        return BillingHelper(context, analytics, prefManager)
    }

    //analytics
    @Provides
    fun provideAnalytics(context: Context): FirebaseAnalytics {
        // getInstance returns the library's shared instance, so the lack of scope here does not
        // create extra analytics objects.
        return FirebaseAnalytics.getInstance(context)
    }
}
