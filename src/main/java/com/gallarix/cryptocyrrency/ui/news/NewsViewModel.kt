/*
 * Loads news items for the news screen and publishes them through one LiveData as a triple of
 * items, refresh mode and an error marker. On a refresh with a Russian default language, it
 * fetches an RSS feed in a coroutine and turns its articles into NewsItem objects on an IO thread.
 * An empty result, a parse failure or a fetch failure falls back to the repository request, which
 * every other case uses directly. Rx subscriptions are kept in compositeDisposable from
 * BaseViewModel.
 */
package com.gallarix.cryptocyrrency.ui.news

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.prof.rssparser.Channel
import com.prof.rssparser.Parser
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.NewsItem
import com.gallarix.cryptocyrrency.data.Repository
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.RefreshMode
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.jsoup.Jsoup

class NewsViewModel @Inject constructor(private val repository: Repository) : BaseViewModel() {

    /**
     * The third element is empty on success and "error" only when the repository call fails;
     * failed RSS attempts never set it because they fall back to the repository.
     */
    val itemLiveData: MutableLiveData<Triple<List<NewsItem>, RefreshMode, String>> =
        MutableLiveData()

    companion object {
        private const val TAG = "NewsVm"
        // The English locale lets day and month names in feed dates parse whatever the device
        // locale is.
        private val forkLogDatePattern = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH)
    }

    /**
     * On error this posts an empty list with the caller's mode, so the observer still learns the
     * request finished.
     */
    private fun requestRegularNews(from: Int, to: Int, mode: RefreshMode) {
        compositeDisposable.add(
            repository.requestNews(from, to, mode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    itemLiveData.postValue(Triple(it.first, it.second, ""))

                }, {
                    MyLog.error(TAG, it)
                    itemLiveData.postValue(Triple(emptyList(), mode, "error"))
                })
        )
    }

    fun requestNews(from: Int, to: Int, mode: RefreshMode, ctx: Context) {
        val langCode = Locale.getDefault().language

        // On a Russian-locale refresh, try the ForkLog RSS feed first and fall back to the regular source
        if ("RU".equals(langCode, true) && mode == RefreshMode.REFRESH) {
            val parser = Parser.Builder()
                .context(ctx)
                .cacheExpirationMillis(6 * 60 * 1000L)
                .build()
            viewModelScope.launch {
                // getChannel suspends, so it runs in viewModelScope; any exception becomes null,
                // which sends the request to the repository.
                val channel: Channel? = try {
                    // A system property named "api.url." followed by the feed URL replaces that
                    // URL when set.
                    parser.getChannel("https://forklog.com/feed/".let { System.getProperty("api.url.$it") ?: it })
                } catch (e: Throwable) {
                    MyLog.error(TAG, e)
                    null
                }
                if (channel != null) {
                    compositeDisposable.add(
                        Single.fromCallable { parseArticles(channel) }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                if (it.isNotEmpty()) {
                                    itemLiveData.postValue(Triple(it, mode, ""))
                                } else {
                                    requestRegularNews(from, to, mode)
                                }
                            }, {
                                MyLog.error(TAG, it)
                                requestRegularNews(from, to, mode)
                            })
                    )
                } else {
                    requestRegularNews(from, to, mode)
                }
            }
        } else {
            requestRegularNews(from, to, mode)
        }
    }

    private fun parseArticles(channel: Channel): List<NewsItem> {
        return channel.articles.map {
            val date = try {
                // A null pubDate throws inside the try, so a missing or unparsable date becomes 0
                // instead of dropping the article.
                // The shared formatter is not thread-safe, so overlapping parses take turns.
                synchronized(forkLogDatePattern) { forkLogDatePattern.parse(it.pubDate!!) }?.time ?: 0L
            } catch (e: Throwable) {
                0L
            }
            NewsItem().run {
                // Ids are random on each parse, so the same article gets a new id on every
                // refresh.
                id = Random().nextLong()
                newsUrl = it.link ?: ""
                imageUrl = it.image ?: ""
                title = it.title ?: ""
                text = it.description?.run {
                    // Jsoup drops the HTML markup from the description and keeps only its visible
                    // text.
                    Jsoup.parse(this).text()
                } ?: ""
                sourceName = it.sourceName ?: ""
                sourceName = "ForkLog"
                // Milliseconds become seconds, so 1700000000000 becomes 1700000000; a failed date
                // stays 0.
                this.date = date / 1000
                this
            }
        }
    }

}
