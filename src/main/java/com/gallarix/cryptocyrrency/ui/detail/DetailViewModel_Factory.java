/*
 * Builds a DetailViewModel from a Repository and an AlertsRepository taken from providers. get()
 * resolves the Repository provider first, then the AlertsRepository one, and passes both to the
 * static newInstance, which runs the constructor. No result is kept, so each get() produces a
 * fresh DetailViewModel, while whether the repositories it receives are shared depends on how
 * their providers are set up.
 */
package com.gallarix.cryptocyrrency.ui.detail;

import com.gallarix.cryptocyrrency.data.AlertsRepository;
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
public final class DetailViewModel_Factory implements Factory<DetailViewModel> {
  private final Provider<Repository> repositoryProvider;

  private final Provider<AlertsRepository> alertsRepositoryProvider;

  public DetailViewModel_Factory(Provider<Repository> repositoryProvider,
      Provider<AlertsRepository> alertsRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.alertsRepositoryProvider = alertsRepositoryProvider;
  }

  @Override
  public DetailViewModel get() {
    return newInstance(repositoryProvider.get(), alertsRepositoryProvider.get());
  }

  public static DetailViewModel_Factory create(Provider<Repository> repositoryProvider,
      Provider<AlertsRepository> alertsRepositoryProvider) {
    return new DetailViewModel_Factory(repositoryProvider, alertsRepositoryProvider);
  }

  public static DetailViewModel newInstance(Repository repository,
      AlertsRepository alertsRepository) {
    // Arguments go to the constructor unchecked here, so a null repository is passed along as is.
    return new DetailViewModel(repository, alertsRepository);
  }
}
