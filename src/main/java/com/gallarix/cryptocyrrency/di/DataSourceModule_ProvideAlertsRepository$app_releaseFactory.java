/*
 * Supplies an AlertsRepository by passing the CryptoBiz client taken from its provider to the
 * DataSourceModule provide method. get() resolves the client and delegates to the static method,
 * which can also be called directly with an instance. The component wraps this factory in
 * DoubleCheck, so the repository is made once.
 */
package com.gallarix.cryptocyrrency.di;

import com.gallarix.cryptocyrrency.api.interfaces.CryptoBiz;
import com.gallarix.cryptocyrrency.data.AlertsRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class DataSourceModule_ProvideAlertsRepository$app_releaseFactory implements Factory<AlertsRepository> {
  private final DataSourceModule module;

  private final Provider<CryptoBiz> cryptoBizProvider;

  public DataSourceModule_ProvideAlertsRepository$app_releaseFactory(DataSourceModule module,
      Provider<CryptoBiz> cryptoBizProvider) {
    this.module = module;
    this.cryptoBizProvider = cryptoBizProvider;
  }

  @Override
  public AlertsRepository get() {
    // The client is fetched on every get(). With the component's cached client provider, repeated
    // calls pass the same client.
    return provideAlertsRepository$app_release(module, cryptoBizProvider.get());
  }

  public static DataSourceModule_ProvideAlertsRepository$app_releaseFactory create(
      DataSourceModule module, Provider<CryptoBiz> cryptoBizProvider) {
    return new DataSourceModule_ProvideAlertsRepository$app_releaseFactory(module, cryptoBizProvider);
  }

  public static AlertsRepository provideAlertsRepository$app_release(DataSourceModule instance,
      CryptoBiz cryptoBiz) {
    // Throws NullPointerException if the module method returns null, so a null repository never
    // enters the graph.
    return Preconditions.checkNotNullFromProvides(instance.provideAlertsRepository$app_release(cryptoBiz));
  }
}
