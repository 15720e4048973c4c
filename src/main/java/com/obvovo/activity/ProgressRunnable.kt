/*
 * Updates the seek bar from the current position once per second while the player is playing. It
 * shows the top overlay for three seconds when the position passes 970.
 */
package com.obvovo.activity

import android.view.View

/**
 * 更新seekerbar的控制runnable
 */
class ProgressRunnable(val activity: PlayerActivity) : Runnable {

    override fun run() {
        val pos = activity.currentPosition
        // controlsShown stops the overlay from showing again on each tick; it resets once the
        // position drops below 100, so the overlay can show again.
        if (pos > 970 && !activity.controlsShown) {
            activity.topOverlay.visibility = View.VISIBLE
            activity.topOverlay.postDelayed(HideControllerRunnable(this), 3000)
            activity.controlsShown = true
        }
        if (pos < 100 && activity.controlsShown) {
            activity.controlsShown = false
        }
        if (!activity.isSeeking && activity.controlPanel.visibility == View.VISIBLE) {
            activity.progressBar.progress = pos
        }

        activity.mediaController?.apply {
            if (this.isPlaying) {
                // The runnable reposts itself only while playing, so polling stops when playback
                // pauses.
                activity.progressBar.postDelayed(this@ProgressRunnable, 1000)
            }
        }
    }
}
