/*
 * Loads one portfolio's assets through PortfolioRepository for display and writes them to a CSV
 * file for export. initWith should run before requestItems or exportPortfolio, because both read
 * the stored currency, sorting and sparkline fields. Display results arrive on itemLiveData, and
 * export results go to a callback as a path and error pair. Every subscription is added to
 * compositeDisposable.
 */
package com.gallarix.cryptocyrrency.ui.portfolio.page

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.opencsv.CSVWriter
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAsset
import com.gallarix.cryptocyrrency.data.PortfolioRepository
import com.gallarix.cryptocyrrency.ui.business.data.PortfolioListHeader
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.SortingHelper
import com.gallarix.cryptocyrrency.util.isNetError
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject

class PortfolioPageVm @Inject constructor(
    private val  portfolioRepository: PortfolioRepository) :
    BaseViewModel() {

    /**
     * The String is empty on success and "no_internet" or "error" on failure; on failure the list
     * is empty and the header is a default one.
     */
    val itemLiveData = MutableLiveData<Triple<List<RemoteAsset>, PortfolioListHeader, String>>()

    var portfolioId: Int = 0
    var name = ""
    var currency = "USD"
    private var sorting = SortingHelper.SORT_BY_DATE_UP
    private var sparkLine: OHLC = OHLC.DAY

    companion object {
        private const val TAG = "PortfolioPageVm"
        val sdf = SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH)
    }

    fun initWith(portfolioId: Int, currency: String, sorting: Int, sparkLine: Int, name: String) {
        this.portfolioId = portfolioId
        this.name = name
        // Currency is kept uppercase, so "usd" is stored as "USD".
        this.currency = currency.uppercase(Locale.ROOT)
        this.sorting = sorting
        // first throws if no OHLC entry has a matching oldValue.
        this.sparkLine = OHLC.values().first { it.oldValue == sparkLine}
    }

    /**
     * Only a currency change reloads; the new sparkline and sorting values are stored and take
     * effect on the next requestItems.
     */
    fun onCurrencyChanged(newCurrency: String) {
        this.currency = newCurrency.uppercase(Locale.ROOT)
        requestItems(portfolioId)
    }

    fun onSparkLineChanged(newSparkLine: Int) {
        this.sparkLine = OHLC.values().first { it.oldValue == newSparkLine}
    }

    fun onSortingChanged(newSort: Int) {
        this.sorting = newSort
    }

    fun requestItems(portfolioId: Int) {
        compositeDisposable.add(portfolioRepository.portfolioById(portfolioId, currency, sorting, sparkLine)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (remoteAssetsList, portfolioListHeader) ->
                portfolioListHeader.name = name
                itemLiveData.postValue(Triple(remoteAssetsList, portfolioListHeader, ""))
            }, { throwable->
                val msg = if (throwable.isNetError())
                    "no_internet" else "error"
                itemLiveData.postValue(Triple(listOf(), PortfolioListHeader(), msg))
                MyLog.error(TAG, throwable)
            }))
    }

    fun exportPortfolio(context: Context, portfolioId: Int, portfolioName: String, callBack: (String, String) -> Unit) {
        // Export always uses date-ascending order and OHLC.HIDE, but it does use the current
        // currency.
        compositeDisposable.add(portfolioRepository.portfolioById(portfolioId, currency, SortingHelper.SORT_BY_DATE_UP, OHLC.HIDE)
            .map {
                val assets = it.first
                // An empty portfolio gives ("", ""), which means no file and no error.
                if (assets.isEmpty()) return@map "" to ""
                val dir = File(context.filesDir, "/export/")
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                // The name and id are joined, so "Main" with id 7 gives Main7.csv; an existing
                // file of that name is replaced.
                val file = File(dir, portfolioName + portfolioId + ".csv")
                var writer: CSVWriter? = null
                try {
                    if (file.exists()) file.delete()
                    file.createNewFile()
                    val csvWriter = CSVWriter(FileWriter(file))
                    writer = csvWriter
                    // The header columns follow the order of the fields in each asset row below.
                    csvWriter.writeNext(listOf("ticker", "qty", "paid", "price_current", "price_currency",
                        "transaction_date", "exchange").toTypedArray())
                    assets.forEach {
                        val list = listOf(it.crypto.symbol,
                            it.quantity.toString(),
                            it.totalCost.toString(),
                            it.getCurrentTotalCost().toString(),
                            it.transactionCurrency,
                            sdf.format(it.transactionDate),
                            it.exchangeName ?: "")
                        csvWriter.writeNext(list.toTypedArray())
                    }
                    file.absolutePath to ""
                } catch (e: Exception) {
                    // Write failures are caught here, so they reach the success handler as ("",
                    // "error").
                    MyLog.error(TAG, e)
                    "" to "error"
                } finally {
                    // writer stays null if creating the CSVWriter failed, so nothing is closed
                    // then.
                    writer?.close()
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (path, err) -> callBack(path, err) }, {
                // This handler gets failures from the repository and from steps outside the try
                // block.
                MyLog.error(TAG, it)
                val msg = if (it.isNetError()) {
                    "no_internet"
                } else {
                    "error"
                }
                callBack("", msg)
            }))
    }

}
