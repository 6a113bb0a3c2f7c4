/*
 * Fills three fields of a ListWidgetConfigure: viewModelFactory, networkHelper and prefManager,
 * each from its own Provider. injectMembers resolves each Provider once per call and writes the
 * value through a matching static method. Those static methods assign the field directly and can
 * also be called one by one.
 */
package com.gallarix.cryptocyrrency.widget.list.configure;

import androidx.lifecycle.ViewModelProvider;

import com.gallarix.cryptocyrrency.data.PrefManager;
import com.gallarix.cryptocyrrency.util.NetworkHelper;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ListWidgetConfigure_MembersInjector implements MembersInjector<ListWidgetConfigure> {
  // Supplies the ViewModelProvider.Factory that the configure screen receives in its
  // viewModelFactory field.
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<NetworkHelper> networkHelperProvider;

  private final Provider<PrefManager> prefManagerProvider;

  public ListWidgetConfigure_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<NetworkHelper> networkHelperProvider, Provider<PrefManager> prefManagerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.networkHelperProvider = networkHelperProvider;
    this.prefManagerProvider = prefManagerProvider;
  }

  public static MembersInjector<ListWidgetConfigure> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<NetworkHelper> networkHelperProvider, Provider<PrefManager> prefManagerProvider) {
    // The arguments must stay in constructor order: the view model factory, then the network
    // helper, then the preference manager.
    return new ListWidgetConfigure_MembersInjector(viewModelFactoryProvider, networkHelperProvider, prefManagerProvider);
  }

  @Override
  public void injectMembers(ListWidgetConfigure instance) {
    // The fields are set in a fixed order, viewModelFactory then networkHelper then prefManager,
    // and each one gets a fresh get() result for this instance.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectNetworkHelper(instance, networkHelperProvider.get());
    injectPrefManager(instance, prefManagerProvider.get());
  }

  @InjectedFieldSignature("com.gallarix.cryptocyrrency.widget.list.configure.ListWidgetConfigure.viewModelFactory")
  public static void injectViewModelFactory(ListWidgetConfigure instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Stores the factory with no null check.
    instance.viewModelFactory = viewModelFactory;
  }

  @InjectedFieldSignature("com.gallarix.cryptocyrrency.widget.list.configure.ListWidgetConfigure.networkHelper")
  public static void injectNetworkHelper(ListWidgetConfigure instance,
      NetworkHelper networkHelper) {
    // Stores the helper with no null check.
    instance.networkHelper = networkHelper;
  }

  @InjectedFieldSignature("com.gallarix.cryptocyrrency.widget.list.configure.ListWidgetConfigure.prefManager")
  public static void injectPrefManager(ListWidgetConfigure instance, PrefManager prefManager) {
    // Stores the preference manager with no null check, so it is the last of the three fields to
    // be set.
    instance.prefManager = prefManager;
  }
}
