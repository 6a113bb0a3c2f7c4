/*
 * Injects the two dependencies of a RemoveAd: a ViewModelProvider.Factory and a BillingHelper,
 * each read from its provider at injection time. injectMembers first sets the view model factory
 * through a static method of BaseDialogFragment_MembersInjector, which accepts this RemoveAd
 * instance. It then sets the billing helper through its own static injectBillingHelper.
 */
package com.gallarix.cryptocyrrency.ad;

import androidx.lifecycle.ViewModelProvider;

import com.gallarix.cryptocyrrency.ui.BaseDialogFragment_MembersInjector;
import com.gallarix.cryptocyrrency.util.BillingHelper;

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
public final class RemoveAd_MembersInjector implements MembersInjector<RemoveAd> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<BillingHelper> billingHelperProvider;

  public RemoveAd_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<BillingHelper> billingHelperProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.billingHelperProvider = billingHelperProvider;
  }

  public static MembersInjector<RemoveAd> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<BillingHelper> billingHelperProvider) {
    return new RemoveAd_MembersInjector(viewModelFactoryProvider, billingHelperProvider);
  }

  @Override
  public void injectMembers(RemoveAd instance) {
    // The view model factory is set before the billing helper. If its provider throws, the billing
    // helper provider is never asked and that field stays unset.
    BaseDialogFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectBillingHelper(instance, billingHelperProvider.get());
  }

  // Writes the field directly with no null check, so callers can set the billing helper without a
  // provider.
  @InjectedFieldSignature("com.gallarix.cryptocyrrency.ad.RemoveAd.billingHelper")
  public static void injectBillingHelper(RemoveAd instance, BillingHelper billingHelper) {
    instance.billingHelper = billingHelper;
  }
}
