/*
 * Creates MarketsViewModel objects from four dependencies: the data Repository, PrefManager, a
 * Firebase Analytics instance and BillingHelper. The constructor or create() captures one provider
 * per dependency. get() then resolves all four in the order the view model's constructor declares
 * them and hands them to newInstance, which does the actual construction. Nothing is cached here,
 * so every get() yields a separate view model.
 */
package com.gallarix.cryptocyrrency.ui.detail.markets;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gallarix.cryptocyrrency.data.PrefManager;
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
public final class MarketsViewModel_Factory implements Factory<MarketsViewModel> {
  private final Provider<Repository> repositoryProvider;

  private final Provider<PrefManager> prefManagerProvider;

  private final Provider<FirebaseAnalytics> analyticsProvider;

  private final Provider<BillingHelper> billingHelperProvider;

  public MarketsViewModel_Factory(Provider<Repository> repositoryProvider,
      Provider<PrefManager> prefManagerProvider, Provider<FirebaseAnalytics> analyticsProvider,
      Provider<BillingHelper> billingHelperProvider) {
    this.repositoryProvider = repositoryProvider;
    this.prefManagerProvider = prefManagerProvider;
    this.analyticsProvider = analyticsProvider;
    this.billingHelperProvider = billingHelperProvider;
  }

  @Override
  public MarketsViewModel get() {
    // The argument order must match newInstance's parameter list. The four providers have distinct
    // types, so swapping two of them fails to compile, which keeps this wiring in step with the
    // constructor.
    return newInstance(repositoryProvider.get(), prefManagerProvider.get(), analyticsProvider.get(), billingHelperProvider.get());
  }

  public static MarketsViewModel_Factory create(Provider<Repository> repositoryProvider,
      Provider<PrefManager> prefManagerProvider, Provider<FirebaseAnalytics> analyticsProvider,
      Provider<BillingHelper> billingHelperProvider) {
    return new MarketsViewModel_Factory(repositoryProvider, prefManagerProvider, analyticsProvider, billingHelperProvider);
  }

  public static MarketsViewModel newInstance(Repository repository, PrefManager prefManager,
      FirebaseAnalytics analytics, BillingHelper billingHelper) {
    return new MarketsViewModel(repository, prefManager, analytics, billingHelper);
  }
}
