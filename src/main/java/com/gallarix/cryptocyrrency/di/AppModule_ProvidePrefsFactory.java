/*
 * Builds a PrefManager by passing a Context from its provider to the module's providePrefs. The
 * metadata marks singleton scope, yet this class stores nothing, so every get() reads the context
 * provider and calls the module again.
 */
package com.gallarix.cryptocyrrency.di;

import android.content.Context;

import com.gallarix.cryptocyrrency.data.PrefManager;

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
public final class AppModule_ProvidePrefsFactory implements Factory<PrefManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidePrefsFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public PrefManager get() {
    return providePrefs(module, contextProvider.get());
  }

  public static AppModule_ProvidePrefsFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvidePrefsFactory(module, contextProvider);
  }

  // Throws a NullPointerException if the module returns null. The context argument is not checked.
  public static PrefManager providePrefs(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.providePrefs(context));
  }
}
