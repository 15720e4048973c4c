/*
 * Links each attached card's focus changes to playback through one shared instance, so only one
 * card plays at a time. Gaining focus first stops the current card, then starts the new card's
 * preview in its video view. Losing focus stops playback and hides that video view.
 */
package com.obvovo.utils

import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.obvovo.view.VideoImageCardView

/**
 * Plays the short video of the focused video card, one card at a time: a card plays while it has
 * focus and stops when focus leaves it.
 */
class PlayerManager private constructor() {

    private var playingCard: VideoImageCardView? = null

    fun attachView(cardView: VideoImageCardView) {
        // Replaces any OnFocusChangeListener the card already had.
        cardView.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                play(cardView)
            } else {
                // Any card losing focus stops whatever is playing, even when another card's video
                // is the one running.
                stop()
            }
        }
    }

    private fun play(cardView: VideoImageCardView) {
        stop()
        // A card without a short video keeps showing its image.
        if (TextUtils.isEmpty(cardView.previewUri)) return
        val videoView = cardView.videoView ?: return
        playingCard = cardView
        videoView.visibility = View.VISIBLE
        videoView.setVideoURI(Uri.parse(cardView.previewUri))
        videoView.start()
    }

    private fun stop() {
        playingCard?.videoView?.let {
            it.stopPlayback()
            it.visibility = View.GONE
        }
        playingCard = null
    }

    companion object {
        private val sInstance = PlayerManager()

        fun getInstance(): PlayerManager = sInstance
    }
}
