/*
 * Provides PortfolioVm instances to Dagger. Its only dependency is a Provider of
 * PortfolioRepository, not the general Repository; get resolves that provider and hands the result
 * to newInstance, building a new PortfolioVm per call with no caching in this class.
 */
package com.gallarix.cryptocyrrency.ui.portfolio;

import com.gallarix.cryptocyrrency.data.PortfolioRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PortfolioVm_Factory implements Factory<PortfolioVm> {
  private final Provider<PortfolioRepository> portfolioRepositoryProvider;

  public PortfolioVm_Factory(Provider<PortfolioRepository> portfolioRepositoryProvider) {
    this.portfolioRepositoryProvider = portfolioRepositoryProvider;
  }

  @Override
  public PortfolioVm get() {
    // The PortfolioRepository is fetched from the provider only at this point, not when the
    // factory is built.
    return newInstance(portfolioRepositoryProvider.get());
  }

  public static PortfolioVm_Factory create(
      Provider<PortfolioRepository> portfolioRepositoryProvider) {
    return new PortfolioVm_Factory(portfolioRepositoryProvider);
  }

  public static PortfolioVm newInstance(PortfolioRepository portfolioRepository) {
    return new PortfolioVm(portfolioRepository);
  }
}
