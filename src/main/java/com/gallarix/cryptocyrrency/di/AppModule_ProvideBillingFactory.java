/*
 * Builds a BillingHelper from a Context, a FirebaseAnalytics and a PrefManager. It reads each one
 * from its provider and passes them, in that order, to the module's provideBilling. The metadata
 * marks singleton scope, yet this class stores nothing, so every get() reads all three providers
 * and calls the module again.
 */
package com.gallarix.cryptocyrrency.di;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gallarix.cryptocyrrency.data.PrefManager;
import com.gallarix.cryptocyrrency.util.BillingHelper;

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
public final class AppModule_ProvideBillingFactory implements Factory<BillingHelper> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<FirebaseAnalytics> analyticsProvider;

  private final Provider<PrefManager> prefManagerProvider;

  public AppModule_ProvideBillingFactory(AppModule module, Provider<Context> contextProvider,
      Provider<FirebaseAnalytics> analyticsProvider,
      Provider<PrefManager> prefManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.analyticsProvider = analyticsProvider;
    this.prefManagerProvider = prefManagerProvider;
  }

  @Override
  public BillingHelper get() {
    // Java evaluates the arguments left to right, so the context, analytics and preference
    // providers are read in that order. If one throws, the later providers are not read and the
    // module is never called.
    return provideBilling(module, contextProvider.get(), analyticsProvider.get(), prefManagerProvider.get());
  }

  public static AppModule_ProvideBillingFactory create(AppModule module,
      Provider<Context> contextProvider, Provider<FirebaseAnalytics> analyticsProvider,
      Provider<PrefManager> prefManagerProvider) {
    return new AppModule_ProvideBillingFactory(module, contextProvider, analyticsProvider, prefManagerProvider);
  }

  // A null from the module ends in a NullPointerException. The three arguments are passed through
  // without any check.
  public static BillingHelper provideBilling(AppModule instance, Context context,
      FirebaseAnalytics analytics, PrefManager prefManager) {
    return Preconditions.checkNotNullFromProvides(instance.provideBilling(context, analytics, prefManager));
  }
}
