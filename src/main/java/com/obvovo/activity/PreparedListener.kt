/*
 * Once the player is prepared, marks the activity prepared, turns on looping and posts the
 * progress runnable. If a media controller exists, it also sets the duration on the bar and label,
 * tracks a ready event and clears the error flag.
 */
package com.obvovo.activity

import com.obvovo.utils.EventTracker
import com.obvovo.videoviewlibrary.IjkVideoView
import tv.danmaku.ijk.media.player.IMediaPlayer

class PreparedListener(private val activity: PlayerActivity) : IMediaPlayer.OnPreparedListener {
    override fun onPrepared(player: IMediaPlayer?) {
        activity.prepared = true
        player?.isLooping = true

        activity.progressBar.post(activity.mShowProgress)

        activity.mediaController?.apply {
            activity.progressBar.setDuration(this.duration)
            activity.mVideoDuration.text = IjkVideoView.formatTime(this.duration)

            EventTracker.track(activity, EventTracker.readyEvent())
            activity.hasError = false
        }
    }
}
