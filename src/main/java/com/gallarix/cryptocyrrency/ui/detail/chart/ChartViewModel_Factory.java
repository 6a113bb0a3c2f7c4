/*
 * Builds a ChartViewModel from a Repository, a ChartsRepository and a PrefManager. get() resolves
 * the three providers in that order and hands the values to the static newInstance, which calls
 * the constructor with them in the same order. create wraps the providers in a new factory, and
 * newInstance serves callers that already hold the objects. The binding is unscoped and the
 * factory stores nothing, so each get() returns a new ChartViewModel.
 */
package com.gallarix.cryptocyrrency.ui.detail.chart;

import com.gallarix.cryptocyrrency.data.ChartsRepository;
import com.gallarix.cryptocyrrency.data.PrefManager;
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
public final class ChartViewModel_Factory implements Factory<ChartViewModel> {
  private final Provider<Repository> repositoryProvider;

  private final Provider<ChartsRepository> chartsRepositoryProvider;

  private final Provider<PrefManager> prefManagerProvider;

  public ChartViewModel_Factory(Provider<Repository> repositoryProvider,
      Provider<ChartsRepository> chartsRepositoryProvider,
      Provider<PrefManager> prefManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.chartsRepositoryProvider = chartsRepositoryProvider;
    this.prefManagerProvider = prefManagerProvider;
  }

  @Override
  public ChartViewModel get() {
    // Every call asks each provider again; whether the same Repository comes back each time
    // depends on that provider, not on this factory.
    return newInstance(repositoryProvider.get(), chartsRepositoryProvider.get(), prefManagerProvider.get());
  }

  public static ChartViewModel_Factory create(Provider<Repository> repositoryProvider,
      Provider<ChartsRepository> chartsRepositoryProvider,
      Provider<PrefManager> prefManagerProvider) {
    return new ChartViewModel_Factory(repositoryProvider, chartsRepositoryProvider, prefManagerProvider);
  }

  public static ChartViewModel newInstance(Repository repository,
      ChartsRepository chartsRepository, PrefManager prefManager) {
    return new ChartViewModel(repository, chartsRepository, prefManager);
  }
}
