/*
 * Creates LeaderListViewModel objects on demand for Dagger. The factory stores only a Provider of
 * Repository; the Repository is requested at each get call, not at construction, and passed to
 * newInstance, which calls the view model constructor.
 */
package com.gallarix.cryptocyrrency.ui.leader_board.list;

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
public final class LeaderListViewModel_Factory implements Factory<LeaderListViewModel> {
  private final Provider<Repository> repositoryProvider;

  public LeaderListViewModel_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LeaderListViewModel get() {
    // Each call constructs a new LeaderListViewModel; nothing is kept between calls.
    return newInstance(repositoryProvider.get());
  }

  public static LeaderListViewModel_Factory create(Provider<Repository> repositoryProvider) {
    return new LeaderListViewModel_Factory(repositoryProvider);
  }

  public static LeaderListViewModel newInstance(Repository repository) {
    return new LeaderListViewModel(repository);
  }
}
