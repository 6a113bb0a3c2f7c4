/*
 * Supplies a PortfolioRepository for injection by pulling a CryptoBiz, a CryptoCompare and a
 * DBSource from their providers and handing them to DataSourceModule's provider method. The
 * instance path and the static entry points share one route: get() resolves the three providers,
 * then delegates to the static providePortfolioRepository$app_release, which calls the module and
 * rejects a null result. The factory keeps no instance of its own, so each get() asks the module
 * again, and the Singleton scope recorded on the class is left to whatever holds the factory.
 */
package com.gallarix.cryptocyrrency.di;

import com.gallarix.cryptocyrrency.api.interfaces.CryptoBiz;
import com.gallarix.cryptocyrrency.api.interfaces.CryptoCompare;
import com.gallarix.cryptocyrrency.data.PortfolioRepository;
import com.gallarix.cryptocyrrency.data.db.DBSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DataSourceModule_ProvidePortfolioRepository$app_releaseFactory implements Factory<PortfolioRepository> {
  private final DataSourceModule module;

  private final Provider<CryptoBiz> cryptoBizProvider;

  private final Provider<CryptoCompare> cryptoCompareProvider;

  private final Provider<DBSource> dbSourceProvider;

  public DataSourceModule_ProvidePortfolioRepository$app_releaseFactory(DataSourceModule module,
      Provider<CryptoBiz> cryptoBizProvider, Provider<CryptoCompare> cryptoCompareProvider,
      Provider<DBSource> dbSourceProvider) {
    this.module = module;
    this.cryptoBizProvider = cryptoBizProvider;
    this.cryptoCompareProvider = cryptoCompareProvider;
    this.dbSourceProvider = dbSourceProvider;
  }

  @Override
  public PortfolioRepository get() {
    // Providers are resolved left to right, CryptoBiz first, so a failing CryptoBiz provider stops
    // the call before the other two are touched.
    return providePortfolioRepository$app_release(module, cryptoBizProvider.get(), cryptoCompareProvider.get(), dbSourceProvider.get());
  }

  public static DataSourceModule_ProvidePortfolioRepository$app_releaseFactory create(
      DataSourceModule module, Provider<CryptoBiz> cryptoBizProvider,
      Provider<CryptoCompare> cryptoCompareProvider, Provider<DBSource> dbSourceProvider) {
    return new DataSourceModule_ProvidePortfolioRepository$app_releaseFactory(module, cryptoBizProvider, cryptoCompareProvider, dbSourceProvider);
  }

  public static PortfolioRepository providePortfolioRepository$app_release(DataSourceModule module,
      CryptoBiz cryptoBiz, CryptoCompare cryptoCompare, DBSource dbSource) {
    return Preconditions.checkNotNullFromProvides(module.providePortfolioRepository$app_release(cryptoBiz, cryptoCompare, dbSource));
  }
}
