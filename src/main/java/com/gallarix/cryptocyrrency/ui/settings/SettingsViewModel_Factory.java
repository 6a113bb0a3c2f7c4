/*
 * Dagger Factory that builds a SettingsViewModel from four providers: portfolio repository, alerts
 * repository, PrefManager and BillingHelper. The constructor only stores the providers. Each get()
 * asks every provider for a value and hands them to newInstance, which calls the SettingsViewModel
 * constructor, so every get() returns a new view model.
 */
package com.gallarix.cryptocyrrency.ui.settings;

import com.gallarix.cryptocyrrency.data.AlertsRepository;
import com.gallarix.cryptocyrrency.data.PortfolioRepository;
import com.gallarix.cryptocyrrency.data.PrefManager;
import com.gallarix.cryptocyrrency.util.BillingHelper;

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
public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<PortfolioRepository> portfolioRepositoryProvider;

  private final Provider<AlertsRepository> alertRepositoryProvider;

  private final Provider<PrefManager> prefManagerProvider;

  private final Provider<BillingHelper> billingHelperProvider;

  public SettingsViewModel_Factory(Provider<PortfolioRepository> portfolioRepositoryProvider,
      Provider<AlertsRepository> alertRepositoryProvider, Provider<PrefManager> prefManagerProvider,
      Provider<BillingHelper> billingHelperProvider) {
    this.portfolioRepositoryProvider = portfolioRepositoryProvider;
    this.alertRepositoryProvider = alertRepositoryProvider;
    this.prefManagerProvider = prefManagerProvider;
    this.billingHelperProvider = billingHelperProvider;
  }

  @Override
  public SettingsViewModel get() {
    // The arguments must stay in the constructor's order: portfolio, alerts, preferences, billing.
    return newInstance(portfolioRepositoryProvider.get(), alertRepositoryProvider.get(), prefManagerProvider.get(), billingHelperProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<PortfolioRepository> portfolioRepositoryProvider,
      Provider<AlertsRepository> alertRepositoryProvider, Provider<PrefManager> prefManagerProvider,
      Provider<BillingHelper> billingHelperProvider) {
    // Same result as calling the constructor; the static form lets callers build the factory from
    // providers alone.
    return new SettingsViewModel_Factory(portfolioRepositoryProvider, alertRepositoryProvider, prefManagerProvider, billingHelperProvider);
  }

  // Builds the view model straight from ready dependencies, with no providers involved.
  public static SettingsViewModel newInstance(PortfolioRepository portfolioRepository,
      AlertsRepository alertRepository, PrefManager prefManager, BillingHelper billingHelper) {
    return new SettingsViewModel(portfolioRepository, alertRepository, prefManager, billingHelper);
  }
}
