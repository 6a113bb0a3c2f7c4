/*
 * Builds the CoinGecko API object by passing a Context from its provider to the module's
 * provideCoinGeckoApi. The metadata marks singleton scope, but the class caches nothing, so each
 * get() fetches a Context and calls the module again.
 */
package com.gallarix.cryptocyrrency.di;

import android.content.Context;

import com.gallarix.cryptocyrrency.api.interfaces.CoinGecko;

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
public final class AppModule_ProvideCoinGeckoApiFactory implements Factory<CoinGecko> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideCoinGeckoApiFactory(AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public CoinGecko get() {
    return provideCoinGeckoApi(module, contextProvider.get());
  }

  public static AppModule_ProvideCoinGeckoApiFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideCoinGeckoApiFactory(module, contextProvider);
  }

  // A null return from the module becomes a NullPointerException here instead of reaching callers.
  // The context argument is not checked.
  public static CoinGecko provideCoinGeckoApi(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideCoinGeckoApi(context));
  }
}
