/*
 * Supplies PortfolioPageVm instances to Dagger from a stored Provider of PortfolioRepository.
 * Nothing is resolved when the factory is built; each get call takes a PortfolioRepository from
 * the provider and passes it through newInstance, producing a new PortfolioPageVm every time.
 */
package com.gallarix.cryptocyrrency.ui.portfolio.page;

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
public final class PortfolioPageVm_Factory implements Factory<PortfolioPageVm> {
  private final Provider<PortfolioRepository> portfolioRepositoryProvider;

  public PortfolioPageVm_Factory(Provider<PortfolioRepository> portfolioRepositoryProvider) {
    this.portfolioRepositoryProvider = portfolioRepositoryProvider;
  }

  @Override
  public PortfolioPageVm get() {
    return newInstance(portfolioRepositoryProvider.get());
  }

  public static PortfolioPageVm_Factory create(
      Provider<PortfolioRepository> portfolioRepositoryProvider) {
    return new PortfolioPageVm_Factory(portfolioRepositoryProvider);
  }

  // Lets callers build a PortfolioPageVm from a PortfolioRepository they already hold, bypassing
  // the provider.
  public static PortfolioPageVm newInstance(PortfolioRepository portfolioRepository) {
    return new PortfolioPageVm(portfolioRepository);
  }
}
