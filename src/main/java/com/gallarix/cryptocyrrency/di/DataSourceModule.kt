/*
 * Builds the data layer once per component: a single DBSource and three HTTP API clients from
 * AppModule are shared among four repositories. Because DBSource is a singleton, Repository and
 * PortfolioRepository work on the same instance.
 */
package com.gallarix.cryptocyrrency.di

import com.gallarix.cryptocyrrency.api.interfaces.CoinGecko
import com.gallarix.cryptocyrrency.api.interfaces.CryptoBiz
import com.gallarix.cryptocyrrency.api.interfaces.CryptoCompare
import com.gallarix.cryptocyrrency.data.AlertsRepository
import com.gallarix.cryptocyrrency.data.ChartsRepository
import com.gallarix.cryptocyrrency.data.PortfolioRepository
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.data.db.DBSource
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class DataSourceModule {

    @Singleton
    @Provides
    internal fun provideRepository(
        cryptoBiz: CryptoBiz,
        dbSource: DBSource
    ): Repository {
        return Repository(cryptoBiz, dbSource)
    }

    /**
     * ChartsRepository is the only repository given all three API clients.
     */
    @Singleton
    @Provides
    internal fun provideChartsRepository(
        cryptoBiz: CryptoBiz,
        cryptoCompare: CryptoCompare,
        coinGecko: CoinGecko
    ): ChartsRepository {
        return ChartsRepository(cryptoBiz, cryptoCompare, coinGecko)
    }

    @Singleton
    @Provides
    internal fun providePortfolioRepository(
        cryptoBiz: CryptoBiz,
        cryptoCompare: CryptoCompare,
        dbSource: DBSource
    ): PortfolioRepository {
        return PortfolioRepository(cryptoBiz, cryptoCompare, dbSource)
    }

    /**
     * AlertsRepository gets only the CryptoBiz client and no database access.
     */
    @Singleton
    @Provides
    internal fun provideAlertsRepository(
        cryptoBiz: CryptoBiz
    ): AlertsRepository {
        return AlertsRepository(cryptoBiz)
    }

    @Singleton
    @Provides
    internal fun provideDbSource(
    ): DBSource {
        return DBSource()
    }
}
