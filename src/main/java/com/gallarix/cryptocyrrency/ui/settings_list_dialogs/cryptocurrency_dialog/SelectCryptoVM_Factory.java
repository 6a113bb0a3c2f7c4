/*
 * Dagger Factory for SelectCryptoVM. get() takes a Repository from the stored provider and passes
 * it to newInstance, so each call returns a new view model.
 */
package com.gallarix.cryptocyrrency.ui.settings_list_dialogs.cryptocurrency_dialog;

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
public final class SelectCryptoVM_Factory implements Factory<SelectCryptoVM> {
  private final Provider<Repository> repositoryProvider;

  public SelectCryptoVM_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SelectCryptoVM get() {
    return newInstance(repositoryProvider.get());
  }

  public static SelectCryptoVM_Factory create(Provider<Repository> repositoryProvider) {
    return new SelectCryptoVM_Factory(repositoryProvider);
  }

  // Lets a caller that already holds a Repository build the view model without a provider.
  public static SelectCryptoVM newInstance(Repository repository) {
    return new SelectCryptoVM(repository);
  }
}
