/*
 * Builds a NetworkHelper by handing a Context from its provider to the module's provideNetChecker.
 * The scope metadata names no scope and nothing is stored. Each get() therefore reads the context
 * provider and calls the module again.
 */
package com.gallarix.cryptocyrrency.di;

import android.content.Context;

import com.gallarix.cryptocyrrency.util.NetworkHelper;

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
public final class AppModule_ProvideNetCheckerFactory implements Factory<NetworkHelper> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideNetCheckerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public NetworkHelper get() {
    return provideNetChecker(module, contextProvider.get());
  }

  public static AppModule_ProvideNetCheckerFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideNetCheckerFactory(module, contextProvider);
  }

  // Passes the given Context straight through. If the module returns null, this throws a
  // NullPointerException.
  public static NetworkHelper provideNetChecker(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideNetChecker(context));
  }
}
