/*
 * Presenter for 348 by 174 image cards. It overrides the bind to load an ImageModel's image with a
 * loading placeholder, then sets the tag and click listener the same way the base class does.
 */
package com.obvovo.adapter

import android.content.Context
import com.obvovo.R
import com.obvovo.model.ImageModel
import com.obvovo.utils.ImageUtils
import com.obvovo.view.ImageCardView

/**
 * Cards are a fixed 348 by 174. Only ImageModel items are bound; other items leave the card as it
 * was.
 */
class ThumbnailPresenter(private val c: Context) : BaseImagePresenter<ImageCardView>(c, 348, 174) {

    override fun onBindViewHolder(video: Any, imgCardView: ImageCardView) {
        if (video is ImageModel) {
            ImageUtils.loadUrlDrawable(imgCardView.mImageView, video.imageUrl, R.drawable.image_loading_normal_selector)
            imgCardView.tag = video
            imgCardView.setOnClickListener(this)
        }
    }
}
