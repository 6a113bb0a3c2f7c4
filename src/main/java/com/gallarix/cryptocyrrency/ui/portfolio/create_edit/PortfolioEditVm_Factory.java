/*
 * Provides PortfolioEditVm instances to Dagger. The view model needs two dependencies, a
 * Repository and a PortfolioRepository, each held as its own Provider. get resolves both providers
 * and passes them to newInstance, which forwards them to the PortfolioEditVm constructor in the
 * same order.
 */
package com.gallarix.cryptocyrrency.ui.portfolio.create_edit;

import com.gallarix.cryptocyrrency.data.PortfolioRepository;
import com.gallarix.cryptocyrrency.data.Repository;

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
public final class PortfolioEditVm_Factory implements Factory<PortfolioEditVm> {
  private final Provider<Repository> repositoryProvider;

  private final Provider<PortfolioRepository> portfolioRepositoryProvider;

  public PortfolioEditVm_Factory(Provider<Repository> repositoryProvider,
      Provider<PortfolioRepository> portfolioRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.portfolioRepositoryProvider = portfolioRepositoryProvider;
  }

  @Override
  public PortfolioEditVm get() {
    // Repository is fetched first, then PortfolioRepository; this argument order must match the
    // newInstance signature and the PortfolioEditVm constructor.
    return newInstance(repositoryProvider.get(), portfolioRepositoryProvider.get());
  }

  // Takes the Repository provider first, the same order the constructor and get use.
  public static PortfolioEditVm_Factory create(Provider<Repository> repositoryProvider,
      Provider<PortfolioRepository> portfolioRepositoryProvider) {
    return new PortfolioEditVm_Factory(repositoryProvider, portfolioRepositoryProvider);
  }

  public static PortfolioEditVm newInstance(Repository repository,
      PortfolioRepository portfolioRepository) {
    return new PortfolioEditVm(repository, portfolioRepository);
  }
}
