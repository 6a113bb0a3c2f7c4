package com.gallarix.cryptocyrrency.ui.settings_list_dialogs.cryptocurrency_dialog

import androidx.lifecycle.MutableLiveData
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.isNetError
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Feeds one LiveData with either the initial selection list or search results, each paired with a
 * tag.
 */
class SelectCryptoVM @Inject constructor(
    val repository: Repository
) : BaseViewModel() {
    companion object {
        const val TAG = "SelectCryptoVm"
    }

    /**
     * The tag is "" for the initial list or a short query, the query text for search results, and
     * "error" or "no_internet" on failure.
     */
    val loadSearchResults = MutableLiveData<Pair<List<RestItemExtended>, String>>() // pair: result + tag
    /**
     * Holds the last good initial list, so skipToInitial and a failed reload can fall back to it.
     */
    private var initialItems = emptyList<RestItemExtended>()

    var currency = "USD" // currency passed to search and selection requests
    var currency2 : String?= null // optional second currency for the initial selection request

    private val subject: PublishSubject<String> = PublishSubject.create<String>()
    private val searchObservable: Observable<Pair<List<RestItemExtended>, String>>

    private fun executeSearch(query: String) {
        subject.onNext(query)
    }

    init {
        searchObservable = subject
            .debounce(250, TimeUnit.MILLISECONDS) // to avoid spamming the request while typing
            .distinctUntilChanged() // if query is same don't do anything
            .switchMap { query ->
                if (query.length > 1) {
                    // Reads currency when the request is made, so a later initWithCurrencies
                    // applies to later searches. Queries shorter than two characters give an empty
                    // list tagged "".
                    repository.requestSearch(query, currency, "rank", false) // request search
                    .map { result ->
                        result to query
                    }
                    // A failed request gives an empty result with the "error" tag and keeps the
                    // stream alive for later queries.
                    .onErrorReturn { MyLog.error("SearchVm", it); Pair(emptyList(), "error") }
                }
                else
                    Observable.just(Pair(emptyList(), ""))
            }
            // cancel current search request and start new request upon the query change
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())


        // an error is reported as an empty result with the "error" tag
        val disposable = searchObservable.subscribe(
            { result ->
                loadSearchResults.postValue(result)
            },
            { error ->
                MyLog.error("SearchVm", error)
                // An error reaching here ends this subscription, so later queries are not
                // searched; a failed request is turned into a result above instead.
                loadSearchResults.postValue(Pair(emptyList(), "error"))
            }
        )
        compositeDisposable.add(disposable)
    }

    private fun fillInitialData() {
        val disposable = repository.requestItemsForSelection(currency, currency2)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                initialItems = list
                loadSearchResults.postValue(Pair(list, ""))
            },
                { error ->
                    MyLog.error(TAG, error)
                    val errorMsg = when {
                        error.isNetError() -> "no_internet"
                        else -> "error"
                    }
                    // On failure the previous list stays on screen with the error tag. On a first
                    // load that fails, the list is empty.
                    loadSearchResults.postValue(Pair(initialItems, errorMsg))
                })
        compositeDisposable.add(disposable)
    }

    internal fun onSearchQueryChanged(newQuery : String){
        executeSearch(newQuery)
    }

    fun initWithCurrencies(newCurrency : String, newCurrency2 :String?){
        currency = newCurrency
        currency2 = newCurrency2
        // Must run after both currencies are set, because the request reads them.
        fillInitialData()
    }

    fun skipToInitial() {
        // Sets the value directly rather than posting it, so this must be called on the main
        // thread.
        loadSearchResults.value = Pair(initialItems, "")
    }
}
