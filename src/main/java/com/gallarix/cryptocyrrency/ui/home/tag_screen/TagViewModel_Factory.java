/*
 * Supplies TagViewModel instances to Dagger from a stored Provider of Repository. Building the
 * factory only keeps the provider; each get call fetches a Repository from it and hands it to
 * newInstance, so every call yields a fresh view model.
 */
package com.gallarix.cryptocyrrency.ui.home.tag_screen;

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
public final class TagViewModel_Factory implements Factory<TagViewModel> {
  private final Provider<Repository> repositoryProvider;

  public TagViewModel_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TagViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static TagViewModel_Factory create(Provider<Repository> repositoryProvider) {
    return new TagViewModel_Factory(repositoryProvider);
  }

  // Builds the view model directly when a Repository is already at hand, with no provider
  // involved.
  public static TagViewModel newInstance(Repository repository) {
    return new TagViewModel(repository);
  }
}
