/*
 * Builds the CryptoBiz API object by passing a Context from its provider to the module's
 * provideCryptoApi. The metadata marks singleton scope, but this class holds no instance, so every
 * get() reads the context provider and calls the module once more.
 */
package com.gallarix.cryptocyrrency.di;

import android.content.Context;

import com.gallarix.cryptocyrrency.api.interfaces.CryptoBiz;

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
public final class AppModule_ProvideCryptoApiFactory implements Factory<CryptoBiz> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideCryptoApiFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public CryptoBiz get() {
    return provideCryptoApi(module, contextProvider.get());
  }

  public static AppModule_ProvideCryptoApiFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideCryptoApiFactory(module, contextProvider);
  }

  // A null result from the module raises a NullPointerException. The context argument itself is
  // not checked.
  public static CryptoBiz provideCryptoApi(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideCryptoApi(context));
  }
}
