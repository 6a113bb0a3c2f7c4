/*
 * Builds the CryptoCompare API object by passing a Context from its provider to the module's
 * provideCompareApi. The metadata marks singleton scope, yet no result is kept, so every get()
 * reads the context provider and calls the module again.
 */
package com.gallarix.cryptocyrrency.di;

import android.content.Context;

import com.gallarix.cryptocyrrency.api.interfaces.CryptoCompare;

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
    "KotlinInternalInJava"
})
public final class AppModule_ProvideCompareApiFactory implements Factory<CryptoCompare> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideCompareApiFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public CryptoCompare get() {
    return provideCompareApi(module, contextProvider.get());
  }

  public static AppModule_ProvideCompareApiFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideCompareApiFactory(module, contextProvider);
  }

  // Throws a NullPointerException if the module returns null. The context argument is passed on
  // unchecked.
  public static CryptoCompare provideCompareApi(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideCompareApi(context));
  }
}
