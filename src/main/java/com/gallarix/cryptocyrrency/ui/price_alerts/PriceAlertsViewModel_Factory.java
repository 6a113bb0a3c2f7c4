/*
 * Supplies PriceAlertsViewModel instances to Dagger. Despite the field name repositoryProvider,
 * the dependency is a provider of AlertsRepository; get resolves it on each call and passes the
 * result to newInstance, so every call gives a new view model.
 */
package com.gallarix.cryptocyrrency.ui.price_alerts;

import com.gallarix.cryptocyrrency.data.AlertsRepository;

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
public final class PriceAlertsViewModel_Factory implements Factory<PriceAlertsViewModel> {
  private final Provider<AlertsRepository> repositoryProvider;

  public PriceAlertsViewModel_Factory(Provider<AlertsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PriceAlertsViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static PriceAlertsViewModel_Factory create(
      Provider<AlertsRepository> repositoryProvider) {
    return new PriceAlertsViewModel_Factory(repositoryProvider);
  }

  // Builds the view model directly from an AlertsRepository already in hand, with no provider
  // involved.
  public static PriceAlertsViewModel newInstance(AlertsRepository AlertsRepository) {
    return new PriceAlertsViewModel(AlertsRepository);
  }
}
