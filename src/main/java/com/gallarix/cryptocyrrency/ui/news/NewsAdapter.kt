/*
 * Shows news items in a RecyclerView, one row each with a title, an optional image and a name/date
 * line, and hands the tapped item to `callBack`. The owner swaps or appends to `items` directly
 * and must call the matching notify method itself, because the adapter does not track changes to
 * the list.
 */
package com.gallarix.cryptocyrrency.ui.news

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.NewsItem
import com.gallarix.cryptocyrrency.util.IconUtil
import com.gallarix.cryptocyrrency.util.clickListener2

class NewsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: MutableList<NewsItem> = mutableListOf()

    var callBack: ((NewsItem) -> Unit)? = null

    override fun getItemCount(): Int = items.size

    /**
     * The cast holds because `onCreateViewHolder` only ever creates `NewsViewHolder`.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as NewsViewHolder).bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false)
        return NewsViewHolder(view)
    }

    private inner class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.news_title)
        private val image: ImageView = itemView.findViewById(R.id.news_image)
        private val source: TextView = itemView.findViewById(R.id.news_source)

        fun bind(newsItem: NewsItem) {
            title.text = newsItem.title
            // An empty or null URL clears the image, so a recycled row does not keep the previous
            // item's picture.
            if (!TextUtils.isEmpty(newsItem.imageUrl)) {
                IconUtil.loadNewsImage(newsItem.imageUrl, image)
            } else {
                image.setImageDrawable(null)
            }
            source.text = newsItem.getNameDate()
            // The item is looked up at click time rather than captured from `bind`. This way a tap
            // opens whatever is in that row now, and taps are ignored while the holder has no
            // adapter position, such as during removal.
            itemView.clickListener2 {
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    callBack?.invoke(items[bindingAdapterPosition])
                }
            }
        }
    }
}
