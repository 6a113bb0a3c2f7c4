/*
 * Drives the news screen of MainActivity against the test server and checks what it lists against
 * coins.json, ordered newest first by hours_ago. launch builds the activity and openNews opens the
 * news screen from the drawer and waits for the first load to finish, so openNews must follow
 * launch. Two tests run in the Russian locale, where the list is expected to come from an RSS
 * feed, and two others redirect a server address through TestApp.withUrl. The last two tests call
 * item formatting and the view model's private parser directly.
 */
package com.gallarix.cryptocyrrency.ui.news

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import coindata.CoinDataServer
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.TestApp
import com.gallarix.cryptocyrrency.api.ApiGenerator
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.NewsItem
import com.gallarix.cryptocyrrency.data.PrefManager
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonParser
import com.prof.rssparser.Article
import com.prof.rssparser.Channel
import java.io.FileReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class NewsTest {
    /**
     * Parsed when the test instance is created, with a path relative to the working directory.
     */
    private val data = JsonParser.parseReader(FileReader("stubs/coindata/coins.json")).asJsonObject
    /**
     * Ascending hours_ago puts the most recent item first, the order the screen is expected to
     * use.
     */
    private fun newest(key: String) = data[key].asJsonArray.map { it.asJsonObject }.sortedBy { it["hours_ago"].asDouble }
    private fun titles(key: String) = newest(key).map { it["title"].asString }

    private fun launch(): MainActivity {
        // A bare read, kept only for what the property's getter does, before the activity and its
        // first requests exist.
        TestApp.server
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun openNews(a: MainActivity): RecyclerView {
        a.onNavigationItemSelected(a.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_news))
        // Ends when the refresh indicator stops; while the layout is missing the ?. yields null,
        // which is not false, so the wait goes on.
        TestApp.waitUntil { a.findViewById<SwipeRefreshLayout>(R.id.news_swipe_refresh)?.isRefreshing == false }
        return a.findViewById(R.id.news_recycler)
    }

    private fun items(list: RecyclerView) = (list.adapter as NewsAdapter).items

    @Test
    fun firstPageShowsTheNewestAndScrollingLoadsTheNext() {
        val list = openNews(launch())
        val all = titles("news")
        assertEquals(all.take(NewsFragment.PAGE_SIZE), items(list).map { it.title })
        // Reaching the last row of the first page makes the list ask for more; the wait below ends
        // only when every title is loaded.
        list.scrollToPosition(NewsFragment.PAGE_SIZE - 1)
        TestApp.waitUntil { list.adapter!!.itemCount == all.size }
        assertEquals(all, items(list).map { it.title })
    }

    @Test
    fun backFromAnArticleKeepsEachLoadedPageOnce() {
        val a = launch()
        var list = openNews(a)
        val all = titles("news")
        list.scrollToPosition(NewsFragment.PAGE_SIZE - 1)
        TestApp.waitUntil { list.adapter!!.itemCount == all.size }
        // The detail is opened directly on the activity with the first loaded item.
        a.openNewsDetail(items(list).first())
        TestApp.waitUntil { a.supportFragmentManager.findFragmentByTag("news_detail")?.isResumed == true }
        a.onBackPressed()
        TestApp.waitUntil { a.supportFragmentManager.findFragmentByTag("news")?.isResumed == true }
        // Going back gives the news fragment a new view, so the RecyclerView is looked up again; a
        // page appended a second time on return would show up here as repeated titles.
        list = a.findViewById(R.id.news_recycler)
        assertEquals(all, items(list).map { it.title })
    }

    @Test
    fun tapShowsTheDetailAndItsLinkOpensExternally() {
        val a = launch()
        val list = openNews(a)
        val first = newest("news").first()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestApp.waitUntil { a.supportFragmentManager.findFragmentByTag("news_detail")?.isResumed == true }
        val detail = a.supportFragmentManager.findFragmentByTag("news_detail")!!.requireView()
        fun shown(id: Int) = detail.findViewById<TextView>(id).text.toString()
        assertEquals(first["title"].asString, shown(R.id.news_detail_title))
        // The detail line joins source and age with two spaces around the bar, and the age is
        // whole hours, since asInt drops any fraction.
        assertEquals("${first["source"].asString}  |  ${first["hours_ago"].asInt}h ago", shown(R.id.news_detail_source))
        assertEquals(first["text"].asString, shown(R.id.news_detail_text))

        val link = Intent(Intent.ACTION_VIEW, Uri.parse(first["url"].asString))
        // Without an activity resolving this ACTION_VIEW intent the package manager has no target
        // for the link; with one, the shadow records the start checked below.
        shadowOf(a.packageManager).addResolveInfoForIntent(link, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "org.example.browser"; name = "Browser" }
        })
        detail.findViewById<View>(R.id.news_detail_link).performClick()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(link.data, started.data)
    }

    @Test
    fun serverDownShowsTheErrorState() {
        // Started and then stopped, the server keeps a base URL at which nothing answers, so every
        // request to it fails.
        val down = CoinDataServer().apply { start(); stop() }
        // The CRYPTO_BIZ API address points at the dead server while the block runs, including the
        // launch and the first load.
        val list = TestApp.withUrl("api.url.${ApiGenerator.CRYPTO_BIZ}", down.baseUrl()) {
            PrefManager(RuntimeEnvironment.getApplication()).setStartPage("portfolio_key")
            openNews(launch())
        }
        // On failure no items are shown, and the error comes as an AlertDialog with the
        // something_wrong text.
        assertEquals(0, list.adapter!!.itemCount)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(list.context.getString(R.string.something_wrong), shadowOf(dialog).message.toString())
    }

    @Test
    @Config(qualifiers = "ru")
    fun russianLocaleShowsTheFeed() {
        val list = openNews(launch())
        val now = System.currentTimeMillis() / 1000
        val rss = newest("rss")
        assertEquals(titles("rss"), items(list).map { it.title })
        items(list).zip(rss).forEach { (item, r) ->
            assertEquals(r["text"].asString, item.text)  // the feed's <p>..</p> stripped
            // Dates are epoch seconds: an item 2 hours old is expected at now minus 7200, and the
            // 5-second tolerance covers time passing between the app's clock read and this one.
            assertEquals((now - r["hours_ago"].asLong * 3600).toDouble(), item.date.toDouble(), 5.0)
            assertEquals("ForkLog", item.sourceName)
        }
    }

    @Test
    @Config(qualifiers = "ru")
    fun russianLocaleFallsBackToTheNewsWhenTheFeedFails() {
        // The feed address is pointed at a "/nofeed/" path of the test server, so the feed fails
        // and the first page of the regular news is expected instead.
        val list = TestApp.withUrl("api.url.https://forklog.com/feed/", TestApp.server.baseUrl() + "/nofeed/") { openNews(launch()) }
        assertEquals(titles("news").take(NewsFragment.PAGE_SIZE), items(list).map { it.title })
    }

    @Test
    fun ageOfAnItemIsInDaysUpToAMonth() {
        // 25 days is 25 × 86400 = 2160000 seconds before now; this form joins name and age with
        // single spaces, unlike the detail line.
        val item = NewsItem().apply { sourceName = "CoinDesk"; date = System.currentTimeMillis() / 1000 - 25 * 86400 }
        assertEquals("CoinDesk | 25d ago", item.getNameDate())
    }

    @Test
    fun articleParsing() {
        val a = launch()
        openNews(a)
        // The view model is the one scoped to the news fragment, the same instance the screen
        // uses.
        val vm = ViewModelProvider(a.supportFragmentManager.findFragmentByTag("news")!!)[NewsViewModel::class.java]
        // parseArticles is private; reflection opens it so the parsing rules can be checked on a
        // hand-built Channel.
        val parse = NewsViewModel::class.java.getDeclaredMethod("parseArticles", Channel::class.java).apply { isAccessible = true }
        val channel = Channel.Builder()
            .addArticle(Article.Builder().title("A").link("https://x.org/a").pubDate("Tue, 02 Jan 2024 03:04:05 +0300")
                .description("<p>Rates <b>rose</b> &amp; fell</p><img src=\"x.png\">").build())
            .addArticle(Article.Builder().title("B").pubDate("not a date").build())
            .build()
        val (a1, b1) = (parse.invoke(vm, channel) as List<*>).map { it as NewsItem }
        // The pubDate carries a +0300 offset, so the expected epoch is 10800 seconds earlier than
        // the same clock time read as UTC.
        assertEquals(1704153845L, a1.date)
        // The description loses its tags and the img element, and &amp; becomes &.
        assertEquals("Rates rose & fell", a1.text)
        assertEquals("https://x.org/a", a1.newsUrl)
        // An unparseable pubDate yields 0, and a missing description yields an empty text rather
        // than null.
        assertEquals(0L, b1.date)
        assertEquals("", b1.text)
    }
}
