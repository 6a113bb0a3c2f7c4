/*
 * Provides NewsViewModel objects to Dagger by pairing a stored Provider of Repository with
 * newInstance. get asks the provider for a Repository and builds a new view model around it on
 * every call.
 */
package com.gallarix.cryptocyrrency.ui.news;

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
public final class NewsViewModel_Factory implements Factory<NewsViewModel> {
  private final Provider<Repository> repositoryProvider;

  public NewsViewModel_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public NewsViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static NewsViewModel_Factory create(Provider<Repository> repositoryProvider) {
    return new NewsViewModel_Factory(repositoryProvider);
  }

  // Takes the Repository directly rather than through a provider, for callers that already hold
  // one.
  public static NewsViewModel newInstance(Repository repository) {
    return new NewsViewModel(repository);
  }
}
