/*
 * Builds a NetworkReceiver from a BillingHelper and a NetworkHelper. It reads both from their
 * providers and passes them, in that order, to the module's provideNetworkReceiver. The scope
 * metadata names no scope and nothing is stored, so each get() reads both providers and calls the
 * module again. Whether the helpers it receives are shared depends on the providers themselves.
 */
package com.gallarix.cryptocyrrency.di;

import com.gallarix.cryptocyrrency.util.BillingHelper;
import com.gallarix.cryptocyrrency.util.NetworkHelper;
import com.gallarix.cryptocyrrency.util.NetworkReceiver;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvideNetworkReceiverFactory implements Factory<NetworkReceiver> {
  private final AppModule module;

  private final Provider<BillingHelper> billingHelperProvider;

  private final Provider<NetworkHelper> networkHelperProvider;

  public AppModule_ProvideNetworkReceiverFactory(AppModule module,
      Provider<BillingHelper> billingHelperProvider,
      Provider<NetworkHelper> networkHelperProvider) {
    this.module = module;
    this.billingHelperProvider = billingHelperProvider;
    this.networkHelperProvider = networkHelperProvider;
  }

  @Override
  public NetworkReceiver get() {
    // The billing helper provider is read before the network helper provider. If the first throws,
    // the second is not read and the module is not called.
    return provideNetworkReceiver(module, billingHelperProvider.get(), networkHelperProvider.get());
  }

  public static AppModule_ProvideNetworkReceiverFactory create(AppModule module,
      Provider<BillingHelper> billingHelperProvider,
      Provider<NetworkHelper> networkHelperProvider) {
    return new AppModule_ProvideNetworkReceiverFactory(module, billingHelperProvider, networkHelperProvider);
  }

  // A null from the module becomes a NullPointerException. Both helpers are passed on unchecked.
  public static NetworkReceiver provideNetworkReceiver(AppModule instance,
      BillingHelper billingHelper, NetworkHelper networkHelper) {
    return Preconditions.checkNotNullFromProvides(instance.provideNetworkReceiver(billingHelper, networkHelper));
  }
}
