/*
 * Builds a ConverterVm from a Repository and a ChartsRepository. get() resolves both providers and
 * passes them to the static newInstance, which calls the constructor, while create builds the
 * factory from providers. The empty scope metadata marks the binding as unscoped, and get() keeps
 * nothing, so every call yields a new ConverterVm.
 */
package com.gallarix.cryptocyrrency.ui.converter;

import com.gallarix.cryptocyrrency.data.ChartsRepository;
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
public final class ConverterVm_Factory implements Factory<ConverterVm> {
  private final Provider<Repository> repositoryProvider;

  private final Provider<ChartsRepository> chartRepositoryProvider;

  public ConverterVm_Factory(Provider<Repository> repositoryProvider,
      Provider<ChartsRepository> chartRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.chartRepositoryProvider = chartRepositoryProvider;
  }

  @Override
  public ConverterVm get() {
    return newInstance(repositoryProvider.get(), chartRepositoryProvider.get());
  }

  public static ConverterVm_Factory create(Provider<Repository> repositoryProvider,
      Provider<ChartsRepository> chartRepositoryProvider) {
    return new ConverterVm_Factory(repositoryProvider, chartRepositoryProvider);
  }

  public static ConverterVm newInstance(Repository repository, ChartsRepository chartsRepository) {
    // newInstance takes ready objects, so a caller already holding them can skip the providers
    // entirely.
    return new ConverterVm(repository, chartsRepository);
  }
}
