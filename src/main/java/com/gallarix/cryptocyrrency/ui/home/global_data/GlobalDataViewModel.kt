/*
 * Requests global metrics from the repository and publishes the result or an error key through two
 * LiveData fields that the fragment observes. Each refreshData call adds its subscription to
 * compositeDisposable.
 */
package com.gallarix.cryptocyrrency.ui.home.global_data

import androidx.lifecycle.MutableLiveData

import com.gallarix.cryptocyrrency.api.entities.crypto_biz.GlobalMetrics
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.isNetError

import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

class GlobalDataViewModel @Inject constructor(private val repository: Repository) : BaseViewModel() {
    val globalLiveData: MutableLiveData<GlobalMetrics> = MutableLiveData()
    /** "no_internet" or "error" when a request fails. */
    val errorLiveData: MutableLiveData<String> = MutableLiveData()

    fun refreshData() {
        compositeDisposable.add(
                repository.requestGlobalMetricsDetail()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ globalLiveData.postValue(it) }, {
                            ErrorLogger(it)
                            // The error is logged first, then reduced to a key: "no_internet" when
                            // isNetError matches, otherwise "error".
                            errorLiveData.postValue(if (it.isNetError()) "no_internet" else "error")
                        })
        )
    }
}
