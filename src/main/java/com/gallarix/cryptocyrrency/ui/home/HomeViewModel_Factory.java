/*
 * Supplies HomeViewModel objects by resolving a Repository and a PortfolioRepository from stored
 * providers on each get() and handing them to the view model's constructor through newInstance. No
 * instance is cached, so two get() calls produce two view models, which may still share
 * repositories if their providers return the same object.
 */
package com.gallarix.cryptocyrrency.ui.home;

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
public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<Repository> repositoryProvider;

  private final Provider<PortfolioRepository> portfolioRepositoryProvider;

  public HomeViewModel_Factory(Provider<Repository> repositoryProvider,
      Provider<PortfolioRepository> portfolioRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.portfolioRepositoryProvider = portfolioRepositoryProvider;
  }

  @Override
  public HomeViewModel get() {
    return newInstance(repositoryProvider.get(), portfolioRepositoryProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<Repository> repositoryProvider,
      Provider<PortfolioRepository> portfolioRepositoryProvider) {
    return new HomeViewModel_Factory(repositoryProvider, portfolioRepositoryProvider);
  }

  /**
   * Lets callers that already own both repositories build the view model without providers.
   */
  public static HomeViewModel newInstance(Repository repository,
      PortfolioRepository portfolioRepository) {
    return new HomeViewModel(repository, portfolioRepository);
  }
}
