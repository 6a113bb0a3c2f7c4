/*
 * Fills the injectable fields of an existing BlockTypeSelectDialog rather than constructing one.
 * injectMembers first sets the view model factory through the base dialog's injector, then assigns
 * the Repository to the dialog's own repository field. This puts the inherited member in place
 * before the subclass member. The dialog must already exist, and these fields hold their values
 * only after injectMembers has run.
 */
package com.gallarix.cryptocyrrency.ui.home.heat_map.settings;

import androidx.lifecycle.ViewModelProvider;

import com.gallarix.cryptocyrrency.data.Repository;
import com.gallarix.cryptocyrrency.ui.BaseDialogFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class BlockTypeSelectDialog_MembersInjector implements MembersInjector<BlockTypeSelectDialog> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<Repository> repositoryProvider;

  public BlockTypeSelectDialog_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Repository> repositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<BlockTypeSelectDialog> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Repository> repositoryProvider) {
    return new BlockTypeSelectDialog_MembersInjector(viewModelFactoryProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(BlockTypeSelectDialog instance) {
    // Delegating to the base dialog's injector keeps the assignment of the inherited field in one
    // place instead of repeating it here.
    BaseDialogFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  @InjectedFieldSignature("com.gallarix.cryptocyrrency.ui.home.heat_map.settings.BlockTypeSelectDialog.repository")
  public static void injectRepository(BlockTypeSelectDialog instance, Repository repository) {
    // This is a direct field write, so repository must stay non-private and reachable from this
    // package for this line to compile.
    instance.repository = repository;
  }
}
