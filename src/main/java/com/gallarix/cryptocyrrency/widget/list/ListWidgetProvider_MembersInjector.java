/*
 * Fills the networkHelper and repository fields of a ListWidgetProvider from two Providers. Each
 * call to injectMembers takes one value from each Provider and writes it through the static inject
 * methods, which can also be called on their own to set a single field.
 */
package com.gallarix.cryptocyrrency.widget.list;

import com.gallarix.cryptocyrrency.data.Repository;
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
public final class ListWidgetProvider_MembersInjector implements MembersInjector<ListWidgetProvider> {
  private final Provider<NetworkHelper> networkHelperProvider;

  private final Provider<Repository> repositoryProvider;

  public ListWidgetProvider_MembersInjector(Provider<NetworkHelper> networkHelperProvider,
      Provider<Repository> repositoryProvider) {
    this.networkHelperProvider = networkHelperProvider;
    this.repositoryProvider = repositoryProvider;
  }

  // A static alternative to the constructor that returns the injector as its interface type.
  public static MembersInjector<ListWidgetProvider> create(
      Provider<NetworkHelper> networkHelperProvider, Provider<Repository> repositoryProvider) {
    return new ListWidgetProvider_MembersInjector(networkHelperProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(ListWidgetProvider instance) {
    // get() is called on every injection, so an unscoped Provider can give each widget provider
    // its own instances. networkHelper is set before repository.
    injectNetworkHelper(instance, networkHelperProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  @InjectedFieldSignature("com.gallarix.cryptocyrrency.widget.list.ListWidgetProvider.networkHelper")
  public static void injectNetworkHelper(ListWidgetProvider instance, NetworkHelper networkHelper) {
    // Assigns the field directly with no null check, so passing null leaves the field null.
    instance.networkHelper = networkHelper;
  }

  @InjectedFieldSignature("com.gallarix.cryptocyrrency.widget.list.ListWidgetProvider.repository")
  public static void injectRepository(ListWidgetProvider instance, Repository repository) {
    instance.repository = repository;
  }
}
