/*
 * Subclasses add their Rx subscriptions to compositeDisposable, which is disposed when the
 * ViewModel is cleared, so none outlives it.
 */
package com.gallarix.cryptocyrrency.util

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable

open class BaseViewModel : ViewModel() {

    val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }
}
