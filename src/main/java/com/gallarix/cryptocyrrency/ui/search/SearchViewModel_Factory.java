/*
 * Supplies SearchViewModel instances to Dagger: it stores a Provider of Repository, and each get
 * call fetches a Repository from it and builds a new SearchViewModel through newInstance.
 */
package com.gallarix.cryptocyrrency.ui.search;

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
public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<Repository> repositoryProvider;

  public SearchViewModel_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SearchViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  // Static equivalent of the constructor; the provider it receives is not queried until get is
  // called, and is queried again on every call.
  public static SearchViewModel_Factory create(Provider<Repository> repositoryProvider) {
    return new SearchViewModel_Factory(repositoryProvider);
  }

  public static SearchViewModel newInstance(Repository repository) {
    return new SearchViewModel(repository);
  }
}
