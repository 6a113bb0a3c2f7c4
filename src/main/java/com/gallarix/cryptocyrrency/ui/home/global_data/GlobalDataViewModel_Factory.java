/*
 * Builds GlobalDataViewModel objects from one Repository provider. The provider is captured once
 * and asked again on every get(), and its result is wrapped in a newly constructed view model.
 */
package com.gallarix.cryptocyrrency.ui.home.global_data;

import com.gallarix.cryptocyrrency.data.Repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class GlobalDataViewModel_Factory implements Factory<GlobalDataViewModel> {
  private final Provider<Repository> repositoryProvider;

  public GlobalDataViewModel_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GlobalDataViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static GlobalDataViewModel_Factory create(Provider<Repository> repositoryProvider) {
    return new GlobalDataViewModel_Factory(repositoryProvider);
  }

  /**
   * Construction entry point shared by get() and by callers that pass a Repository directly.
   */
  public static GlobalDataViewModel newInstance(Repository repository) {
    return new GlobalDataViewModel(repository);
  }
}
