/*
 * Supplies InfoViewModel objects to Dagger: the single Repository provider kept at construction is
 * queried on every get(), and each call constructs a fresh view model around that repository.
 */
package com.gallarix.cryptocyrrency.ui.detail.info;

import com.gallarix.cryptocyrrency.data.Repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InfoViewModel_Factory implements Factory<InfoViewModel> {
  private final Provider<Repository> repositoryProvider;

  public InfoViewModel_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public InfoViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static InfoViewModel_Factory create(Provider<Repository> repositoryProvider) {
    return new InfoViewModel_Factory(repositoryProvider);
  }

  /**
   * Direct construction for callers that already have a Repository, skipping the provider.
   */
  public static InfoViewModel newInstance(Repository repository) {
    return new InfoViewModel(repository);
  }
}
