/*
 * Fills four fields of a BaseFragment, namely analytics, viewModelFactory, prefManager and
 * billingHelper, from their providers. injectMembers resolves each provider in turn and passes the
 * value to a matching static setter, and each setter writes one field directly, so those fields
 * must be reachable from this package. The static setters can be called one at a time when only
 * some values are to be set. Nothing is cached here: each injectMembers call asks every provider
 * again.
 */
package com.gallarix.cryptocyrrency.ui;

import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gallarix.cryptocyrrency.data.PrefManager;
import com.gallarix.cryptocyrrency.util.BillingHelper;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  // Held as providers rather than values, so each injection gets whatever the provider returns at
  // that moment, fresh or cached as the provider decides.
  private final Provider<FirebaseAnalytics> analyticsProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<PrefManager> prefManagerProvider;

  private final Provider<BillingHelper> billingHelperProvider;

  public BaseFragment_MembersInjector(Provider<FirebaseAnalytics> analyticsProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PrefManager> prefManagerProvider, Provider<BillingHelper> billingHelperProvider) {
    this.analyticsProvider = analyticsProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.prefManagerProvider = prefManagerProvider;
    this.billingHelperProvider = billingHelperProvider;
  }

  public static MembersInjector<BaseFragment> create(
      Provider<FirebaseAnalytics> analyticsProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PrefManager> prefManagerProvider, Provider<BillingHelper> billingHelperProvider) {
    return new BaseFragment_MembersInjector(analyticsProvider, viewModelFactoryProvider, prefManagerProvider, billingHelperProvider);
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    // Fields are set in a fixed order, analytics first and billingHelper last; if one provider
    // throws, the fields before it are already set and the later ones keep their earlier values.
    injectAnalytics(instance, analyticsProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectPrefManager(instance, prefManagerProvider.get());
    injectBillingHelper(instance, billingHelperProvider.get());
  }

  @InjectedFieldSignature("com.gallarix.cryptocyrrency.ui.BaseFragment.analytics")
  public static void injectAnalytics(BaseFragment instance, FirebaseAnalytics analytics) {
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("com.gallarix.cryptocyrrency.ui.BaseFragment.viewModelFactory")
  public static void injectViewModelFactory(BaseFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  @InjectedFieldSignature("com.gallarix.cryptocyrrency.ui.BaseFragment.prefManager")
  public static void injectPrefManager(BaseFragment instance, PrefManager prefManager) {
    instance.prefManager = prefManager;
  }

  @InjectedFieldSignature("com.gallarix.cryptocyrrency.ui.BaseFragment.billingHelper")
  public static void injectBillingHelper(BaseFragment instance, BillingHelper billingHelper) {
    // Whatever the provider returned is stored as is, null included, since no check is made on
    // this path.
    instance.billingHelper = billingHelper;
  }
}
