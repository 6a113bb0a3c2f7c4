/*
 * Shows one news item from a NewsItem carried in the fragment arguments. newInstance stores the
 * item as a Serializable under NEWS_ITEM, and onViewCreated reads it back with requireArguments
 * and a hard cast. A fragment created any other way, without that argument, therefore throws when
 * its view is created.
 */
package com.gallarix.cryptocyrrency.ui.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.NewsItem
import com.gallarix.cryptocyrrency.ui.MainMenuFragment
import com.gallarix.cryptocyrrency.util.IconUtil
import com.gallarix.cryptocyrrency.util.NEWS_ITEM
import com.gallarix.cryptocyrrency.util.clickListener2

/**
 * Shows one news item: image, title, source and age, text, and a button that opens the article.
 */
class NewsDetail : MainMenuFragment() {

    companion object {
        fun newInstance(newsItem: NewsItem) = NewsDetail().apply {
            arguments = Bundle().apply { putSerializable(NEWS_ITEM, newsItem) }
        }
    }

    override var screenName: String = "newsDetail"
    override var screenClass: String = "newsDetailClass"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title comes from a string resource and is set in onCreate, before any view exists.
        title = getString(R.string.menu_news)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_news_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val newsItem = requireArguments().getSerializable(NEWS_ITEM) as NewsItem
        view.findViewById<TextView>(R.id.news_detail_title).text = newsItem.title
        view.findViewById<TextView>(R.id.news_detail_source).text = newsItem.getNameDate(false)
        view.findViewById<TextView>(R.id.news_detail_text).text = newsItem.text
        IconUtil.loadNewsImage(newsItem.imageUrl, view.findViewById(R.id.news_detail_image), false)
        // clickListener2 logs the click, by view id or the parent's id, before running this
        // handler.
        view.findViewById<View>(R.id.news_detail_link).clickListener2 {
            (activity as MainActivity?)?.openExternalLink(newsItem.newsUrl)
        }
    }
}
