/*
 * Fills six fields of an already-built MainActivity: analytics, billing helper, network receiver,
 * ad helper, preference manager and alerts repository. The constructor, or the static create
 * method, stores one provider per field. injectMembers then asks each provider for a value and
 * passes it to the matching static inject method, which assigns the field directly. The static
 * inject methods can also be called alone to set one field without any provider. Because the
 * fields are written from this class, none of them can be private in MainActivity.
 */
package com.gallarix.cryptocyrrency;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gallarix.cryptocyrrency.ad.AdHelper;
import com.gallarix.cryptocyrrency.data.AlertsRepository;
import com.gallarix.cryptocyrrency.data.PrefManager;
import com.gallarix.cryptocyrrency.util.BillingHelper;
import com.gallarix.cryptocyrrency.util.NetworkReceiver;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  // Providers are stored instead of values, so each injectMembers call asks every provider again.
  // Whether that yields a new object or a shared one depends on the provider passed in.
  private final Provider<FirebaseAnalytics> analyticsProvider;

  private final Provider<BillingHelper> billingHelperProvider;

  private final Provider<NetworkReceiver> receiverProvider;

  private final Provider<AdHelper> adHelperProvider;

  private final Provider<PrefManager> prefManagerProvider;

  private final Provider<AlertsRepository> alertsRepositoryProvider;

  public MainActivity_MembersInjector(Provider<FirebaseAnalytics> analyticsProvider,
      Provider<BillingHelper> billingHelperProvider, Provider<NetworkReceiver> receiverProvider,
      Provider<AdHelper> adHelperProvider, Provider<PrefManager> prefManagerProvider,
      Provider<AlertsRepository> alertsRepositoryProvider) {
    this.analyticsProvider = analyticsProvider;
    this.billingHelperProvider = billingHelperProvider;
    this.receiverProvider = receiverProvider;
    this.adHelperProvider = adHelperProvider;
    this.prefManagerProvider = prefManagerProvider;
    this.alertsRepositoryProvider = alertsRepositoryProvider;
  }

  // Does the same as the constructor but returns the MembersInjector<MainActivity> interface, so
  // callers need only that type.
  public static MembersInjector<MainActivity> create(
      Provider<FirebaseAnalytics> analyticsProvider,
      Provider<BillingHelper> billingHelperProvider, Provider<NetworkReceiver> receiverProvider,
      Provider<AdHelper> adHelperProvider, Provider<PrefManager> prefManagerProvider,
      Provider<AlertsRepository> alertsRepositoryProvider) {
    return new MainActivity_MembersInjector(analyticsProvider, billingHelperProvider, receiverProvider, adHelperProvider, prefManagerProvider, alertsRepositoryProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each provider's get() runs just before its own field is set, in this fixed order. If one
    // get() throws, the fields before it keep their new values and the fields after it stay
    // unassigned.
    injectAnalytics(instance, analyticsProvider.get());
    injectBillingHelper(instance, billingHelperProvider.get());
    injectReceiver(instance, receiverProvider.get());
    injectAdHelper(instance, adHelperProvider.get());
    injectPrefManager(instance, prefManagerProvider.get());
    injectAlertsRepository(instance, alertsRepositoryProvider.get());
  }

  // The InjectedFieldSignature string names the exact field this method writes. The value is
  // stored as given, with no null check.
  @InjectedFieldSignature("com.gallarix.cryptocyrrency.MainActivity.analytics")
  public static void injectAnalytics(MainActivity instance, FirebaseAnalytics analytics) {
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("com.gallarix.cryptocyrrency.MainActivity.billingHelper")
  public static void injectBillingHelper(MainActivity instance, BillingHelper billingHelper) {
    instance.billingHelper = billingHelper;
  }

  @InjectedFieldSignature("com.gallarix.cryptocyrrency.MainActivity.receiver")
  public static void injectReceiver(MainActivity instance, NetworkReceiver receiver) {
    instance.receiver = receiver;
  }

  @InjectedFieldSignature("com.gallarix.cryptocyrrency.MainActivity.adHelper")
  public static void injectAdHelper(MainActivity instance, AdHelper adHelper) {
    instance.adHelper = adHelper;
  }

  @InjectedFieldSignature("com.gallarix.cryptocyrrency.MainActivity.prefManager")
  public static void injectPrefManager(MainActivity instance, PrefManager prefManager) {
    instance.prefManager = prefManager;
  }

  // Like the other inject methods, this one only assigns, so a null repository is stored
  // unchanged.
  @InjectedFieldSignature("com.gallarix.cryptocyrrency.MainActivity.alertsRepository")
  public static void injectAlertsRepository(MainActivity instance,
      AlertsRepository alertsRepository) {
    instance.alertsRepository = alertsRepository;
  }
}
