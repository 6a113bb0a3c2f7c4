/*
 * Binds CustomViewModelFactory as the ViewModelProvider.Factory that injected classes receive,
 * without writing a provider body.
 */
package com.gallarix.cryptocyrrency.di

import androidx.lifecycle.ViewModelProvider
import dagger.Binds
import dagger.Module

@Module
abstract class ViewModelFactoryModule {
    
    @Binds
    internal abstract fun bindViewModelFactory(factory: CustomViewModelFactory): ViewModelProvider.Factory
}
