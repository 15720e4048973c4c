/*
 * Restarts the player when it reports completion, unless the activity's videoId is zero.
 */
package com.obvovo.activity

import tv.danmaku.ijk.media.player.IMediaPlayer

class CompletionListener(private val activity: PlayerActivity) : IMediaPlayer.OnCompletionListener {
    override fun onCompletion(player: IMediaPlayer?) {
        if (activity.videoId == 0) {
            return
        }

        player?.start()
    }

}
