/*
 * Supplies a Repository by resolving a CryptoBiz and a DBSource and passing them to
 * DataSourceModule's provider method, then refusing a null result. get() does the resolving and
 * hands off to the static provideRepository$app_release, which callers can also use directly with
 * objects they already hold, while create builds the factory from providers. Each get() calls the
 * module anew, since the factory stores no result.
 */
package com.gallarix.cryptocyrrency.di;

import com.gallarix.cryptocyrrency.api.interfaces.CryptoBiz;
import com.gallarix.cryptocyrrency.data.Repository;
import com.gallarix.cryptocyrrency.data.db.DBSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DataSourceModule_ProvideRepository$app_releaseFactory implements Factory<Repository> {
  private final DataSourceModule module;

  private final Provider<CryptoBiz> cryptoBizProvider;

  private final Provider<DBSource> dbSourceProvider;

  public DataSourceModule_ProvideRepository$app_releaseFactory(DataSourceModule module,
      Provider<CryptoBiz> cryptoBizProvider, Provider<DBSource> dbSourceProvider) {
    this.module = module;
    this.cryptoBizProvider = cryptoBizProvider;
    this.dbSourceProvider = dbSourceProvider;
  }

  @Override
  public Repository get() {
    return provideRepository$app_release(module, cryptoBizProvider.get(), dbSourceProvider.get());
  }

  public static DataSourceModule_ProvideRepository$app_releaseFactory create(
      DataSourceModule module, Provider<CryptoBiz> cryptoBizProvider,
      Provider<DBSource> dbSourceProvider) {
    return new DataSourceModule_ProvideRepository$app_releaseFactory(module, cryptoBizProvider, dbSourceProvider);
  }

  public static Repository provideRepository$app_release(DataSourceModule module,
      CryptoBiz cryptoBiz, DBSource dbSource) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a Repository returned from here is never null.
    return Preconditions.checkNotNullFromProvides(module.provideRepository$app_release(cryptoBiz, dbSource));
  }
}
