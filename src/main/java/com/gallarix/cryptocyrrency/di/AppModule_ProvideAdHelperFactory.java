/*
 * Supplies an AdHelper by calling provideAdHelper() on the stored AppModule; it needs no other
 * inputs. The metadata marks the binding as singleton-scoped, but this class keeps no instance, so
 * every get() calls the module method again.
 */
package com.gallarix.cryptocyrrency.di;

import com.gallarix.cryptocyrrency.ad.AdHelper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvideAdHelperFactory implements Factory<AdHelper> {
  private final AppModule module;

  public AppModule_ProvideAdHelperFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AdHelper get() {
    return provideAdHelper(module);
  }

  public static AppModule_ProvideAdHelperFactory create(AppModule module) {
    return new AppModule_ProvideAdHelperFactory(module);
  }

  // If the module method returns null, this throws a NullPointerException, so a null AdHelper
  // never reaches a consumer.
  public static AdHelper provideAdHelper(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAdHelper());
  }
}
