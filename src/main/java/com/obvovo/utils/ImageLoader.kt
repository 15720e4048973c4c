/*
 * Loads an image url into an ImageView through Glide, decoding at the given pixel size rather than
 * the view's, with the request tied to the context's lifecycle.
 */
package com.obvovo.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object ImageLoader {
    /**
     * Loads the url into the view at width by height pixels.
     */
    fun load(context: Context, view: ImageView, url: String, width: Int, height: Int) {
        Glide.with(context).load(url).apply(RequestOptions().override(width, height)).into(view)
    }
}
