/*
 * Supplies the DBSource by calling the module's no-argument provide method. get() delegates to the
 * static method, which checks the result for null. The component wraps this factory in
 * DoubleCheck, so the main and portfolio repositories share one DBSource.
 */
package com.gallarix.cryptocyrrency.di;

import com.gallarix.cryptocyrrency.data.db.DBSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class DataSourceModule_ProvideDbSource$app_releaseFactory implements Factory<DBSource> {
  private final DataSourceModule module;

  public DataSourceModule_ProvideDbSource$app_releaseFactory(DataSourceModule module) {
    this.module = module;
  }

  @Override
  public DBSource get() {
    return provideDbSource$app_release(module);
  }

  public static DataSourceModule_ProvideDbSource$app_releaseFactory create(
      DataSourceModule module) {
    return new DataSourceModule_ProvideDbSource$app_releaseFactory(module);
  }

  public static DBSource provideDbSource$app_release(DataSourceModule instance) {
    // A null return from the module throws NullPointerException here rather than reaching the
    // repositories.
    return Preconditions.checkNotNullFromProvides(instance.provideDbSource$app_release());
  }
}
