/*
 * Loads coin and news images through Glide. Two loaders fetch a Bitmap synchronously, one from a
 * URL string and one from a Uri. The other two bind images into an ImageView with placeholder and
 * error drawables. Coin icon URLs are built from iconBaseUrl, which is read once when the object
 * is first used.
 */
package com.gallarix.cryptocyrrency.util

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.gallarix.cryptocyrrency.MainApplication
import com.gallarix.cryptocyrrency.R

object IconUtil {
    /**
     * When it is set, a system property named "api.url." followed by the decompressed resource
     * value overrides that value.
     */
    var iconBaseUrl: String = AppUtils.decompress(MainApplication.mainApplication!!.getString(R.string.icon_url_f))
        .let { System.getProperty("api.url.$it") ?: it }

    /**
     * Synchronously load coin icon as Bitmap (blocking)
     */
    fun loadIconAsBitmap(context: Context, iconUrl:String, isThumb: Boolean) : Bitmap? {
        // Thumbnails are requested at 100x100 pixels; otherwise Glide keeps the source size.
        val valueSize = if(isThumb) 100 else Target.SIZE_ORIGINAL
        return try {
            // get() blocks the calling thread until the load ends, and any failure yields null.
            Glide.with(context).asBitmap().load(iconUrl).submit(valueSize,valueSize).get()
        } catch (e: Exception) {
            null
        }
    }

    fun loadIconAsBitmapByUri(context: Context, iconUrl:Uri, isThumb: Boolean) : Bitmap? {
        val valueSize = if(isThumb) 100 else Target.SIZE_ORIGINAL
        return try {
            Glide.with(context).asBitmap().load(iconUrl).submit(valueSize,valueSize).get()
        } catch (e: Exception) {
            null
        }
    }

    fun loadNewsImage(imageUrl: String?, image: ImageView?, isIcon: Boolean = true) {
        if (image == null || imageUrl.isNullOrEmpty()) return
        var rb = Glide.with(image.context).load(imageUrl)
        if (isIcon) {
            // Icons show a quarter-size thumbnail first while the full image loads.
            rb = rb.thumbnail(.25f)
        }
        rb.centerCrop()
            .placeholder(R.drawable.news_placegolder)
            .error(R.drawable.news_placegolder)
            .into(image)
    }

    fun setCoinIcon(image: ImageView, chartId: Int) {
        if (chartId > 0) {
            // For chartId 42 this loads iconBaseUrl followed by "/42.png". Ids of zero or below
            // clear the view instead.
            Glide.with(image.context).load(String.format(iconBaseUrl + "/%d.png", chartId))
                    .fallback(R.drawable.oval_gray)
                    .placeholder(R.drawable.oval_gray)
                    .error(R.drawable.oval_gray)
                    .into(image)
        } else {
            image.setImageDrawable(null)
        }
    }
}
