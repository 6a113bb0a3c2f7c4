/*
 * Creates HeatMapViewModel objects from a Repository provider held since construction. Each get()
 * resolves the repository again and constructs a new view model with it, keeping no state between
 * calls.
 */
package com.gallarix.cryptocyrrency.ui.home.heat_map;

import com.gallarix.cryptocyrrency.data.Repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class HeatMapViewModel_Factory implements Factory<HeatMapViewModel> {
  private final Provider<Repository> repositoryProvider;

  public HeatMapViewModel_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public HeatMapViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static HeatMapViewModel_Factory create(Provider<Repository> repositoryProvider) {
    return new HeatMapViewModel_Factory(repositoryProvider);
  }

  /**
   * Static builder used by get(). Callers with a Repository at hand can call it directly to skip
   * the provider.
   */
  public static HeatMapViewModel newInstance(Repository repository) {
    return new HeatMapViewModel(repository);
  }
}
