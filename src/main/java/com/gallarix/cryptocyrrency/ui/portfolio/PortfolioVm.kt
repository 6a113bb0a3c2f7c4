/*
 * Builds the portfolio page configuration off the main thread and publishes its sorted page keys
 * to pagesLiveData. initViewModel reuses configManager when it already holds configs. Otherwise it
 * runs buildConfigManager in a Single on the io scheduler, then stores the result and posts the
 * keys on the main thread. Errors go to ErrorLogger.
 */
package com.gallarix.cryptocyrrency.ui.portfolio

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.gallarix.cryptocyrrency.data.PortfolioRepository
import com.gallarix.cryptocyrrency.util.BaseViewModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class PortfolioVm @Inject constructor(private val portfolioRepository: PortfolioRepository) : BaseViewModel() {

    var configManager = PortfolioConfigManager()
    val pagesLiveData = MutableLiveData<List<Int>>()

    private fun buildConfigManager(context: Context): PortfolioConfigManager {

        val portfolios = portfolioRepository.getLocalPortfolios().toMutableList()
        // One extra id is appended to the local portfolio ids: 0 when there are none, otherwise
        // the last id plus one. For example, [0, 3] becomes [0, 3, 4].
        if (portfolios.isEmpty()) {
            portfolios.add(0)
        }
        else portfolios.add(portfolios.last()+1)
        return PortfolioConfigManager().build(portfolios, context)
    }

    fun initViewModel(context: Context) {

        // Configs persist in this ViewModel, so a repeat call only reposts the existing keys and
        // does not rebuild.
        if (configManager.configs.isNotEmpty()) {
            pagesLiveData.postValue(configManager.configs.keys.toList().sorted())
        }
        else {
            Single.fromCallable { buildConfigManager(context) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .let { compositeDisposable.add(it.subscribe({
                        configManager = it
                        pagesLiveData.postValue(configManager.configs.keys.toList().sorted())
                    }, ErrorLogger.instance::invoke)) }
        }
    }

    companion object {
        private const val TAG = "PortfolioVm"
    }
}
