/*
 * Fills the repository and networkHelper fields of a ListWidgetRemoteViewFactory from two
 * Providers held as final fields. injectMembers takes one value from each Provider per call and
 * writes it through the static inject methods. Those methods can also set a single field directly,
 * without the Providers.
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
public final class ListWidgetRemoteViewFactory_MembersInjector implements MembersInjector<ListWidgetRemoteViewFactory> {
  private final Provider<Repository> repositoryProvider;

  private final Provider<NetworkHelper> networkHelperProvider;

  public ListWidgetRemoteViewFactory_MembersInjector(Provider<Repository> repositoryProvider,
      Provider<NetworkHelper> networkHelperProvider) {
    this.repositoryProvider = repositoryProvider;
    this.networkHelperProvider = networkHelperProvider;
  }

  public static MembersInjector<ListWidgetRemoteViewFactory> create(
      Provider<Repository> repositoryProvider, Provider<NetworkHelper> networkHelperProvider) {
    // The arguments keep the constructor's order, repository first and then networkHelper.
    return new ListWidgetRemoteViewFactory_MembersInjector(repositoryProvider, networkHelperProvider);
  }

  @Override
  public void injectMembers(ListWidgetRemoteViewFactory instance) {
    // repository is resolved and set before networkHelper, which is the reverse of the order used
    // by the ListWidgetProvider injector.
    injectRepository(instance, repositoryProvider.get());
    injectNetworkHelper(instance, networkHelperProvider.get());
  }

  @InjectedFieldSignature("com.gallarix.cryptocyrrency.widget.list.ListWidgetRemoteViewFactory.repository")
  public static void injectRepository(ListWidgetRemoteViewFactory instance, Repository repository) {
    // Assigns the field directly with no null check, so a null repository is stored as given.
    instance.repository = repository;
  }

  @InjectedFieldSignature("com.gallarix.cryptocyrrency.widget.list.ListWidgetRemoteViewFactory.networkHelper")
  public static void injectNetworkHelper(ListWidgetRemoteViewFactory instance,
      NetworkHelper networkHelper) {
    // Assigns the field directly in the same way, with no check on the argument.
    instance.networkHelper = networkHelper;
  }
}
