/*
 * Supplies LeaderBoardViewModel instances to Dagger: it holds a Provider of Repository, and get
 * pulls a Repository from it, then passes it through newInstance to the constructor. No instance
 * is cached here, so repeated get calls build separate view models.
 */
package com.gallarix.cryptocyrrency.ui.leader_board;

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
public final class LeaderBoardViewModel_Factory implements Factory<LeaderBoardViewModel> {
  private final Provider<Repository> repositoryProvider;

  public LeaderBoardViewModel_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LeaderBoardViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static LeaderBoardViewModel_Factory create(Provider<Repository> repositoryProvider) {
    // Gives the same result as calling the public constructor with this provider.
    return new LeaderBoardViewModel_Factory(repositoryProvider);
  }

  public static LeaderBoardViewModel newInstance(Repository repository) {
    return new LeaderBoardViewModel(repository);
  }
}
