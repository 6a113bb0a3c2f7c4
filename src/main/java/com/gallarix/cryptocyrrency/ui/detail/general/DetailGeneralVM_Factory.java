/*
 * Builds DetailGeneralVM objects for Dagger by pulling a Repository, a PortfolioRepository and a
 * BillingHelper from their providers and passing them to the view model's constructor. The
 * providers are stored once at construction. Each get() call asks every provider again and returns
 * a new view model, so whether dependencies are shared depends on what the providers themselves
 * return.
 */
package com.gallarix.cryptocyrrency.ui.detail.general;

import com.gallarix.cryptocyrrency.data.PortfolioRepository;
import com.gallarix.cryptocyrrency.data.Repository;
import com.gallarix.cryptocyrrency.util.BillingHelper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DetailGeneralVM_Factory implements Factory<DetailGeneralVM> {
  private final Provider<Repository> repositoryProvider;

  private final Provider<PortfolioRepository> portfolioRepositoryProvider;

  private final Provider<BillingHelper> billingHelperProvider;

  public DetailGeneralVM_Factory(Provider<Repository> repositoryProvider,
      Provider<PortfolioRepository> portfolioRepositoryProvider,
      Provider<BillingHelper> billingHelperProvider) {
    this.repositoryProvider = repositoryProvider;
    this.portfolioRepositoryProvider = portfolioRepositoryProvider;
    this.billingHelperProvider = billingHelperProvider;
  }

  @Override
  public DetailGeneralVM get() {
    // Providers are read in the constructor's parameter order: repository, portfolio repository,
    // then billing helper. An exception from any provider propagates before the view model is
    // constructed.
    return newInstance(repositoryProvider.get(), portfolioRepositoryProvider.get(), billingHelperProvider.get());
  }

  public static DetailGeneralVM_Factory create(Provider<Repository> repositoryProvider,
      Provider<PortfolioRepository> portfolioRepositoryProvider,
      Provider<BillingHelper> billingHelperProvider) {
    return new DetailGeneralVM_Factory(repositoryProvider, portfolioRepositoryProvider, billingHelperProvider);
  }

  /**
   * Static path for callers that already hold all three dependencies, with no provider lookup.
   */
  public static DetailGeneralVM newInstance(Repository repository,
      PortfolioRepository portfolioRepository, BillingHelper billingHelper) {
    return new DetailGeneralVM(repository, portfolioRepository, billingHelper);
  }
}
