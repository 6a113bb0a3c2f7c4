/*
 * Supplies a ChartsRepository built from three API clients: CryptoBiz, CryptoCompare and
 * CoinGecko. The constructor stores the module and the three providers without resolving them.
 * get() resolves all three at call time and passes them to the static provide method, which calls
 * the module. The component wraps this factory in DoubleCheck, so it builds the repository only
 * once and the three clients are fetched only then.
 */
package com.gallarix.cryptocyrrency.di;

import com.gallarix.cryptocyrrency.api.interfaces.CoinGecko;
import com.gallarix.cryptocyrrency.api.interfaces.CryptoBiz;
import com.gallarix.cryptocyrrency.api.interfaces.CryptoCompare;
import com.gallarix.cryptocyrrency.data.ChartsRepository;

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
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class DataSourceModule_ProvideChartsRepository$app_releaseFactory implements Factory<ChartsRepository> {
  private final DataSourceModule module;

  private final Provider<CryptoBiz> cryptoBizProvider;

  private final Provider<CryptoCompare> cryptoCompareProvider;

  private final Provider<CoinGecko> coinGeckoProvider;

  // Only stores references; a null provider passed here would fail only when get() runs.
  public DataSourceModule_ProvideChartsRepository$app_releaseFactory(DataSourceModule module,
      Provider<CryptoBiz> cryptoBizProvider, Provider<CryptoCompare> cryptoCompareProvider,
      Provider<CoinGecko> coinGeckoProvider) {
    this.module = module;
    this.cryptoBizProvider = cryptoBizProvider;
    this.cryptoCompareProvider = cryptoCompareProvider;
    this.coinGeckoProvider = coinGeckoProvider;
  }

  @Override
  public ChartsRepository get() {
    // Resolves the providers in argument order: CryptoBiz first, then CryptoCompare, then
    // CoinGecko. A failure in any one stops the repository from being created.
    return provideChartsRepository$app_release(module, cryptoBizProvider.get(), cryptoCompareProvider.get(), coinGeckoProvider.get());
  }

  public static DataSourceModule_ProvideChartsRepository$app_releaseFactory create(
      DataSourceModule module, Provider<CryptoBiz> cryptoBizProvider,
      Provider<CryptoCompare> cryptoCompareProvider, Provider<CoinGecko> coinGeckoProvider) {
    return new DataSourceModule_ProvideChartsRepository$app_releaseFactory(module, cryptoBizProvider, cryptoCompareProvider, coinGeckoProvider);
  }

  public static ChartsRepository provideChartsRepository$app_release(DataSourceModule instance,
      CryptoBiz cryptoBiz, CryptoCompare cryptoCompare, CoinGecko coinGecko) {
    // Rejects a null result from the module with a NullPointerException instead of returning it.
    return Preconditions.checkNotNullFromProvides(instance.provideChartsRepository$app_release(cryptoBiz, cryptoCompare, coinGecko));
  }
}
