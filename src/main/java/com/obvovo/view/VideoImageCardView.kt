/*
 * Inflates video_card_layout inside the size layout, above the image, and holds the preview url
 * and the optional video view that PlayerManager plays into.
 */
package com.obvovo.view

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import com.obvovo.R

/**
 * Image card with a short video: the presenter puts [videoView] into video_layout over the image,
 * and PlayerManager plays the video there while the card has focus.
 */
class VideoImageCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageCardView(context, attrs) {

    /**
     * While this is null, PlayerManager plays nothing for the card.
     */
    var videoView: VideoView? = null

    /**
     * The short video loops for as long as the card keeps focus.
     */
    val preparedListener = MediaPlayer.OnPreparedListener { it.isLooping = true }

    /**
     * The short video's address; empty when the card has none.
     */
    var previewUri = ""
        /**
         * Only setVideoUri changes it.
         */
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.video_card_layout, mSizeLayout, true)
    }

    fun setVideoUri(uri: String) {
        // Only stores the url; playback begins on the card's next focus gain.
        previewUri = uri
    }
}
