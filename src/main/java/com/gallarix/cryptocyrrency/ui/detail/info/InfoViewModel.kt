/*
 * Fetches a coin's info from the repository and publishes a pair of CoinInfo and error string. The
 * string is "" on success, "no_internet" for network errors and "error" otherwise. Each
 * subscription is added to compositeDisposable.
 */
package com.gallarix.cryptocyrrency.ui.detail.info

import androidx.lifecycle.MutableLiveData
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.CoinInfo
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.isNetError
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class InfoViewModel @Inject constructor(private val repository: Repository): BaseViewModel() {

    val infoLiveData = MutableLiveData<Pair<CoinInfo,String>>()

    fun getCoinInfo(symbol:String) {
        compositeDisposable.add(repository.requestCoinInfo(symbol)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                infoLiveData.postValue(it to "")
            }, {
                MyLog.error("InfoVm", it)
                val error = if (it.isNetError()) "no_internet" else "error"
                // On failure an empty CoinInfo keeps the pair non-null, so observers branch only
                // on the string.
                infoLiveData.postValue(CoinInfo() to error)
            }))
    }

}
