/*
 * Builds 560x315 video cards that carry their own VideoView over the image frame, and fills them
 * from a VideoModel. onCreateView adds the player view and registers the card with PlayerManager,
 * which happens once for each created card. onBindViewHolder runs on every rebind: it sets the
 * short video URI, loads the image and stores the model as the tag. Items that are not a
 * VideoModel leave the card unchanged.
 */
package com.obvovo.adapter

import android.content.Context
import android.widget.FrameLayout
import com.obvovo.R
import com.obvovo.model.VideoModel
import com.obvovo.utils.ImageUtils
import com.obvovo.utils.PlayerManager
import com.obvovo.view.VideoImageCardView
import com.obvovo.view.VideoView

class VideoCardPresenter(private val c: Context) : BaseImagePresenter<VideoImageCardView>(c, 560, 315) {

    private val w = 560
    private val h = 315

    override fun onCreateView(): VideoImageCardView {
        val cardView = super.onCreateView()
        if (cardView.context != null) {
            val videoLayout = cardView.findViewById<FrameLayout>(R.id.video_layout)
            // A VideoView is made each time a card is created, not on each bind, so a recycled
            // card keeps its own player view.
            cardView.videoView = VideoView(cardView.context, 2)
            val videoView = cardView.videoView
            // The card's own preparedListener is told when the video is ready to play.
            videoView?.setOnPreparedListener(cardView.preparedListener)
            // The video view takes no focus or clicks, so these stay with the card and its click
            // listener.
            videoView?.isClickable = false
            videoView?.isFocusableInTouchMode = false
            videoView?.isFocusable = false
            videoLayout.addView(cardView.videoView)
            // The video view shares the image's size params, so it fills exactly the image frame.
            cardView.videoView?.layoutParams = cardView.mSizeLayout.layoutParams
            // The card reaches PlayerManager's single instance only here, at creation. Rebinding a
            // recycled card changes only its URI.
            PlayerManager.getInstance().attachView(cardView)
            // Asks for a new layout pass, so the added video view and its shared params take
            // effect.
            cardView.requestLayout()
        }
        return cardView
    }

    override fun onBindViewHolder(video: Any, imgCardView: VideoImageCardView) {
        if (video is VideoModel) {
            // Without a short video the URI is empty, so a recycled card plays no earlier item's video.
            imgCardView.setVideoUri(video.shortVideo)
            ImageUtils.loadUrlDrawable(imgCardView.mImageView, video.img,
                    R.drawable.image_loading_normal_selector)
            imgCardView.tag = video
            imgCardView.setOnClickListener(this)
        }
    }

}
