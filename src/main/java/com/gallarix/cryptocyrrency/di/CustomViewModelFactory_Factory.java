/*
 * Creates CustomViewModelFactory objects from a map that pairs ViewModel classes with providers of
 * ViewModel. Unlike the module factories, it calls the CustomViewModelFactory constructor directly
 * through newInstance. There is no module and no null check on the result. It keeps no instance,
 * so each get() reads the map provider and builds a new factory.
 */
package com.gallarix.cryptocyrrency.di;

import androidx.lifecycle.ViewModel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.Map;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class CustomViewModelFactory_Factory implements Factory<CustomViewModelFactory> {
  // The map is fetched at get() time, not at construction, so each new factory receives whatever
  // map the provider returns at that moment.
  private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider;

  public CustomViewModelFactory_Factory(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    this.creatorsProvider = creatorsProvider;
  }

  @Override
  public CustomViewModelFactory get() {
    return newInstance(creatorsProvider.get());
  }

  public static CustomViewModelFactory_Factory create(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    return new CustomViewModelFactory_Factory(creatorsProvider);
  }

  // Passes the map to the constructor as given, without checking or wrapping it.
  public static CustomViewModelFactory newInstance(
      Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
    return new CustomViewModelFactory(creators);
  }
}
