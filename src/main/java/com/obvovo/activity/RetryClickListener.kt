/*
 * Retries playback from the error dialog: tracks a reload event, reloads the stored video URL,
 * starts the player and resets the activity's playPosition to zero.
 */
package com.obvovo.activity

import android.view.View
import com.obvovo.utils.EventTracker

/**
 * 点击重试监听
 */
class RetryClickListener(private val errorListener: ErrorListener) : View.OnClickListener {
    override fun onClick(view: View?) {
        EventTracker.track(errorListener.activity, EventTracker.playerEvent(), "reload")
        errorListener.activity.mIjkPlayer.setVideoPath(errorListener.activity.videoUrl)
        errorListener.activity.mIjkPlayer.start()
        errorListener.activity.playPosition = 0
    }
}
