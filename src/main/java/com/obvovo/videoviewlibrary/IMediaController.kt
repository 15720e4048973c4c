package com.obvovo.videoviewlibrary

import android.widget.MediaController

/**
 * The controller of an IjkVideoView (PlayerActivity is one): IjkVideoView.setMediaController hands it the
 * player it controls.
 */
interface IMediaController {
    fun setMediaPlayer(player: MediaController.MediaPlayerControl)
}
