/*
 * Supplies PriceAlertsEditVM instances to Dagger. It holds two providers, one for AlertsRepository
 * and one for Repository. get resolves both on each call and passes them to newInstance, which
 * calls the PriceAlertsEditVM constructor. Each get returns a new instance, and no dependency is
 * cached in this class.
 */
package com.gallarix.cryptocyrrency.ui.price_alerts.create_edit;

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
public final class PriceAlertsEditVM_Factory implements Factory<PriceAlertsEditVM> {
  private final Provider<AlertsRepository> alertsRepositoryProvider;

  private final Provider<Repository> repositoryProvider;

  public PriceAlertsEditVM_Factory(Provider<AlertsRepository> alertsRepositoryProvider,
      Provider<Repository> repositoryProvider) {
    this.alertsRepositoryProvider = alertsRepositoryProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PriceAlertsEditVM get() {
    // AlertsRepository comes first and Repository second, the reverse of the portfolio edit
    // factory; this order must match newInstance and the constructor.
    return newInstance(alertsRepositoryProvider.get(), repositoryProvider.get());
  }

  public static PriceAlertsEditVM_Factory create(
      Provider<AlertsRepository> alertsRepositoryProvider,
      Provider<Repository> repositoryProvider) {
    return new PriceAlertsEditVM_Factory(alertsRepositoryProvider, repositoryProvider);
  }

  public static PriceAlertsEditVM newInstance(AlertsRepository AlertsRepository,
      Repository repository) {
    return new PriceAlertsEditVM(AlertsRepository, repository);
  }
}
