/*
 * Builds a ListWidgetConfigureViewModel from the Repository that a Provider supplies. get()
 * resolves the Repository on each call and passes it to newInstance, so every call returns a new
 * view model. newInstance can also be used directly with a Repository already at hand.
 */
package com.gallarix.cryptocyrrency.widget.list.configure;

import com.gallarix.cryptocyrrency.data.Repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ListWidgetConfigureViewModel_Factory implements Factory<ListWidgetConfigureViewModel> {
  private final Provider<Repository> repositoryProvider;

  public ListWidgetConfigureViewModel_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ListWidgetConfigureViewModel get() {
    // The Provider decides whether the Repository is shared or new on each call.
    return newInstance(repositoryProvider.get());
  }

  public static ListWidgetConfigureViewModel_Factory create(
      Provider<Repository> repositoryProvider) {
    return new ListWidgetConfigureViewModel_Factory(repositoryProvider);
  }

  public static ListWidgetConfigureViewModel newInstance(Repository repository) {
    return new ListWidgetConfigureViewModel(repository);
  }
}
