/*
 * Produces FavoritesViewModel objects for Dagger from a Repository and a PortfolioRepository. The
 * two providers are kept from construction. Each get() call resolves both and passes them through
 * newInstance to the view model constructor, returning a new instance per call. Any sharing of the
 * repositories comes only from what the providers return.
 */
package com.gallarix.cryptocyrrency.ui.favorites;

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
public final class FavoritesViewModel_Factory implements Factory<FavoritesViewModel> {
  private final Provider<Repository> repositoryProvider;

  private final Provider<PortfolioRepository> portfolioRepositoryProvider;

  public FavoritesViewModel_Factory(Provider<Repository> repositoryProvider,
      Provider<PortfolioRepository> portfolioRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.portfolioRepositoryProvider = portfolioRepositoryProvider;
  }

  @Override
  public FavoritesViewModel get() {
    // The repository is resolved before the portfolio repository, matching the constructor's
    // parameter order.
    return newInstance(repositoryProvider.get(), portfolioRepositoryProvider.get());
  }

  public static FavoritesViewModel_Factory create(Provider<Repository> repositoryProvider,
      Provider<PortfolioRepository> portfolioRepositoryProvider) {
    return new FavoritesViewModel_Factory(repositoryProvider, portfolioRepositoryProvider);
  }

  public static FavoritesViewModel newInstance(Repository repository,
      PortfolioRepository portfolioRepository) {
    return new FavoritesViewModel(repository, portfolioRepository);
  }
}
