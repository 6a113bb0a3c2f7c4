/*
 * Fills the injected fields of a SelectCryptoDialog. injectMembers first hands the view-model
 * factory to BaseDialogFragment_MembersInjector, which sets the field inherited from the base
 * dialog. It then sets the dialog's own repository field. Each call takes a fresh get() from both
 * providers, so injecting twice replaces both fields.
 */
package com.gallarix.cryptocyrrency.ui.settings_list_dialogs.cryptocurrency_dialog;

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
public final class SelectCryptoDialog_MembersInjector implements MembersInjector<SelectCryptoDialog> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<Repository> repositoryProvider;

  public SelectCryptoDialog_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Repository> repositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<SelectCryptoDialog> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Repository> repositoryProvider) {
    return new SelectCryptoDialog_MembersInjector(viewModelFactoryProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(SelectCryptoDialog instance) {
    BaseDialogFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  @InjectedFieldSignature("com.gallarix.cryptocyrrency.ui.settings_list_dialogs.cryptocurrency_dialog.SelectCryptoDialog.repository")
  public static void injectRepository(SelectCryptoDialog instance, Repository repository) {
    // The field is written directly, so repository must stay visible to this package and must not
    // be final.
    instance.repository = repository;
  }
}
